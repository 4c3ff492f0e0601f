/*
 * Drives the launcher's login activity against the test server from ServerTestBase, covering each
 * way in and each refusal. Its static helpers build on one another and are shared with other
 * tests: openLoginForm waits out the start-up clean-up, openCredentialsForm adds the network step,
 * signInOnTheForm fills and sends the credentials, and nextScreen reads which activity was
 * started. The session cache is cleared before and after each test. For the fingerprint test, a
 * small in-memory provider registered under the device key store's name lets the app create and
 * find its AES key on the plain JVM.
 */
package zalnovel.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.security.keystore.KeyGenParameterSpec;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import app.social.AcceptApi;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import zalnovel.ServerTestBase;
import zalnovel.barbosasm.R;
import zalnovel.core.SessionManager;

/** The launcher's login screen: splash, network step, credentials, fingerprint, single sign-on, onboarding. */
public class LoginScreenTest extends ServerTestBase {
    /**
     * Robolectric's application for the current test; AccountManager, the package manager and the
     * fingerprint service are all taken from it.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /** The app keeps its session in memory too, which outlives each test's application. */
    @Before
    @After
    public void forgetEarlierSessions() {
        SessionManager.clearCache(RuntimeEnvironment.getApplication());
    }

    /** The login form, once the clean-up of an earlier session that it starts has run. */
    static AwesomeLoginActivity openLoginForm() {
        AwesomeLoginActivity activity = Robolectric.buildActivity(AwesomeLoginActivity.class).setup().get();
        // Both conditions are awaited: a visible form alone could still have the clean-up of an
        // earlier session running, and cleanThread turning null marks that it has ended before a
        // test types or clicks.
        waitFor(() -> activity.findViewById(R.id.login_form).getVisibility() == View.VISIBLE && activity.cleanThread == null);
        return activity;
    }

    /** The login screen past the network step, showing the e-mail and password fields. */
    static AwesomeLoginActivity openCredentialsForm() {
        AwesomeLoginActivity activity = openLoginForm();
        ((EditText) activity.findViewById(R.id.login_network)).setText("https://intranet.example");
        // With a network address entered, the same button checks the server; authContainer turning
        // visible shows the network was found and the credentials fields are on screen.
        activity.loginButton.performClick();
        waitFor(() -> activity.authContainer.getVisibility() == View.VISIBLE);
        return activity;
    }

    /** Signs in on the credentials form as a user does: the next screen. */
    public static String signInOnTheForm(String username, String password) {
        AwesomeLoginActivity activity = openCredentialsForm();
        activity.emailField.setText(username);
        activity.passwordField.getEditText().setText(password);
        activity.loginButton.performClick();
        // Returns a class name, not an activity, because Robolectric only records the intent the
        // activity starts.
        return nextScreen(activity);
    }

