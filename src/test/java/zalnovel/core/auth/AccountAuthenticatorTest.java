/*
 * Exercises the app's account authenticator the way Android's account service reaches it. The test
 * resolves the service for the authenticator action, binds it, and calls IAccountAuthenticator
 * methods with a Reply that captures the answer. The cases are a token request that signs in again
 * with the stored password, a cached token returned even with the server shut down, and a refused
 * password or a new account being sent to the login screen. The session cache is cleared around
 * each test, and ACCOUNT_MANAGER is granted so the AccountManager calls are allowed.
 */
package zalnovel.core.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.social.UserRepository;
import zalnovel.ServerTestBase;
import zalnovel.barbosasm.R;
import zalnovel.core.SessionManager;
import zalnovel.model.User;
import zalnovel.ui.activity.AwesomeLoginActivity;

/** The account authenticator, bound and called as Android's account service does. */
public class AccountAuthenticatorTest extends ServerTestBase {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AccountManager accounts = AccountManager.get(app);
    /**
     * The same type is passed to addAccount and getAccountsByType below.
     */
    private final Account account = new Account("sample.user", "zalnovel.barbosasm");

    /** The app keeps its session in memory too, which outlives each test's application. */
    @Before
    @After
    public void forgetEarlierSessions() {
        SessionManager.clearCache(RuntimeEnvironment.getApplication());
    }

    /** What the authenticator answered through its response. */
    static class Reply extends IAccountAuthenticatorResponse.Stub {
        /**
         * Null until the authenticator answers. Most tests read it right after the call; the
         * addAccount flow polls it, since the login completes later.
         */
        Bundle result;

        @Override
        public void onResult(Bundle value) {
            result = value;
        }

        /**
         * Left empty: only the final result or error matters to these tests.
         */
        @Override
        public void onRequestContinued() {
        }

        @Override
        public void onError(int errorCode, String errorMessage) {
            // An error becomes a Bundle holding only KEY_ERROR_MESSAGE, so reading KEY_AUTHTOKEN
            // afterwards gives null instead of failing on a null result.
            result = new Bundle();
            result.putString(AccountManager.KEY_ERROR_MESSAGE, errorMessage);
        }
    }

    @Before
    public void allowTheAccountService() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCOUNT_MANAGER);
    }

    /** Finds the service by its authenticator action and binds it, as the account service does. */
    private IAccountAuthenticator bind() {
        Intent intent = new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT).setPackage(app.getPackageName());
        // Only this app's package is searched, so the service found is the app's own
        // authenticator.
        ResolveInfo found = app.getPackageManager().resolveService(intent, 0);
        // Asserts that the manifest maps the action to SocialAuthService before binding it.
        assertEquals(SocialAuthService.class.getName(), found.serviceInfo.name);
        // asInterface over a binder from the same process returns the local stub, so the calls
        // below run directly on the service.
        return IAccountAuthenticator.Stub.asInterface(
                Robolectric.buildService(SocialAuthService.class, intent).create().get().onBind(intent));
    }

    @Test
    public void tokenRequestSignsInAgainWithTheStoredPassword() throws Exception {
        accounts.addAccountExplicitly(account, "sample-password", null);
        Reply reply = new Reply();
        // No token is cached yet, so the authenticator has to sign in with the stored password.
        bind().getAuthToken(reply, account, "Full Access", new Bundle());

        String token = reply.result.getString(AccountManager.KEY_AUTHTOKEN);
        assertNotNull(reply.result.getString("PARAM_RENEW_TOKEN"));
        // Making the returned token the session's token shows the server accepts it: the user
        // loaded with it must be sample.user.
        SessionManager.setAuthToken(token);
        User[] user = {null};
        UserRepository.loadUserSilently(app, true, new UserRepository.UserLoadCallback() {
            @Override
            public void onUser(User loaded) {
                user[0] = loaded;
            }

            // Errors leave user null, so the wait below fails with a timeout.
            @Override
            public void onError(int errorCode, String errorMessage) {
            }
        });
        waitFor(() -> user[0] != null);
        assertEquals("sample.user", user[0].getUsername());
    }

    @Test
    public void cachedTokenIsGivenWithoutTheServer() throws Exception {
        accounts.addAccountExplicitly(account, "sample-password", null);
        accounts.setAuthToken(account, "Full Access", "cached-token");
        accounts.setUserData(account, "PARAM_RENEW_TOKEN", "cached-renew");
        // With the server down, any sign-in would fail, so a token in the answer can only come
        // from what AccountManager has stored.
        server.shutdown();
        Reply reply = new Reply();
        bind().getAuthToken(reply, account, "Full Access", new Bundle());
        assertEquals("cached-token", reply.result.getString(AccountManager.KEY_AUTHTOKEN));
        assertEquals("cached-renew", reply.result.getString("PARAM_RENEW_TOKEN"));
    }

    @Test
    public void refusedPasswordAndNewAccountsGoToTheLoginScreen() throws Exception {
        // The server refuses old-password, so the authenticator answers with a login intent
        // instead of a token.
        accounts.addAccountExplicitly(account, "old-password", null);
        Reply reply = new Reply();
        bind().getAuthToken(reply, account, "Full Access", new Bundle());
        Intent login = reply.result.getParcelable(AccountManager.KEY_INTENT);
        assertEquals(AwesomeLoginActivity.class.getName(), login.getComponent().getClassName());

        // Adding an account opens the login screen, which shows its form though an account exists and answers with the new one.
        Reply added = new Reply();
        // addAccount answers with a KEY_INTENT for the login screen, which the test then opens
        // itself.
        bind().addAccount(added, "zalnovel.barbosasm", "Full Access", null, new Bundle());
        Intent intent = added.result.getParcelable(AccountManager.KEY_INTENT);
        AwesomeLoginActivity activity = Robolectric.buildActivity(AwesomeLoginActivity.class, intent).setup().get();
        waitFor(() -> activity.findViewById(R.id.login_form).getVisibility() == View.VISIBLE);
        ((EditText) activity.findViewById(R.id.login_network)).setText("https://intranet.example");
        activity.findViewById(R.id.login_button).performClick();
        waitFor(() -> activity.findViewById(R.id.login_auth_container).getVisibility() == View.VISIBLE);
        ((EditText) activity.findViewById(R.id.login_email)).setText("sample.user");
        ((TextInputLayout) activity.findViewById(R.id.login_password)).getEditText().setText("sample-password");
        activity.findViewById(R.id.login_button).performClick();
        // The reply is filled only once the login completes, so it is polled.
        waitFor(() -> added.result.containsKey(AccountManager.KEY_AUTHTOKEN));
        assertEquals("sample.user", added.result.getString(AccountManager.KEY_ACCOUNT_NAME));
        // The existing account gets the new password instead of a second account being added, as
        // the count of one confirms.
        assertEquals("sample-password", accounts.getPassword(account));
        assertTrue(accounts.getAccountsByType("zalnovel.barbosasm").length == 1);
    }
}
