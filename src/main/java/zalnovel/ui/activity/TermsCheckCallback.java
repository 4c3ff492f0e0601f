/*
 * Decides from the loaded term and the user's accepted-term value whether to show the terms screen
 * or continue. Setting 2 asks only when acceptedTerms is 0, and setting 3 asks unless it is 1. For
 * example, setting 3 with acceptedTerms 2 shows the terms. An error continues as accepted.
 */
package zalnovel.ui.activity;

import app.social.AcceptApi;

import zalnovel.model.Term;
import zalnovel.model.User;

class TermsCheckCallback implements AcceptApi.UserCallback {
    final TermsLoginCallback outer;

    final User user;

    TermsCheckCallback(TermsLoginCallback outer, User user) {
        this.outer = outer;
        this.user = user;
    }
    
    @Override
    public void onUser(Term terms) {
        // Null terms leave nothing to accept, so the user continues as accepted.
        if (terms == null) {
            outer.callback.onAccepted();
            return;
        }
        int setting = terms.getSetting();
        int acceptedTerms = user.getTermAccepted();
        if ((terms != null && (setting == 2 && acceptedTerms == 0))
                || (setting == 3 && acceptedTerms != 1))
            outer.callback.onTermsLoaded(terms);
        else
            outer.callback.onAccepted();
    }

    @Override
    public void onError(int errorResource) {
        outer.callback.onAccepted();
    }
}