    /** The next screen the activity starts, past the first-run onboarding. */
    static String nextScreen(AwesomeLoginActivity activity) {
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes each recorded intent as it is read, so polling passes
        // over an onboarding intent and keeps waiting; the assignment inside the condition keeps
        // the last intent read for the return.
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null
                && !next[0].getComponent().getClassName().equals(OnboardActivity.class.getName()));
        return next[0].getComponent().getClassName();
    }

    /**
     * The error message on the login screen, or an empty string while the error view is hidden, so
     * text left in a hidden view never counts and callers compare without checking visibility
     * first.
     */
    static String errorText(AwesomeLoginActivity activity) {
        TextView error = activity.findViewById(R.id.login_error);
        return error.getVisibility() == View.VISIBLE ? error.getText().toString() : "";
    }

    @Test
    public void savedAccountGoesOnFromTheSplashToTheFeed() {
        // The session left by signIn supplies the auth token stored on the account below.
        signIn("other.user", "other-password");
        boolean[] accepted = {false};
        // Accepting the terms ahead of time lets the splash go straight to the feed; onError is
        // empty, so a failure only shows as accepted[0] staying false and the wait not completing.
        AcceptApi.setAccepted(app, true, new AcceptApi.AcceptCallback() {
            @Override
            public void onError(int statusCode) {
            }

            @Override
            public void onSuccess() {
                accepted[0] = true;
            }
        });
        waitFor(() -> accepted[0]);
        AccountManager accounts = AccountManager.get(app);
        // An account of this type with a Full Access token is what the launcher finds at start-up;
        // the form then stays hidden and the feed is started without any typing.
        Account account = new Account("other.user", "zalnovel.barbosasm");
        accounts.addAccountExplicitly(account, "other-password", null);
        accounts.setAuthToken(account, "Full Access", SessionManager.getAuthToken(app));

        AwesomeLoginActivity activity = Robolectric.buildActivity(AwesomeLoginActivity.class).setup().get();
        assertEquals(PostsActivity.class.getName(), nextScreen(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.login_form).getVisibility());
    }

    @Test
    public void networkStepCatchesAnEmptyFieldAndAnUnreachableServer() {
        AwesomeLoginActivity activity = openLoginForm();
        // With the network field empty the click is refused at once, with no server call, so the
        // error is checked directly rather than waited for.
        activity.loginButton.performClick();
        assertEquals(activity.getString(R.string.login_field_required), errorText(activity));

        // Shutting down the test server makes the network lookup fail, which needs a round trip
        // and so is waited for; the credentials fields must stay hidden afterwards.
        server.shutdown();
        ((EditText) activity.findViewById(R.id.login_network)).setText("https://intranet.example");
        activity.loginButton.performClick();
        waitFor(() -> errorText(activity).equals(activity.getString(R.string.error_networkNotFound)));
        assertEquals(View.GONE, activity.authContainer.getVisibility());
    }

    @Test
    public void credentialsFormRefusesAnEmptyFieldAndAWrongPassword() {
        AwesomeLoginActivity activity = openCredentialsForm();
        activity.emailField.setText("sample.user");
        // Only the e-mail is filled, so the empty password is caught locally, as in the network
        // step.
        activity.loginButton.performClick();
        assertEquals(activity.getString(R.string.login_field_required), errorText(activity));

        activity.passwordField.getEditText().setText("wrong-password");
        activity.loginButton.performClick();
        // A wrong password is refused by the server, hence the wait; the button is then enabled
        // for another try and no account of the app's type has been added.
        waitFor(() -> errorText(activity).equals("Invalid username or password"));
        assertTrue(activity.loginButton.isEnabled());
        assertEquals(0, AccountManager.get(app).getAccountsByType("zalnovel.barbosasm").length);
    }

    @Test
    public void fingerprintKeepsTheCredentialsAndSignsInAgain() {
        // addProvider ignores a provider whose name is already installed, so any existing
        // AndroidKeyStore is removed first and DeviceKeyStore takes its place for the app's
        // key-store and AES generator lookups.
        Security.removeProvider("AndroidKeyStore");
        Security.addProvider(new DeviceKeyStore());
        // The system feature, detected hardware and one enrolled fingerprint are all set so the
        // app offers fingerprint sign-in.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager fingerprint = Shadow.extract(app.getSystemService(FingerprintManager.class));
        fingerprint.setIsHardwareDetected(true);
        fingerprint.setDefaultFingerprints(1);

        AwesomeLoginActivity first = openCredentialsForm();
        first.emailField.setText("sample.user");
        first.passwordField.getEditText().setText("sample-password");
        first.loginButton.performClick();
        // After the credentials are accepted the app shows the fragment tagged fingerprint; the
        // scan is simulated only once that fragment is resumed.
        waitFor(() -> isShown(first.getSupportFragmentManager().findFragmentByTag("fingerprint")));
        fingerprint.authenticationSucceeds();
        assertEquals(AcceptUseTermsActivity.class.getName(), nextScreen(first));

        // Signed out later, the login screen offers the fingerprint, which fills in and sends the kept credentials.
        AccountManager accounts = AccountManager.get(app);
        // Removing the account signs the user out while the key in DeviceKeyStore.KEYS stays, so
        // the second login screen can still offer the fingerprint.
        accounts.removeAccountExplicitly(accounts.getAccountsByType("zalnovel.barbosasm")[0]);
        AwesomeLoginActivity second = openLoginForm();
        View button = second.findViewById(R.id.login_fingerprint);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        waitFor(() -> isShown(second.getSupportFragmentManager().findFragmentByTag("fingerprint")));
        fingerprint.authenticationSucceeds();
        assertEquals(AcceptUseTermsActivity.class.getName(), nextScreen(second));
        // The recreated account carries the name from the first sign-in, though nothing was typed
        // this time.
        assertEquals("sample.user", accounts.getAccountsByType("zalnovel.barbosasm")[0].name);
    }

    /**
     * True only when the fragment exists and is resumed; findFragmentByTag gives null until it has
     * been added.
     */
    private static boolean isShown(Fragment fragment) {
        return fragment != null && fragment.isResumed();
    }

    @Test
    public void singleSignOnWebLoginCreatesTheAccount() throws Exception {
        AwesomeLoginActivity activity = openCredentialsForm();
        // The single sign-on button loads the server's login page into the web view; the test then
        // plays the browser itself instead of rendering the page.
        activity.findViewById(R.id.login_cas).performClick();
        WebView web = activity.findViewById(R.id.login_web);
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);

        // The user signs in on the page the web view shows; the server then sends it to the network.
        HttpUrl page = HttpUrl.get(shadowOf(web).getLastLoadedUrl());
        // The sid from the page's query string is posted back with the credentials, as the page's
        // form would send it.
        FormBody form = new FormBody.Builder().add("sid", page.queryParameter("sid"))
                .add("username", "sample.user").add("password", "sample-password").build();
        String location;
        // Redirects are not followed so the Location header of the server's reply can be read;
        // that address is where the web view would be sent next.
        try (Response reply = new OkHttpClient.Builder().followRedirects(false).build()
                .newCall(new Request.Builder().url(page).post(form).build()).execute()) {
            location = reply.header("Location");
        }
        // Handing the address to the web view's client stands in for that redirect, so the
        // activity picks up the result, finishes the sign-in and creates exactly one account.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, location);

        assertEquals(AcceptUseTermsActivity.class.getName(), nextScreen(activity));
        assertEquals(1, AccountManager.get(app).getAccountsByType("zalnovel.barbosasm").length);
    }

    @Test
    public void onboardingShowsOnceAndEndsWithOk() {
        AwesomeLoginActivity login = Robolectric.buildActivity(AwesomeLoginActivity.class).setup().get();
        Intent[] started = new Intent[1];
        // On a first run the login activity starts onboarding, and the clean-up it starts as well
        // is awaited before the onboarding screen is built.
        waitFor(() -> (started[0] = shadowOf(login).getNextStartedActivity()) != null);
        waitFor(() -> login.cleanThread == null);
        assertEquals(OnboardActivity.class.getName(), started[0].getComponent().getClassName());

        OnboardActivity onboard = Robolectric.buildActivity(OnboardActivity.class, started[0]).setup().get();
        // The button reads skip on the early pages and changes to ok once the pager reaches index
        // 2; clicking it then finishes the onboarding activity.
        assertEquals(onboard.getString(R.string.onboard_skip), onboard.skipButton.getText().toString());
        ((ViewPager) onboard.findViewById(R.id.onboard_pages)).setCurrentItem(2);
        assertEquals(onboard.getString(R.string.onboard_ok), onboard.skipButton.getText().toString());
        onboard.skipButton.performClick();
        assertTrue(onboard.isFinishing());

        AwesomeLoginActivity again = openLoginForm();
        // Idling the main looper runs the start-up work still queued, so any onboarding intent
        // would be recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(again).getNextStartedActivity();
        // Passes when nothing was started or when the started screen is not onboarding.
        assertFalse(next != null && next.getComponent().getClassName().equals(OnboardActivity.class.getName()));
    }

    /** The device's key store, which the JVM lacks: keys made by its AES generator, kept in memory by alias. */
    public static class DeviceKeyStore extends Provider {
        /**
         * Shared by Generator and Store because the JCA creates new instances of each on every
         * request; the synchronized map also covers the app's background threads, and entries stay
         * until deleted through Store.
         */
        static final Map<String, Key> KEYS = Collections.synchronizedMap(new HashMap<>());

        public DeviceKeyStore() {
            super("AndroidKeyStore", "1.0", "in-memory device key store");
            // The JCA looks these class names up by service type and algorithm, so both classes
            // must be public with no-argument constructors.
            put("KeyStore.AndroidKeyStore", Store.class.getName());
            put("KeyGenerator.AES", Generator.class.getName());
        }

        public static class Generator extends KeyGeneratorSpi {
            private String alias;

            /**
             * Key size and random source are ignored; every key is 32 random bytes, that is 256
             * bits.
             */
            @Override protected void engineInit(SecureRandom random) {}
            @Override protected void engineInit(int keysize, SecureRandom random) {}

            @Override
            protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) {
                // The app passes a KeyGenParameterSpec, and its alias is the map key the next
                // generated key is filed under; any other spec type fails the cast.
                alias = ((KeyGenParameterSpec) params).getKeystoreAlias();
            }

            @Override
            protected SecretKey engineGenerateKey() {
                // A fresh SecureRandom fills the bytes, and the key is filed under the alias set
                // in engineInit before being returned.
                byte[] bytes = new byte[32];
                new SecureRandom().nextBytes(bytes);
                SecretKey key = new SecretKeySpec(bytes, "AES");
                KEYS.put(alias, key);
                return key;
            }
        }

        public static class Store extends KeyStoreSpi {
            /**
             * The password is ignored; an unknown alias yields null from the map.
             */
            @Override public Key engineGetKey(String alias, char[] password) { return KEYS.get(alias); }
            /**
             * Loading does nothing, as the contents live only in KEYS.
             */
            @Override public void engineLoad(InputStream stream, char[] password) {}
            /**
             * Certificate queries report none, since only secret keys are held.
             */
            @Override public Certificate[] engineGetCertificateChain(String alias) { return null; }
            @Override public Certificate engineGetCertificate(String alias) { return null; }
            @Override public Date engineGetCreationDate(String alias) { return null; }
            @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) { KEYS.put(alias, key); }
            /**
             * Encoded key bytes and certificate entries are not supported and throw.
             */
            @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) { throw new UnsupportedOperationException(); }
            @Override public void engineSetCertificateEntry(String alias, Certificate cert) { throw new UnsupportedOperationException(); }
            @Override public void engineDeleteEntry(String alias) { KEYS.remove(alias); }
            @Override public Enumeration<String> engineAliases() { return Collections.enumeration(KEYS.keySet()); }
            @Override public boolean engineContainsAlias(String alias) { return KEYS.containsKey(alias); }
            @Override public int engineSize() { return KEYS.size(); }
            @Override public boolean engineIsKeyEntry(String alias) { return KEYS.containsKey(alias); }
            @Override public boolean engineIsCertificateEntry(String alias) { return false; }
            @Override public String engineGetCertificateAlias(Certificate cert) { return null; }
            @Override public void engineStore(OutputStream stream, char[] password) {}
        }
    }
}
