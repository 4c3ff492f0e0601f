package app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import app.social.AcceptApi;
import zalnovel.ServerTestBase;
import zalnovel.core.SessionManager;
import zalnovel.model.Term;

/** The session upkeep every API call goes through: silent renewal on 401. */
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
        Integer[] result = {null};
        AcceptApi.loadUser(app, new AcceptApi.UserCallback() {
            @Override
            public void onError(int statusCode) {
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
        signIn("sample.user", "sample-password");
        SessionManager.setAuthToken("expired-token");
        assertEquals(2, loadTerms());
        assertNotEquals("expired-token", SessionManager.getAuthToken(app));

        // Without a renew token the 401 is handed on as it came.
        SessionManager.setAuthToken("expired-token");
        SessionManager.setRenewToken(null);
        assertEquals(-401, loadTerms());
        assertEquals("expired-token", SessionManager.getAuthToken(app));
    }
}
