/*
 * Builds Retrofit services that all share one lazily created OkHttpClient. createService picks a
 * Gson converter and base URL, and getClient builds the client on first use with timeouts, a
 * response cache, a header interceptor and an interceptor that reacts to 401 and 403 responses.
 * HeaderInterceptor adds client identification, language, bearer token and origin headers read
 * from SessionManager. AuthFailureInterceptor retries a 401 once after a silent token login or
 * logs the user out, and turns some 403 responses into a logout or a logout message.
 */
package app.api;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.social.AuthService;
import app.util.GsonProvider;
import app.util.SocialUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import okhttp3.Cache;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import zalnovel.core.SessionManager;
import zalnovel.model.Network;
import zalnovel.model.User;

public class ApiClient {

  /**
   * Shared by every service; set once by getClient and never replaced.
   */
  private static OkHttpClient client;
  /**
   * Compared with request URLs through HttpUrl.equals, so only an exact match counts as the
   * authentication call.
   */
  private static final HttpUrl authUrl = HttpUrl
    .parse("https://api.platform.example/authentication");

  /**
   * Caller interceptors are added first, so they run before the auth-failure interceptor and see
   * the request before any retry happens.
   */
  public static OkHttpClient createHttpClient(Context context, boolean allowReauth, Interceptor... interceptors) {
    OkHttpClient.Builder builder = new OkHttpClient.Builder();
    builder.connectTimeout(60, TimeUnit.SECONDS);
    builder.readTimeout(60, TimeUnit.SECONDS);
    builder.writeTimeout(60, TimeUnit.SECONDS);

    for (Interceptor interceptor : interceptors) {
      builder.addInterceptor(interceptor);
    }

    // The response cache lives in the app cache directory and is capped at 10 * 1024 * 1024 =
    // 10,485,760 bytes.
    builder.cache(new Cache(context.getCacheDir(), 10 * 1024 * 1024));
    builder.addInterceptor(new AuthFailureInterceptor(context, allowReauth));
    builder.addInterceptor(new server.LocalServerInterceptor());
    return builder.build();
  }

  public static <T> T createService(Class<T> serviceClass, Context context) {
    return createService(serviceClass, context, GsonConverterFactory.create(GsonProvider.getGson()));
  }

  /**
   * Retrofit requires a base URL ending in '/', which this default keeps so relative paths such as
   * "activities" resolve under it.
   */
  public static <T> T createService(Class<T> serviceClass, Context context, Converter.Factory converter) {
    String networkUrl = "https://p-api.service.example/v3/";
    return createService(serviceClass, context, converter, networkUrl);
  }

  public static <T> T createService(Class<T> serviceClass, Context context, Converter.Factory converter,
                                    String networkUrl) {
    Retrofit.Builder builder = new Retrofit.Builder();
    builder.baseUrl(networkUrl);
    builder.addConverterFactory(converter);
    // Services are always built with allowReauth false; the HeaderInterceptor created here is used
    // only if this call is the one that first builds the shared client.
    builder.client(getClient(context, false, new HeaderInterceptor(context)));
    return builder.build().create(serviceClass);
  }

  /**
   * Double-checked creation: only the first call builds the client, and later calls return it and
   * ignore their context, allowReauth and interceptors.
   */
  public static OkHttpClient getClient(Context context, boolean allowReauth, Interceptor... interceptors) {
    if (client == null) { // Singleton
      synchronized (ApiClient.class) {
        if (client == null) client = createHttpClient(context, allowReauth, interceptors);
      }
    }

    return client;
  }

  /**
   * Adds the same identification, JSON content, language, token and origin headers to every
   * request made through the client.
   */
  public static class HeaderInterceptor implements Interceptor {

    private final Context context;

    public HeaderInterceptor(Context context) {
      // Holding the application context keeps the interceptor from retaining an activity for the
      // client's lifetime.
      this.context = context != null ? context.getApplicationContext() : null;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
      try {
        // Without a context the request passes through unchanged, with no headers added.
        if (context == null) return chain.proceed(chain.request());
        Request.Builder requestBuilder = chain.request().newBuilder();
        Locale local = Locale.getDefault();
        requestBuilder.header("User-Agent", "Orbitly/Android");
        requestBuilder.header("Accept", "application/json; charset=UTF-8");
        requestBuilder.header("Content-Type", "application/json; charset=UTF-8");
        requestBuilder.header("Version", "2.20.63");
        requestBuilder.header("Accept-Language", local.toString());

        String token = SessionManager.getAuthToken(context);
        // The Authorization header is sent only when a non-empty token is stored.
        if (!TextUtils.isEmpty(token)) requestBuilder.header("Authorization", "Bearer " + token);

        String networkUrl = SessionManager.getPreferredNetworkUrl(context);
        if (!TextUtils.isEmpty(networkUrl)) requestBuilder.header("Origin", networkUrl);

        String networkUrl2 = SessionManager.getDefaultNetworkUrl(context);
        if (!TextUtils.isEmpty(networkUrl2)) requestBuilder.header("Origin", networkUrl2);

        return chain.proceed(requestBuilder.build());

      } catch (Exception e) {
        // Any failure, including an unchecked one, is wrapped so OkHttp reports it through its
        // normal IOException path.
        throw new IOException(e);
      }

    }
  }

