/*
 * Spring listener that asks the activity to check accounts or continue once the login screen's
 * spring animation comes to rest.
 */
package zalnovel.ui.activity;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;

class LoginListener extends SimpleSpringListener {
    final AwesomeLoginActivity activity;

    LoginListener(AwesomeLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSpringAtRest(Spring event) {
        activity.checkAccountsOrContinue();
    }
}
