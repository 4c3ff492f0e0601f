package app.social;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonObject;

import g.C;
import g.E;
import g.I;
import g.M;
import g.S;
import g.U;

import app.api.ApiClient;
import app.api.AuthApi;
import app.api.NetworkApi;
import app.api.UserApi2;
import zalnovel.api.dto.TypedButton;
import app.util.GsonProvider;
import app.util.JsonMapper;
import app.util.Logger;
import zalnovel.core.SessionManager;

import java.io.IOException;
import java.util.concurrent.Executors;

import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Auth, session and credentials.
 */
public class AuthService {

    public interface AuthCallback {
        void onSuccess(@NonNull String accessToken, @NonNull String renewToken);

        void onFailure(int code, @Nullable C headers, @Nullable String errorBody);
    }

    public interface ProfileCallback {
        void onSuccess(@NonNull TypedButton profile);

        void onError();
    }

    public interface PasswordCallback {
        void onResult(boolean success);
    }

    /**
     * Adds the session id as a PHPSESSID cookie to every request made by the single-sign-on
     * client.
     */
    private static class CookieInterceptor implements E {
        private final String sessionId;

        public CookieInterceptor(@NonNull String sessionId) {
            this.sessionId = sessionId;
        }

        @Override
        @NonNull
        public S a(E.a_2 chain) throws IOException {
            M.a_2 builder = chain.d().f();
            builder.b("Cookie", "PHPSESSID=" + this.sessionId);
            return chain.a(builder.a());
        }
    }

    /**
     * Set from the credentials-login response and cleared only after a successful password update;
     * read through isRestricted().
     */
    private static boolean restricted;

    /**
     * Runs synchronously with no callback, so it must not be called on the main thread; outcomes
     * are only stored or logged.
     */
    public static void loginWithTokenSilently(@NonNull Context context, @NonNull String token) {
        loginWithToken(context, token, null);
    }

    /**
     * Uses a dedicated client carrying the session cookie and not the shared service factory.
     */
    public static void loginSingleSignOn(@NonNull Context context, @NonNull String sessionId, @NonNull AuthCallback callback) {
        Executors.newSingleThreadExecutor().execute(() -> {
            I httpClient = ApiClient.createHttpClient(context, false,
                            new ApiClient.HeaderInterceptor(context),
                            new CookieInterceptor(sessionId));
            Retrofit.Builder builder = new Retrofit.Builder();
            builder.a("https://api.platform.example/");
            builder.a(retrofit2.a.a.a_2.a(GsonProvider.getGson()));
            builder.a(httpClient);
            Retrofit retrofit = builder.a();
            JsonObject body = new JsonObject();
            body.a("type", "singlesignon");
            body.a("device_id", getDeviceId(context));
            try {
                Response<JsonObject> response = retrofit.a(AuthApi.class).login(body).execute();
                if (response.e()) {
                    handleAuthResponse(context, response.a(), callback);
                } else {
                    // The error callback receives the status code, headers and error body text.
                    notifyAuthError(response.b(), response.d(), response.c().g(), callback);
                }
            } catch (IOException e) {
                // -1 marks a transport failure with no HTTP response, so headers and body are
                // null.
                notifyAuthError(-1, null, null, callback);
            }
        });
    }

    /**
     * Blocking call; loginWithTokenAsync wraps it on a background thread.
     */
    public static void loginWithToken(@NonNull Context context, @NonNull String token,
                                      @Nullable AuthCallback callback) {
        JsonObject body = new JsonObject();
        body.a("type", "token");
        body.a("token", token);
        try {
            Response<JsonObject> response = ApiClient.createService(AuthApi.class, context,
                            retrofit2.a.a.a_2.a(GsonProvider.getGson()),
                            "https://api.platform.example/")
                    .login(body).execute();
            if (response.e()) {
                handleAuthResponse(context, response.a(), callback);
            } else if (callback != null) {
                notifyAuthError(response.b(), response.d(), response.c().g(), callback);
            }
        } catch (IOException e) {
            Logger.logException(e);
            if (callback != null) {
                notifyAuthError(-1, null, null, callback);
            }
        }
    }

    public static void loginWithTokenAsync(@NonNull Context context, @NonNull String token,
                                             @Nullable AuthCallback callback) {
        Executors.newSingleThreadExecutor().execute(() -> loginWithToken(context, token, callback));
    }

    /**
     * On success it reports empty tokens and stores nothing, so the session state does not change.
     */
    public static void loginAnonymously(@NonNull Context context, @NonNull AuthCallback callback) {
        Executors.newSingleThreadExecutor().execute(() -> {
            Retrofit.Builder builder = new Retrofit.Builder();
            builder.a("https://api.platform.example/");
            builder.a(retrofit2.a.a.a_2.a(GsonProvider.getGson()));
            builder.a(ApiClient.createHttpClient(context, true, new ApiClient.HeaderInterceptor(context)));
            Retrofit retrofit = builder.a();
            JsonObject body = new JsonObject();
            body.a("type", "singlesignon");
            try {
                Response<JsonObject> response = retrofit.a(AuthApi.class).login(body).execute();
                if (response.e()) {
                    notifyAuthSuccess("", "", callback);
                } else {
                    notifyAuthError(response.b(), response.d(), response.c().g(), callback);
                }
            } catch (IOException e) {
                Logger.logException(e);
                notifyAuthError(-1, null, null, callback);
            }
        });
    }

