/*
 * Walks one user through the whole sign-in against the test server from ServerTestBase: network
 * address, credentials, terms of use, then the feed. The activities do their work off the test
 * thread, so each step waits on a condition with waitFor. Robolectric only records the intents an
 * activity starts, so the test builds the next activity from the recorded intent itself and hands
 * its result back by hand.
 */
package zalnovel.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

import zalnovel.ServerTestBase;
import zalnovel.barbosasm.R;

public class LoginFlowTest extends ServerTestBase {

    @Test
    public void sampleUserSignsInAndReachesTheFeed() {
        AwesomeLoginActivity activity = Robolectric.buildActivity(AwesomeLoginActivity.class).setup().get();
        // The form being visible is not enough on its own; the clean-up thread is also awaited
        // before typing.
        waitFor(() -> activity.findViewById(R.id.login_form).getVisibility() == View.VISIBLE);
        // The form first clears what an earlier session left, as a user's typing gives it time to.
        waitFor(() -> activity.cleanThread == null);

        ((EditText) activity.findViewById(R.id.login_network)).setText("https://intranet.example");
        // With only the network address filled, the button checks the server; authContainer
        // turning visible marks that step as passed.
        activity.findViewById(R.id.login_button).performClick();
        waitFor(() -> activity.authContainer.getVisibility() == View.VISIBLE);

        activity.emailField.setText("sample.user");
        ((TextInputLayout) activity.findViewById(R.id.login_password)).getEditText().setText("sample-password");
        activity.findViewById(R.id.login_button).performClick();
        Intent[] next = new Intent[1];
        waitFor(() -> {
            next[0] = shadowOf(activity).getNextStartedActivity();
            // The first-run onboarding may be started before the real next screen;
            // getNextStartedActivity takes one intent off the queue per call, so polling passes
            // over it.
            return next[0] != null && !next[0].getComponent().getClassName().endsWith("OnboardActivity");
        });
        assertEquals(AcceptUseTermsActivity.class.getName(), next[0].getComponent().getClassName());

        AcceptUseTermsActivity terms = Robolectric.buildActivity(AcceptUseTermsActivity.class, next[0]).setup().get();
        terms.findViewById(R.id.terms_accept).performClick();
        waitFor(terms::isFinishing);
        // Robolectric does not deliver the terms screen's result on its own, so the code it set is
        // passed to the login activity, which then starts the feed.
        shadowOf(activity).receiveResult(next[0], shadowOf(terms).getResultCode(), null);
        waitFor(() -> {
            next[0] = shadowOf(activity).getNextStartedActivity();
            return next[0] != null;
        });
        assertEquals(PostsActivity.class.getName(), next[0].getComponent().getClassName());
    }
}
