package app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


import okhttp3.Request;
import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.QueueDispatcher;
import app.social.AcceptApi;
import app.social.AuthService;
import server.LocalServerInterceptor;
import zalnovel.ServerTestBase;
import zalnovel.core.SessionManager;
import zalnovel.model.Term;
import zalnovel.ui.activity.AcceptUseTermsActivity;
import zalnovel.ui.activity.LoginScreenTest;

/** The session upkeep every API call goes through: silent renewal on 401, forced logout. */
public class ApiClientTest extends ServerTestBase {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The app keeps its session in memory too, which outlives each test's application. */
    @Before
    @After
    public void forgetEarlierSessions() {
        SessionManager.clearCache(RuntimeEnvironment.getApplication());
    }

    /** Loads the terms through the shared client: the terms' setting, or minus the HTTP status. */
    private int loadTerms() {
        // An array so the callback can write the result; waitFor polls until it is set.
        Integer[] result = {null};
        AcceptApi.loadUser(app, new AcceptApi.UserCallback() {
            @Override
            public void onError(int statusCode) {
                // Negated so an HTTP status such as 401 reads as -401, apart from a setting such
                // as 2.
                result[0] = -statusCode;
            }

            @Override
            public void onUser(Term term) {
                result[0] = term.getSetting();
            }
        });
        waitFor(() -> result[0] != null);
        return result[0];
    }

    @Test
    public void expiredTokenIsRenewedSilentlyAndTheCallRetried() {
        // Signed in on the login screen, which takes the token back from the account it saved.
        assertEquals(AcceptUseTermsActivity.class.getName(), LoginScreenTest.signInOnTheForm("sample.user", "sample-password"));
        // A token the server answers with 401.
        SessionManager.setAuthToken("expired-token");
        // The terms still load, so the token was renewed and the call retried.
        assertEquals(2, loadTerms());
        assertNotEquals("expired-token", SessionManager.getAuthToken(app));

        // Without a renew token the 401 is handed on as it came.
        SessionManager.setAuthToken("expired-token");
        // With no renew token there is nothing to renew with.
        SessionManager.setRenewToken(null);
        assertEquals(-401, loadTerms());
        // The failed call leaves the token as it was.
        assertEquals("expired-token", SessionManager.getAuthToken(app));
    }

    /** Signs in and keeps the account as the login screen does. */
    private AccountManager signInWithAccount(String username, String password) {
        signIn(username, password);
        AccountManager accounts = AccountManager.get(app);
        // The account type is the one the app looks up and removes on logout.
        accounts.addAccountExplicitly(new Account(username, "zalnovel.barbosasm"), password, null);
        return accounts;
    }

    @Test
    public void sessionTheServerNoLongerAcceptsIsLoggedOut() {
        AccountManager accounts = signInWithAccount("sample.user", "sample-password");
        SessionManager.setAuthToken("expired-token");
        // The renewal itself is refused, which ends the session: the account and the renew token
        // are gone.
        SessionManager.setRenewToken("revoked-renew-token");
        assertEquals(-401, loadTerms());
        assertEquals(0, accounts.getAccountsByType("zalnovel.barbosasm").length);
        assertNull(SessionManager.getRenewToken(app));
    }

    /** Changes another user's password, which the server forbids: whether it went through. */
    private boolean changeOthersPassword() {
        Boolean[] done = {null};
        // The request names other.user, whom the signed-in user cannot change.
        AuthService.updatePassword(app, "new-secret", "other.user", success -> done[0] = success);
        waitFor(() -> done[0] != null);
        return done[0];
    }

    @Test
    public void forbiddenCallLogsOutShowingTheServersReasonIfAny() throws Exception {
        AccountManager accounts = signInWithAccount("sample.user", "sample-password");
        assertFalse(changeOthersPassword());
        // The forbidden answer carries a reason, shown once as a toast.
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        assertEquals("Not your account", ShadowToast.getTextOfLatestToast());
        assertEquals(0, accounts.getAccountsByType("zalnovel.barbosasm").length);

        // A bare 403 with no reason (a gateway refusing every call) logs out without a message.
        signInWithAccount("sample.user", "sample-password");
        try (MockWebServer gateway = new MockWebServer()) {
            QueueDispatcher refuseAll = new QueueDispatcher();
            // Fail-fast: every request is answered 403 with an empty JSON object, giving no
            // reason.
            refuseAll.setFailFast(new MockResponse().setResponseCode(403).setBody("{}"));
            gateway.setDispatcher(refuseAll);
            // Sends the app's calls to the gateway instead of the test server.
            System.setProperty(LocalServerInterceptor.PROPERTY, gateway.url("/").toString());
            assertFalse(changeOthersPassword());
            // The caller still gets the answer the logout was decided on.
            try (Response answer = ApiClient.createHttpClient(app, false).newCall(new Request.Builder().url(gateway.url("/v3/members/me")).build()).execute()) {
                assertEquals("{}", answer.body().string());
            }
        }
        assertEquals(0, accounts.getAccountsByType("zalnovel.barbosasm").length);
        // Still one toast: the reasonless 403 added none.
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
