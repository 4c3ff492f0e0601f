/*
 * Acts on the outcome of the terms check after login. If terms must be accepted, it opens
 * AcceptUseTermsActivity for a result. Otherwise it moves on to the posts screen and closes the
 * login activity.
 */
package zalnovel.ui.activity;

import android.content.Intent;

import app.social.AuthService;

import zalnovel.model.Term;

class AwesomeLoginTermsListener implements AcceptUseTermsActivity.TermsCallback {
    final AwesomeLoginActivity activity;

    AwesomeLoginTermsListener(AwesomeLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTermsLoaded(Term terms) {
        final Intent acceptUseTerms = new Intent(activity, AcceptUseTermsActivity.class);
        acceptUseTerms.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The Term is passed under this key, and the outcome returns to the login activity's
        // onActivityResult with request code 2.
        acceptUseTerms.putExtra("com.zalnovel.AcceptTermsActivity", terms);
        activity.startActivityForResult(acceptUseTerms, 2);
    }

    @Override
    public void onAccepted() {
        final Intent postsIntent = new Intent(activity, PostsActivity.class);
        postsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // needReset carries whether AuthService reports the session as restricted.
        postsIntent.putExtra("needReset", AuthService.isRestricted());
        activity.startActivity(postsIntent);
        // Finishing here removes the login screen so that back does not return to it.
        activity.finish();
    }
}
