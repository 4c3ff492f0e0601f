/*
 * Logs the user in through several request shapes (single sign-on under an existing session
 * cookie, a stored token, username and password, or an anonymous single-sign-on call), stores the
 * returned tokens and reports results through callbacks. Most entry points run their blocking
 * Retrofit call on a new single-thread executor; loginWithToken blocks its caller, and
 * loginWithTokenAsync wraps it. Successful replies pass through handleAuthResponse, which writes
 * both tokens to SessionManager and to the first matching Android account before notifying.
 * AuthCallback methods are posted to the main thread, and a static restricted flag is shared
 * between the credentials login and updatePassword.
 */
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

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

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

    /**
     * Login outcome; onFailure gets code -1 with null headers and body when the request threw or a
     * successful reply lacked tokens, otherwise the HTTP status, headers and error body text.
     */
    public interface AuthCallback {
        void onSuccess(@NonNull String accessToken, @NonNull String renewToken);

        void onFailure(int code, @Nullable Headers headers, @Nullable String errorBody);
    }

    /**
     * fetchProfile calls both methods on the main thread; onError covers a thrown request, a null
     * or non-2xx response and an empty body alike.
     */
    public interface ProfileCallback {
        void onSuccess(@NonNull TypedButton profile);

        void onError();
    }

    /**
     * updatePassword calls this directly on its worker thread, not through the main looper, so an
     * implementation that touches views must switch threads itself.
     */
    public interface PasswordCallback {
        void onResult(boolean success);
    }

    /**
     * Attaches the given session id as a PHPSESSID cookie to every request of the client it is
     * installed in, so the single-sign-on login is made under that server session.
     */
    private static class CookieInterceptor implements Interceptor {
        private final String sessionId;

        public CookieInterceptor(@NonNull String sessionId) {
            this.sessionId = sessionId;
        }

        @Override
        @NonNull
        public okhttp3.Response intercept(Interceptor.Chain chain) throws IOException {
            Request.Builder builder = chain.request().newBuilder();
            // header() replaces any Cookie header already on the request rather than adding a
            // second one.
            builder.header("Cookie", "PHPSESSID=" + this.sessionId);
            return chain.proceed(builder.build());
        }
    }

    /**
     * Set from the "restricted" field of a successful credentials login and set to false after a
     * successful password update; it starts false and lives only in memory, so it is false again
     * in a new process.
     */
    private static boolean restricted;

    /**
     * Runs the token login on the calling thread, so it must not be called from the main thread;
     * tokens are still stored on success, but errors are only logged and theme loading is skipped.
     */
    public static void loginWithTokenSilently(@NonNull Context context, @NonNull String token) {
        loginWithToken(context, token, null);
    }

    /**
     * Builds its own Retrofit instance instead of using ApiClient.createService because the HTTP
     * client needs the extra cookie interceptor; the body carries type "singlesignon" and the
     * device's Android ID.
     */
    public static void loginSingleSignOn(@NonNull Context context, @NonNull String sessionId, @NonNull AuthCallback callback) {
        Executors.newSingleThreadExecutor().execute(() -> {
            OkHttpClient httpClient = ApiClient.createHttpClient(context, false,
                            new ApiClient.HeaderInterceptor(context),
                            new CookieInterceptor(sessionId));
            Retrofit.Builder builder = new Retrofit.Builder();
            builder.baseUrl("https://api.platform.example/");
            builder.addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create(GsonProvider.getGson()));
            builder.client(httpClient);
            Retrofit retrofit = builder.build();
            JsonObject body = new JsonObject();
            body.addProperty("type", "singlesignon");
            body.addProperty("device_id", getDeviceId(context));
            try {
                Response<JsonObject> response = retrofit.create(AuthApi.class).login(body).execute();
                if (response.isSuccessful()) {
                    handleAuthResponse(context, response.body(), callback);
                } else {
                    // Reading the error body can itself throw IOException, in which case the catch
                    // below reports -1 instead of the HTTP status.
                    notifyAuthError(response.code(), response.headers(), response.errorBody().string(), callback);
                }
            } catch (IOException e) {
                notifyAuthError(-1, null, null, callback);
            }
        });
    }

    /**
     * Blocking; sends type "token" through the shared ApiClient service. A non-2xx reply is
     * reported only when a callback is given, and a thrown IOException is logged either way.
     */
    public static void loginWithToken(@NonNull Context context, @NonNull String token,
                                      @Nullable AuthCallback callback) {
        JsonObject body = new JsonObject();
        body.addProperty("type", "token");
        body.addProperty("token", token);
        try {
            Response<JsonObject> response = ApiClient.createService(AuthApi.class, context,
                            retrofit2.converter.gson.GsonConverterFactory.create(GsonProvider.getGson()),
                            "https://api.platform.example/")
                    .login(body).execute();
            if (response.isSuccessful()) {
                handleAuthResponse(context, response.body(), callback);
            } else if (callback != null) {
                notifyAuthError(response.code(), response.headers(), response.errorBody().string(), callback);
            }
        } catch (IOException e) {
            Logger.logException(e);
            if (callback != null) {
                notifyAuthError(-1, null, null, callback);
            }
        }
    }

    /**
     * Moves the blocking loginWithToken onto a new single-thread executor so the caller's thread
     * is not held.
     */
    public static void loginWithTokenAsync(@NonNull Context context, @NonNull String token,
                                             @Nullable AuthCallback callback) {
        Executors.newSingleThreadExecutor().execute(() -> loginWithToken(context, token, callback));
    }

    /**
     * Sends the same "singlesignon" type as loginSingleSignOn but without the session cookie or
     * device id; on success it never reads the body, so no tokens are stored and the callback
     * receives empty strings.
     */
    public static void loginAnonymously(@NonNull Context context, @NonNull AuthCallback callback) {
        Executors.newSingleThreadExecutor().execute(() -> {
            Retrofit.Builder builder = new Retrofit.Builder();
            builder.baseUrl("https://api.platform.example/");
            builder.addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create(GsonProvider.getGson()));
            builder.client(ApiClient.createHttpClient(context, true, new ApiClient.HeaderInterceptor(context)));
            Retrofit retrofit = builder.build();
            JsonObject body = new JsonObject();
            body.addProperty("type", "singlesignon");
            try {
                Response<JsonObject> response = retrofit.create(AuthApi.class).login(body).execute();
                if (response.isSuccessful()) {
                    notifyAuthSuccess("", "", callback);
                } else {
                    notifyAuthError(response.code(), response.headers(), response.errorBody().string(), callback);
                }
            } catch (IOException e) {
                Logger.logException(e);
                notifyAuthError(-1, null, null, callback);
            }
        });
    }

    public static void loginWithCredentials(@NonNull Context context, @NonNull String username,
                                          @NonNull String password, @NonNull AuthCallback callback) {
        // Catches every Exception, not only IOException, so a null body or a missing or
        // non-boolean "restricted" field also ends as failure code -1.
        Executors.newSingleThreadExecutor().execute(() -> {
            try {
                Response<JsonObject> response = requestCredentialsLogin(context, username, password);
                if (response.isSuccessful()) {
                    JsonObject json = response.body();
                    // The flag is written before handleAuthResponse checks for tokens, so a reply
                    // carrying "restricted" but no tokens updates it while the caller is told the
                    // login failed.
                    restricted = json.get("restricted").getAsBoolean();
                    handleAuthResponse(context, response.body(), callback);
                } else {
                    notifyAuthError(response.code(), response.headers(), response.errorBody().string(), callback);
                }
            } catch (Exception e) {
                notifyAuthError(-1, null, null, callback);
            }
        });
    }

    /**
     * Reads the secure setting "android_id", the device identifier sent as device_id by the
     * single-sign-on and credentials logins.
     */
    private static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), "android_id");
    }

    public static void updatePassword(@NonNull Context context, @NonNull String password,
                                      @NonNull String userId, @NonNull PasswordCallback callback) {
        Executors.newSingleThreadExecutor().execute(() -> {
            JsonObject body = new JsonObject();
            // TextUtils.isEmpty is true for null and "", so an empty password sends an empty JSON
            // object as the user update.
            if (!TextUtils.isEmpty(password)) {
                body.addProperty("password", password);
            }
            try {
                Response<ResponseBody> response = ApiClient.createService(
                                UserApi2.class, context,
                                retrofit2.converter.gson.GsonConverterFactory.create(GsonProvider.getGson()),
                                "https://api.platform.example/")
                        .updateUser(userId, body).execute();
                // A null or non-2xx response is turned into an exception so a single catch reports
                // false.
                if (response == null || !response.isSuccessful()) {
                    throw new IOException();
                }
                // The callback runs before the flag is cleared, so a callback that calls
                // isRestricted() at once still sees the old value.
                callback.onResult(true);
                restricted = false;
            } catch (Exception e) {
                callback.onResult(false);
            }
        });
    }

    /**
     * Blocking and public; the caller must be off the main thread and handle IOException. It
     * returns the raw response without storing tokens or touching the restricted flag.
     */
    public static Response<JsonObject> requestCredentialsLogin(@NonNull Context context, @NonNull String username,
                                               @NonNull String password) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("username", username);
        body.addProperty("password", password);
        body.addProperty("type", "credentials");
        body.addProperty("device_id", getDeviceId(context));
        return ApiClient.createService(AuthApi.class, context,
                        retrofit2.converter.gson.GsonConverterFactory.create(GsonProvider.getGson()),
                        "https://api.platform.example/")
                .login(body).execute();
    }

    /**
     * Posting to the main looper means every AuthCallback method runs on the main thread,
     * whichever worker produced the result.
     */
    private static void notifyAuthError(int code, @Nullable Headers headers,
                                       @Nullable String errorBody, @NonNull AuthCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onFailure(code, headers, errorBody));
    }

    /**
     * Both tokens must be present, otherwise the result is failure -1. The tokens go to
     * SessionManager first and then to the first account of the app's type if one exists; with no
     * such account only SessionManager holds them.
     */
    private static void handleAuthResponse(@NonNull Context context, @NonNull JsonObject json,
                                         @Nullable AuthCallback callback) {
        if (json.has("access_token") && json.has("renew_token")) {
            String accessToken = json.get("access_token").getAsString();
            String renewToken = json.get("renew_token").getAsString();
            SessionManager.setAuthToken(accessToken);
            SessionManager.setRenewToken(renewToken);
            AccountManager accountManager = AccountManager.get(context);
            Account[] accounts = accountManager.getAccountsByType("zalnovel.barbosasm");
            if (accounts.length > 0) {
                // Code that reads these back from the account must use the same token type "Full
                // Access" and user-data key "PARAM_RENEW_TOKEN".
                accountManager.setAuthToken(accounts[0], "Full Access", accessToken);
                accountManager.setUserData(accounts[0], "PARAM_RENEW_TOKEN", renewToken);
            }
            if (callback != null) {
                notifyAuthSuccess(accessToken, renewToken, callback);
                // Theme loading starts only when a callback exists, after success has been posted,
                // on a separate pool; its exceptions are logged and never change the reported
                // result.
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

    /**
     * Reflects the last credentials login or password update made in this process.
     */
    public static boolean isRestricted() {
        return restricted;
    }

    private static void notifyAuthSuccess(@NonNull String accessToken, @NonNull String renewToken,
                                        @NonNull AuthCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(accessToken, renewToken));
    }

    /**
     * Fetches NetworkApi.getAuthenticationType with a Jackson converter and passes the decoded
     * TypedButton to onSuccess on the main thread; a null response, non-2xx status and null body
     * all go through the catch to onError.
     */
    public static void fetchProfile(@NonNull Context context, @NonNull ProfileCallback callback) {
        Executors.newSingleThreadExecutor().execute(() -> {
            try {
                Response<TypedButton> response =
                        ApiClient.createService(NetworkApi.class, context,
                                        retrofit2.converter.jackson.JacksonConverterFactory.create(JsonMapper.getInstance()),
                                        "https://api.platform.example/")
                        .getAuthenticationType().execute();
                if (response == null || !response.isSuccessful()) {
                    throw new IOException();
                }
                final TypedButton profile = response.body();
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
