package app.social;

import android.content.Context;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import app.api.ApiClient;
import app.sync.ThemeNetworkSync;
import app.util.JsonMapper;
import app.util.Logger;

import zalnovel.core.SessionManager;
import zalnovel.model.Network;
import zalnovel.model.Theme;

/**
 * Loads the theme for a given network and persists it via
 * {@link ThemeNetworkSync}. Also updates the global
 * {@link SessionManager} theme.
 */
public class ThemeLoader {

    /**
     * Downloads the theme for the given network, persists it, and makes it
     * the global {@link SessionManager} theme.
     *
     * @param network The network to load the theme for (must not be null).
     * @param context App context.
     */
    public static void loadTheme(final Network network, Context context) {
        String stringResponse;
        try {
            // The boolean flag is passed on to the HTTP client as given.
            OkHttpClient client = ApiClient.getClient(context, true);
            Request.Builder builder = new Request.Builder();
            builder.url("https://apicustom.example/mobile/mobile.json");
            // Sends the default network URL as the Origin header of the theme request.
            builder.header("Origin", SessionManager.getDefaultNetworkUrl(context));
            Request request = builder.build();
            Response response = client.newCall(request).execute();
            // A non-success status is treated like a failure and falls back to the default theme
            // JSON.
            if (response.isSuccessful()) {
                stringResponse = response.body().string();
            } else {
                stringResponse = buildDefaultThemeJson(network);
            }
        } catch (Exception e) {
            Logger.logException(e);
            stringResponse = buildDefaultThemeJson(network);
        }
        // Persisting runs even on the fallback path, so a theme is always offered to the store.
        try {
            Theme result = ThemeNetworkSync.saveTheme(
                    stringResponse, network, context.getContentResolver(), JsonMapper.getInstance());
            // The global theme changes only when saving returns a theme.
            if (result != null) {
                SessionManager.setTheme(result);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Falls back to a minimal baked-in theme JSON when the network call fails.
     */
    private static String buildDefaultThemeJson(Network network) {
        // The network name is concatenated unescaped; a name with a quote or backslash makes the
        // JSON invalid.
        return "{\n"
                + "\"network_name\": \"" + network.getName() + "\",\n"
                + "\"colors\": {\n"
                + "\"primary\":\"#26A0F5\",\n"
                + "\"secondary\":\"#26A0F5\"\n"
                + "    }\n"
                + "}";
    }

    /**
     * Convenience overload that loads the theme for the network currently
     * stored in {@link SessionManager}.
     */
    public static void loadThemeForCurrentNetwork(Context context) {
        Network currentNetwork = SessionManager.getNetwork(context);
        // Does nothing when no network is stored.
        if (currentNetwork != null) {
            loadTheme(currentNetwork, context);
        }
    }
}