  // Renews the token on 401 responses and logs out when authentication is rejected
  private static class AuthFailureInterceptor implements Interceptor {

    private final Context context;
    /**
     * When true, a 401 from the authentication URL also tries a silent re-login, and the 403
     * handling below is skipped entirely.
     */
    private final boolean allowReauth;

    public AuthFailureInterceptor(@NonNull Context context, boolean allowReauth) {
      this.context = context.getApplicationContext();
      this.allowReauth = allowReauth;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
      // The user and network are read before the call and used only in the crash-log messages.
      User user = SessionManager.getCurrentUser(context);
      Network network = SessionManager.getNetwork(context);
      Request request = chain.request();
      Response response = chain.proceed(request);
      int code = response.code();

      String networkUrl = "";
      if (network != null) {
        networkUrl = network.getUrl();
      }
      if (code == 401) {
        // A 401 on any other URL, or on any URL when allowReauth is set, tries a silent re-login;
        // a 401 from the authentication URL itself without allowReauth logs the user out.
        if (!request.url().equals(authUrl) || allowReauth) {
          String renewToken = SessionManager.getRenewToken(context);
          // With no renew token stored, the original 401 response is returned unchanged.
          if (renewToken != null) {
            AuthService.loginWithTokenSilently(context, renewToken);
            Request.Builder builder = request.newBuilder();
            // The token is read again after the silent login, so the retry carries whatever token
            // is now stored.
            builder.header("Authorization", "Bearer " + SessionManager.getAuthToken(context));
            // The first response is closed before the retry so its connection is released; the
            // retry's response is returned as is and is not checked again.
            response.close();
            return chain.proceed(builder.build());
          }
        } else {
          if (user != null) {
            FirebaseCrashlytics.getInstance().recordException(new Exception(String.format("1 - %s | %s", user.getUsername(), networkUrl)));
          }
          FirebaseCrashlytics.getInstance().recordException(new Exception("1 - " + request.url().toString()));
          SocialUtils.logout(context);
        }
      } else if (code == 403 && !allowReauth && !request.url().toString().contains("activities") && !request.url().equals(authUrl)) {
        // Reached only for a 403 when allowReauth is false and the URL neither contains
        // "activities" nor equals the authentication URL.
        try {

          ResponseBody body = response.body();

          if (body != null) {
            // Reading the body consumes it, so the response is handed on with a copy of it.
            String bodyString = body.string();
            response = response.newBuilder().body(ResponseBody.create(body.contentType(), bodyString)).build();
            if (bodyString != null) {
              try {
                JSONObject obj = new JSONObject(bodyString);
                // A non-empty "error" text is shown through the logout message; any other JSON
                // body logs out directly.
                if (obj.has("error") && !TextUtils.isEmpty(obj.getString("error"))) {
                  if (user != null) {
                    FirebaseCrashlytics.getInstance().recordException(new Exception(String.format("2 - %s | %s", user.getUsername(), networkUrl)));
                  }
                  FirebaseCrashlytics.getInstance().recordException(new Exception("2 - " + request.url().toString()));
                  SocialUtils.showLogoutMessage(context, (CharSequence) obj.getString("error"));
                } else {
                  if (user != null) {
                    FirebaseCrashlytics.getInstance().recordException(new Exception(String.format("3 - %s | %s", user.getUsername(), networkUrl)));
                  }
                  FirebaseCrashlytics.getInstance().recordException(new Exception("3 - " + request.url().toString()));
                  SocialUtils.logout(context);
                }
              } catch (Exception e) {
                // A body that is not a JSON object, or any other failure while reading it, also
                // ends in logout.
                if (user != null) {
                  FirebaseCrashlytics.getInstance().recordException(new Exception(String.format("4 - %s | %s", user.getUsername(), networkUrl)));
                }
                FirebaseCrashlytics.getInstance().recordException(new Exception("4 - " + request.url().toString()));
                FirebaseCrashlytics.getInstance().recordException(e);
                SocialUtils.logout(context);
              }
            }
          } else {
            // A 403 with no body logs out.
            if (user != null) {
              FirebaseCrashlytics.getInstance().recordException(new Exception(String.format("5 - %s | %s", user.getUsername(), networkUrl)));
            }
            FirebaseCrashlytics.getInstance().recordException(new Exception("5 - " + request.url().toString()));
            SocialUtils.logout(context);
          }

        } catch (OutOfMemoryError e) {
          // Running out of memory while reading the body is logged and still ends in logout rather
          // than crashing the call.
          System.gc();
          if (user != null) {
            FirebaseCrashlytics.getInstance().recordException(new Exception(String.format("5 - %s | %s", user.getUsername(), networkUrl)));
          }
          FirebaseCrashlytics.getInstance().recordException(new Exception("6 - " + request.url().toString()));
          FirebaseCrashlytics.getInstance().recordException(e);
          SocialUtils.logout(context);
        }
      }
      // For the 403 paths this is the rebuilt response, whose body can still be read by the
      // caller.
      return response;
    }
  }

}