    public static void loginWithCredentials(@NonNull Context context, @NonNull String username,
                                          @NonNull String password, @NonNull AuthCallback callback) {
        Executors.newSingleThreadExecutor().execute(() -> {
            try {
                Response<JsonObject> response = requestCredentialsLogin(context, username, password);
                if (response.e()) {
                    JsonObject json = response.a();
                    // Read before tokens are stored; if the field is missing the call throws and
                    // ends up in the generic -1 failure.
                    restricted = json.a("restricted").f();
                    handleAuthResponse(context, response.a(), callback);
                } else {
                    notifyAuthError(response.b(), response.d(), response.c().g(), callback);
                }
            } catch (Exception e) {
                notifyAuthError(-1, null, null, callback);
            }
        });
    }

    /**
     * May return null on some devices; the value is sent as is.
     */
    private static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), "android_id");
    }

    public static void updatePassword(@NonNull Context context, @NonNull String password,
                                      @NonNull String userId, @NonNull PasswordCallback callback) {
        Executors.newSingleThreadExecutor().execute(() -> {
            JsonObject body = new JsonObject();
            // Empty passwords are left out of the body, so the update request is sent without that
            // field.
            if (!TextUtils.isEmpty(password)) {
                body.a("password", password);
            }
            try {
                Response<U> response = ApiClient.createService(
                                UserApi2.class, context,
                                retrofit2.a.a.a_2.a(GsonProvider.getGson()),
                                "https://api.platform.example/")
                        .updateUser(userId, body).execute();
                if (response == null || !response.e()) {
                    throw new IOException();
                }
                // The callback runs on this worker thread, unlike the other callbacks in this
                // class, and before restricted is cleared.
                callback.onResult(true);
                restricted = false;
            } catch (Exception e) {
                callback.onResult(false);
            }
        });
    }

    /**
     * Blocking; callers must run it off the main thread.
     */
    public static Response<JsonObject> requestCredentialsLogin(@NonNull Context context, @NonNull String username,
                                               @NonNull String password) throws IOException {
        JsonObject body = new JsonObject();
        body.a("username", username);
        body.a("password", password);
        body.a("type", "credentials");
        body.a("device_id", getDeviceId(context));
        return ApiClient.createService(AuthApi.class, context,
                        retrofit2.a.a.a_2.a(GsonProvider.getGson()),
                        "https://api.platform.example/")
                .login(body).execute();
    }

    private static void notifyAuthError(int code, @Nullable C headers,
                                       @Nullable String errorBody, @NonNull AuthCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onFailure(code, headers, errorBody));
    }

    /**
     * Both tokens must be present; otherwise the result is an error with code -1.
     */
    private static void handleAuthResponse(@NonNull Context context, @NonNull JsonObject json,
                                         @Nullable AuthCallback callback) {
        if (json.b("access_token") && json.b("renew_token")) {
            String accessToken = json.a("access_token").m();
            String renewToken = json.a("renew_token").m();
            SessionManager.setAuthToken(accessToken);
            SessionManager.setRenewToken(renewToken);
            AccountManager accountManager = AccountManager.get(context);
            Account[] accounts = accountManager.getAccountsByType("zalnovel.barbosasm");
            // The tokens are mirrored only into the first account of this type, and only if one
            // exists.
            if (accounts.length > 0) {
                accountManager.setAuthToken(accounts[0], "Full Access", accessToken);
                accountManager.setUserData(accounts[0], "PARAM_RENEW_TOKEN", renewToken);
            }
            if (callback != null) {
                notifyAuthSuccess(accessToken, renewToken, callback);
                // Theme loading starts only when a callback was supplied, so silent token logins
                // skip it.
                Executors.newCachedThreadPool().execute(() -> {
                    try {
                        ThemeLoader.loadThemeForCurrentNetwork(context);
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                });
            }
        } else if (callback != null) {
            notifyAuthError(-1, null, null, callback);
        }
    }

    public static boolean isRestricted() {
        return restricted;
    }

    private static void notifyAuthSuccess(@NonNull String accessToken, @NonNull String renewToken,
                                        @NonNull AuthCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(accessToken, renewToken));
    }

    public static void fetchProfile(@NonNull Context context, @NonNull ProfileCallback callback) {
        Executors.newSingleThreadExecutor().execute(() -> {
            try {
                Response<TypedButton> response =
                        ApiClient.createService(NetworkApi.class, context,
                                        retrofit2.a.b.a_2.a(JsonMapper.getInstance()),
                                        "https://api.platform.example/")
                        .getAuthenticationType().execute();
                // A null body is treated as a failure the same way as an HTTP error.
                if (response == null || !response.e()) {
                    throw new IOException();
                }
                final TypedButton profile = response.a();
                if (profile != null) {
                    new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(profile));
                } else {
                    throw new IOException();
                }
            } catch (Exception e) {
                new Handler(Looper.getMainLooper()).post(callback::onError);
            }
        });
    }
}
