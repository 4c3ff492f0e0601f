/*
 * Checks the terms-of-use gate and the forced password change that follow sign-in against the test
 * server from ServerTestBase. The terms rules are tested without any screen, by giving
 * TermsCheckCallback a term setting and a user and seeing which TermsCallback method the wrapped
 * TermsLoginCallback calls. The screen tests drive the feed, the terms activity and the password
 * dialogs, passing activity results by hand. The session cache is cleared around each test, and
 * one test swaps the survey library's methods for a recording shadow.
 */
package zalnovel.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import com.wootric.androidsdk.Wootric;

import app.social.AuthService;
import app.util.JsonMapper;
import zalnovel.ServerTestBase;
import zalnovel.core.SessionManager;
import zalnovel.barbosasm.R;
import zalnovel.model.Term;
import zalnovel.model.User;

/** The terms of use check and acceptance, and the new password a restricted account must choose. */
public class TermsAndPasswordTest extends ServerTestBase {
    private final Context app = RuntimeEnvironment.getApplication();

    /** The app keeps its session in memory too, which outlives each test's application. */
    @Before
    @After
    public void forgetEarlierSessions() {
        SessionManager.clearCache(RuntimeEnvironment.getApplication());
    }

    @Test
    public void mainScreenAsksForTheTermsUntilAccepted() {
        signIn("sample.user", "sample-password");
        PostsActivity posts = Robolectric.buildActivity(PostsActivity.class, new Intent(app, PostsActivity.class)).setup().get();
        Intent[] next = new Intent[1];
        // The signed-in user has not accepted the terms, so building the feed starts the terms
        // screen.
        waitFor(() -> (next[0] = shadowOf(posts).getNextStartedActivity()) != null);
        assertEquals(AcceptUseTermsActivity.class.getName(), next[0].getComponent().getClassName());

        AcceptUseTermsActivity terms = Robolectric.buildActivity(AcceptUseTermsActivity.class, next[0]).setup().get();
        // The body has to show the terms text loaded from the server.
        assertTrue(visibleTexts(terms.findViewById(R.id.terms_body)).contains("Use this network with respect"));
        terms.findViewById(R.id.terms_accept).performClick();
        waitFor(terms::isFinishing);
        // The feed receives this result code below, and with it the feed stays open instead of
        // finishing.
        assertEquals(123, shadowOf(terms).getResultCode());
        shadowOf(posts).receiveResult(next[0], shadowOf(terms).getResultCode(), null);
        assertFalse(posts.isFinishing());
        // Signing in again reads the user back from the server, where the acceptance is now stored
        // as 1.
        assertEquals(1, signIn("sample.user", "sample-password").getTermAccepted());
    }

    @Test
    public void termsRulesDecideWhoIsAsked() throws Exception {
        // {setting, accepted, asked}: setting 2 asks users who never answered, setting 3 anyone who did not accept.
        int[][] cases = {{2, 0, 1}, {2, 1, 0}, {2, 2, 0}, {3, 0, 1}, {3, 2, 1}, {3, 1, 0}, {1, 0, 0}};
        for (int[] c : cases) {
            // Only termSetting is given, so each case varies just the values the rule reads.
            Term term = JsonMapper.getInstance().readValue("{\"termSetting\":" + c[0] + "}", Term.class);
            User user = new User();
            user.setTermAccepted(c[1]);
            // The message names the failing case by its setting and accepted value.
            assertEquals("setting " + c[0] + ", accepted " + c[1], c[2] == 1 ? "asked" : "accepted", outcome(term, user, false));
        }
        // Failing to load the terms lets the user in.
        assertEquals("accepted", outcome(null, new User(), true));

        // Leaving the terms screen without accepting closes the login screen instead of opening the feed.
        AwesomeLoginActivity login = LoginScreenTest.openLoginForm();
        // The cancelled result is delivered directly with request code 2, as if the terms screen
        // had been left without accepting.
        login.onActivityResult(2, AwesomeLoginActivity.RESULT_CANCELED, null);
        assertTrue(login.isFinishing());
        Intent next = shadowOf(login).getNextStartedActivity();
        assertFalse(next != null && next.getComponent().getClassName().equals(PostsActivity.class.getName()));
    }

    /**
     * Gives asked or accepted according to which TermsCallback method runs, or null when neither
     * runs, so the calling assertion fails on that case.
     */
    private String outcome(Term term, User user, boolean loadFailed) {
        String[] result = {null};
        TermsLoginCallback login = new TermsLoginCallback(app, new AcceptUseTermsActivity.TermsCallback() {
            @Override
            public void onTermsLoaded(Term terms) {
                result[0] = "asked";
            }

            @Override
            public void onAccepted() {
                result[0] = "accepted";
            }
        });
        TermsCheckCallback check = new TermsCheckCallback(login, user);
        // An error status goes to onError, which the test expects to let the user in.
        if (loadFailed) check.onError(500);
        else check.onUser(term);
        return result[0];
    }

    @Test
    public void restrictedAccountMustChooseANewPassword() throws Exception {
        signIn("new.user", "new-password");
        // The server marks new.user as restricted, and AuthService reports it after sign-in.
        assertTrue(AuthService.isRestricted());
        AccountManager accounts = AccountManager.get(app);
        Account account = new Account("new.user", "zalnovel.barbosasm");
        // The account is added with the old password so the change can be read from AccountManager
        // afterwards.
        accounts.addAccountExplicitly(account, "new-password", null);

        Robolectric.buildActivity(PostsActivity.class, new Intent(app, PostsActivity.class)
                .putExtra("needReset", AuthService.isRestricted())).setup();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the first dialog leads to a second one; idling the main looper lets it be
        // created before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotSame(dialog, again);
        assertTrue(again.isShowing());

        // The input field is found by walking the dialog's view tree rather than by id.
        findEditText(again.getWindow().getDecorView()).setText("fresh-password");
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The change ends off the main thread; once the account holds the new password, the
        // restriction is lifted and the server takes the new credentials.
        waitFor(() -> "fresh-password".equals(accounts.getPassword(account)));
        assertFalse(AuthService.isRestricted());
        assertTrue(AuthService.requestCredentialsLogin(app, "new.user", "fresh-password").isSuccessful());
    }

    /**
     * Depth-first search that returns the first EditText in child order, or null when the tree
     * holds none.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Stands for the survey service: keeps the e-mail a survey was asked for. */
    @Implements(Wootric.class)
    public static class RecordingSurvey {
        /**
         * Static, so the test can read what was recorded without a reference to the survey object
         * the app made.
         */
        static String email;
        static String surveyed;

        @Implementation
        public void setEndUserEmail(String endUserEmail) {
            email = endUserEmail;
        }

        @Implementation
        public void survey() {
            // Copies the e-mail set before the survey is requested, so surveyed stays null until
            // survey() runs.
            surveyed = email;
        }
    }

    @Test
    @Config(shadows = RecordingSurvey.class, instrumentedPackages = "com.wootric")
    public void afterTheTermsTheSurveyIsAskedForTheUsersEmail() {
        signIn("sample.user", "sample-password");
        Robolectric.buildActivity(PostsActivity.class, new Intent(app, PostsActivity.class).putExtra("needReset", false)).setup();
        waitFor(() -> RecordingSurvey.surveyed != null);
        // The survey is tied to the user's e-mail address, not to the login name used to sign in.
        assertEquals("sample.user@example.com", RecordingSurvey.surveyed);
    }
}
