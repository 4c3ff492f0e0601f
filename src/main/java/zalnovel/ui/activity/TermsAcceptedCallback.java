/*
 * Handles the reply to accepting the use terms. On success it sets result 123 for a first login or
 * a term with setting 2, and 321 otherwise, then closes the progress dialog and finishes the
 * screen.
 */
package zalnovel.ui.activity;

import app.social.AcceptApi;

class TermsAcceptedCallback implements AcceptApi.AcceptCallback {
    final AcceptUseTermsActivity activity;
    final boolean firstLogin;

    TermsAcceptedCallback(AcceptUseTermsActivity activity, boolean firstLogin) {
        this.activity = activity;
        this.firstLogin = firstLogin;
    }

    @Override
    public void onSuccess() {
        if (firstLogin || activity.terms.getSetting() == 2)
            activity.setResult(123);
        else
            activity.setResult(321);
        activity.progressDialog.dismiss();
        activity.finish();
    }

    /**
     * Errors close the progress dialog and leave the screen unfinished.
     */
    @Override
    public void onError(int errorMessage) {
        activity.progressDialog.dismiss();
    }
}
