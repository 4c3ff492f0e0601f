package zalnovel.core;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.social.NetworkResolver;
import app.social.NetworkService;
import app.social.UserRepository;
import app.util.JsonMapper;
import app.util.Logger;
import app.util.SerializationUtils;

import com.activeandroid.Model;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import zalnovel.model.Network;
import zalnovel.model.Theme;
import zalnovel.model.User;
import zalnovel.ui.activity.AwesomeLoginActivity;

/**
 * SessionManager for access to session data stored in preferences and memory
 */

public class SessionManager {

    /**
     * Always returns the same fixed URL and ignores the context.
     */
    @NonNull
    public static String getDefaultNetworkUrl(Context context) {
        return "https://intranet.example";
    }


    // holds preferences live in the memory for easy access without spending delay retrieving it from the disk (IO)
    private static HashMap<String, String> stringCache = new HashMap<>();

    // holds objects live in the memory, mapped by their preference key
    private static HashMap<String, Object> objectCache = new HashMap<>();
    // backing preferences, set by init
    private static SharedPreferences prefs = null;

    /**
     * Uses the same preference file as init, so clearing it also wipes the tokens, user,
     * permissions and theme stored by this class.
     */
    @SuppressLint("ApplySharedPref")
    public static void clearCache(@NonNull Context context) {
        // clears preferences on disk
        context.getSharedPreferences("prefs_single", Context.MODE_PRIVATE).edit().clear().commit();
        objectCache.clear();
        stringCache.clear();
    }


    /**
     * Initiate the preferences used by the SessionManager, must be called on startup
     *
     * @param context Application context
     */
    public static void init(Context context) {
        prefs = context.getSharedPreferences("prefs_single", Context.MODE_PRIVATE);
    }

    /**
     * Set current network URL in memory cache and preferences,
     * and on the first account of the app if there is one
     */
    public static void setCurrentNetworkUrl(Context context, String url) {
        stringCache.put("currentNetworkUrl", url);
        prefs.edit().putString("currentNetworkUrl", url).apply();

        AccountManager am = AccountManager.get(context);
        Account accountsByType[] = am.getAccountsByType("zalnovel.barbosasm");
        if (accountsByType.length > 0)
            am.setUserData(accountsByType[0], "network", url);
    }

    /**
     * A value cached in memory wins over preferences. A miss falls through to disk on every call,
     * because the result is not put back in the cache.
     */
    private static String getCachedString(Context context, String key) {
        String valueHolder = stringCache.get(key);

        if (valueHolder == null)
            valueHolder = readStringPref(context, key);

        return valueHolder;
    }

    private static String readStringPref(Context context, String key) {

        // A null context or key is logged and returns null instead of throwing. prefs must already
        // be set by init, or line 216 throws.
        if (context == null || key == null) {

            Logger.logException(new Exception("Context: " + context + " name: " + key));

            return null;
        }

        return prefs.getString(key, null);
    }

    @Nullable
    public static Network getNetwork(Context context) {
        String defaultNetworkUrl = getDefaultNetworkUrl(context);
        // The lookup always uses the default URL, never the stored current or preferred URL.
        Network currentNetwork = NetworkService.findNetworkByRemoteId(getDefaultNetworkUrl(context));
        // no static network found... try using App default server
        if (currentNetwork == null) {
            currentNetwork = NetworkResolver.findNetworkOrigin(defaultNetworkUrl);
        }
        return currentNetwork;
    }

    public static Theme getTheme(Context context) {
        // Only storeTheme fills this cache. A theme found through the network is returned but
        // never cached, so the lookup repeats on each call.
        Theme themeHolder = (Theme) objectCache.get("currentTheme");

        if (themeHolder == null) {
            // find matching theme from current network
            Network currentNetwork = getNetwork(context);
            Theme deserialized = Theme.findByNetwork(currentNetwork);

            if (deserialized != null) {
                themeHolder = deserialized;
            }
        }
        return themeHolder;
    }

    @Nullable
    public static User getCurrentUser(Context context) {
        // A user stored in preferences takes precedence over the repository. The objectCache entry
        // is only a last fallback, and this class never writes to it.
        User userHolder = (User) SerializationUtils.deserialize(prefs.getString("currentUser", null));

        // not in preferences, look up the logged in user through the repository
        if (userHolder == null) {
            userHolder = UserRepository.findLoggedInUser(context);
        }

        return userHolder != null ? userHolder : (User) objectCache.get("currentUser");
    }

