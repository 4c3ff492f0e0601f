package zalnovel.ui.activity;

import b.c.a.f_2;
import b.c.a.h_2;

/**
 * Re-checks accounts when the event fires.
 */
class LoginListener extends f_2 {
    final AwesomeLoginActivity activity;

    LoginListener(AwesomeLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void d(h_2 event) {
        activity.checkAccountsOrContinue();
    }
}
