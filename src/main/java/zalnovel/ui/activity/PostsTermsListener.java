/*
 * Terms callback for the posts screen. When terms must be accepted, it opens
 * AcceptUseTermsActivity with request code 2. On acceptance it calls the activity's requireTerms.
 */
package zalnovel.ui.activity;

import android.content.Intent;

import zalnovel.model.Term;

class PostsTermsListener implements AcceptUseTermsActivity.TermsCallback {
    final PostsActivity activity;

    PostsTermsListener(PostsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTermsLoaded(Term terms) {
        final Intent acceptUseTerms = new Intent(activity, AcceptUseTermsActivity.class);
        acceptUseTerms.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The Term goes under the same extra key that the login flow uses.
        acceptUseTerms.putExtra("com.zalnovel.AcceptTermsActivity", terms);

        activity.startActivityForResult(acceptUseTerms, 2);
    }

    @Override
    public void onAccepted() {
        activity.requireTerms();
    }
}