    @SuppressLint("ApplySharedPref")
    public static void saveCurrentUser(Context context, User user) {
        // Reuses the local row id of an existing user with the same remote id, so save updates
        // that row instead of inserting a duplicate.
        Model instanceMatched = UserRepository.findUserByRemoteId(context, user.getRemoteId());
        if (instanceMatched != null) {
            user.setId(instanceMatched.getId());
        }

        // save user
        user.save();

        final String userJson = SerializationUtils.serialize(user);
        // commit writes synchronously, so the user is on disk when this method returns.
        prefs.edit().putString("currentUser", userJson).commit();
    }

    public static String getPreferredNetworkUrl(Context context) {
        return getCachedString(context, "preferredNetworkUrl");
    }

    public static void setPreferredNetworkUrl(String networkUrl) {
        // stored only in preferences, not in the memory cache
        prefs.edit().putString("preferredNetworkUrl", networkUrl).apply();
    }

    public static void resolveCurrentNetworkUrl(Context context, @NonNull final UrlCallback callback) {
        final String currentNetworkUrl = getDefaultNetworkUrl(context);

        // The callback is always invoked first with the default URL, so callers may receive
        // several results for one call.
        callback.onResult(currentNetworkUrl);

        final String networkUrl = getCachedString(context, "currentNetworkUrl");

        if (networkUrl == null && !(context instanceof AwesomeLoginActivity)) {
            // Storing an empty string first means a second call made before the sync finishes sees
            // a non-null value and does not start another sync.
            setCurrentNetworkUrl(context, "");
            // no network stored yet... sync networks and read the URL again
            NetworkService.syncNetworks(context, () -> {

                final String remoteUrl = getCachedString(context, "currentNetworkUrl");

                // When the URL is empty, the callback receives null but execution continues, so it
                // also receives the empty URL from line 301.
                if (TextUtils.isEmpty(remoteUrl)) {
                    // remote network url not found
                    callback.onResult(null);
                }

                setCurrentNetworkUrl(context, remoteUrl);

                callback.onResult(remoteUrl);
            });
        } else {
            callback.onResult(networkUrl);
        }
    }

    public static String getRenewToken(Context context) {
        return getCachedString(context, "renewToken");
    }

    public static void setRenewToken(String token) {
        stringCache.put("renewToken", token);
        prefs.edit().putString("renewToken", token).apply();
    }

    public static String getAuthToken(Context context) {
        return getCachedString(context, "authToken");
    }

    public static void setAuthToken(String token) {
        stringCache.put("authToken", token);
        prefs.edit().putString("authToken", token).apply();
    }

    /**
     * Saves the current permissions on preferences and memory
     */
    public static void setPermissions(@NonNull Collection<String> permissions) {
        final HashSet<String> hashSet = new HashSet<>(permissions);
        // The set is copied so that later changes to the caller's collection do not change what is
        // stored.
        prefs.edit().putStringSet("currentPermissions", hashSet).apply();
        objectCache.put("currentPermissions", hashSet);
    }

    /**
     * Get Permissions for the current logged user
     */
    @NonNull
    public static Set<String> getPermissions() {
        Set<String> permissions = (Set<String>) objectCache.get("currentPermissions");

        if (permissions == null) {
            // When nothing is stored, this falls back to an empty set, so the result is never
            // null.
            permissions = prefs.getStringSet("currentPermissions", new HashSet<>(0));
            objectCache.put("currentPermissions", permissions);
        }

        return permissions;
    }

    /**
     * Store current App Theme on cache memory and preferences
     *
     * @param theme Theme to store, ignored if null
     */
    public static void setTheme(Theme theme) {
        storeTheme(theme, false);
    }

    /**
     * Store current App Theme on cache memory and preferences
     *
     * @param value        Theme to store
     * @param forceUpdates store the value even if it is null
     */
    public static void storeTheme(Theme value, boolean forceUpdates) {
        // Without forceUpdates a null theme is ignored. With it, null is serialized and cached,
        // clearing the current theme.
        if (value == null && !forceUpdates) {
            return;
        }

        final ObjectMapper objectMapper = JsonMapper.getInstance();

        try {
            // If serialization fails, preferences keep the old theme while the memory cache still
            // gets the new value.
            final String json = objectMapper.writeValueAsString(value);
            prefs.edit().putString("currentTheme", json).apply();
        } catch (IOException ignored) {
        }

        objectCache.put("currentTheme", value);
    }

    // receives the resolved network URL
    public interface UrlCallback {
        void onResult(@Nullable String url);
    }

}
