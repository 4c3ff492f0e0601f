package zalnovel;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.activeandroid.ActiveAndroid;
import com.google.firebase.provider.FirebaseInitProvider;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import app.api.ApiClient;
import app.social.AuthService;
import app.social.NetworkService;
import app.social.UserRepository;
import app.social.UserStatusSocket;
import zalnovel.callback.CallbackManager;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.http.HttpMethod;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import server.LocalServerInterceptor;
import server.PlatformServer;
import zalnovel.core.SessionManager;
import zalnovel.core.sync.SocialSyncService;
import zalnovel.model.User;

/** Runs the app under Robolectric against the server stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
    protected PlatformServer server;
    private MockWebServer proxy;

    /** Firebase and the process lifecycle start through their providers, as Android starts them with the process. */
    @Before
    public void startServer() throws Exception {
        startProviders();
        server = new PlatformServer().start();
        System.setProperty(LocalServerInterceptor.PROPERTY, server.url());
    }

    /** Robolectric creates the manifest's content providers only on first use. */
    private static void startProviders() {
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "zalnovel.barbosasm.firebaseinitprovider");
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, "zalnovel.barbosasm.lifecycle-process");
    }

    /**
     * Each test has an application of its own, but the app's singletons live as long as the JVM:
     * they are let go here, as a new process would start without them.
     */
    @After
    public void stopServer() throws ReflectiveOperationException, IOException {
        System.clearProperty(LocalServerInterceptor.PROPERTY);
        server.shutdown();
        if (proxy != null) {
            proxy.shutdown();
        }
        UserStatusSocket.getInstance().close();
        SessionManager.clearCache(RuntimeEnvironment.getApplication());
        ActiveAndroid.dispose();
        for (Field field : new Field[]{ApiClient.class.getDeclaredField("client"),
                CallbackManager.class.getDeclaredField("instance"),
                SocialSyncService.class.getDeclaredField("syncAdapter")}) {
            field.setAccessible(true);
            field.set(null, null);
        }
        // So does the process lifecycle: no activity seen yet, and its activity callbacks still to register.
        for (Object[] value : new Object[][]{{"mStartedCounter", 0}, {"mResumedCounter", 0}, {"mPauseSent", true}, {"mStopSent", true}}) {
            Field field = ProcessLifecycleOwner.class.getDeclaredField((String) value[0]);
            field.setAccessible(true);
            field.set(ProcessLifecycleOwner.get(), value[1]);
        }
        Field dispatcher = Class.forName("androidx.lifecycle.LifecycleDispatcher").getDeclaredField("sInitialized");
        dispatcher.setAccessible(true);
        ((AtomicBoolean) dispatcher.get(null)).set(false);
    }

    /**
     * Signs in as the login screen does: the network step (its origin saved through NetworkService),
     * then AuthService with the credentials; then loads the signed-in user.
     */
    protected static User signIn(String username, String password) {
        Context context = RuntimeEnvironment.getApplication();
        SessionManager.setPreferredNetworkUrl("https://intranet.example");
        // A check that fails is tried again, as a user presses the button again.
        Boolean[] networkSaved = {false};
        for (int attempt = 0; attempt < 3 && !networkSaved[0]; attempt++) {
            networkSaved[0] = null;
            NetworkService.saveNetworkOrigin(context, saved -> networkSaved[0] = saved);
            waitFor(() -> networkSaved[0] != null);
        }
        if (!networkSaved[0]) {
            fail("network origin not saved");
        }
        boolean[] signedIn = {false};
        AuthService.loginWithCredentials(context, username, password, new AuthService.AuthCallback() {
            @Override
            public void onSuccess(@NonNull String accessToken, @NonNull String renewToken) {
                signedIn[0] = true;
            }

            @Override
            public void onFailure(int code, @Nullable Headers headers, @Nullable String errorBody) {
                fail("sign-in refused: " + code);
            }
        });
        waitFor(() -> signedIn[0]);
        User[] user = {null};
        UserRepository.loadUserSilently(context, true, new UserRepository.UserLoadCallback() {
            @Override
            public void onUser(@NonNull User loaded) {
                user[0] = loaded;
            }

            @Override
            public void onError(int errorCode, @Nullable String errorMessage) {
                fail("user not loaded: " + errorCode);
            }
        });
        waitFor(() -> user[0] != null);
        return user[0];
    }

    /** The texts of the visible TextViews under a view, in layout order. */
    public static String visibleTexts(View view) {
        StringBuilder texts = new StringBuilder();
        collectTexts(view, texts);
        return texts.toString();
    }

    private static void collectTexts(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * Puts a proxy between the app and the server, as a network in between would be: a request that
     * the rule answers gets that answer, any other (rule gives null) goes on to the server. Setting
     * the property to server.url() again takes the proxy out.
     */
    protected void proxy(Function<RecordedRequest, MockResponse> rule) throws IOException {
        OkHttpClient client = new OkHttpClient();
        proxy = new MockWebServer();
        proxy.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                MockResponse answer = rule.apply(request);
                if (answer != null) {
                    return answer;
                }
                Request.Builder forward = new Request.Builder().url(server.url() + request.getPath().substring(1))
                        .method(request.getMethod(), HttpMethod.permitsRequestBody(request.getMethod())
                                ? RequestBody.create(null, request.getBody().readByteArray()) : null);
                for (String name : request.getHeaders().names()) {
                    if (!name.equalsIgnoreCase("Host") && !name.equalsIgnoreCase("Content-Length")) {
                        forward.header(name, request.getHeader(name));
                    }
                }
                try (Response response = client.newCall(forward.build()).execute()) {
                    return new MockResponse().setResponseCode(response.code()).setHeaders(response.headers())
                            .setBody(new Buffer().write(response.body().bytes()));
                } catch (IOException e) {
                    return new MockResponse().setResponseCode(502);
                }
            }
        });
        proxy.start(InetAddress.getLoopbackAddress(), 0);
        System.setProperty(LocalServerInterceptor.PROPERTY, proxy.url("/").toString());
    }

    /** Puts a proxy in (see proxy) that answers 503 to each request whose path holds part; returns their count. */
    protected AtomicInteger failing(String part) throws IOException {
        AtomicInteger failed = new AtomicInteger();
        proxy(request -> {
            if (!request.getPath().contains(part)) {
                return null;
            }
            failed.incrementAndGet();
            return new MockResponse().setResponseCode(503);
        });
        return failed;
    }

    /** Lets the main looper and the app's background threads run until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
