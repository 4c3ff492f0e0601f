/*
 * Handles the profile check on the login screen. On success it clears the error and loading state,
 * hides the network and find-URL views, shows the login form with the login label and focuses the
 * email field. On error it shows a network-not-found message. Both branches skip UI work when the
 * activity is finishing.
 */
package zalnovel.ui.activity;

import android.view.View;

import androidx.annotation.NonNull;

import zalnovel.api.dto.TypedButton;
import app.social.AuthService;

import zalnovel.barbosasm.R;

class LoginStatusCallback implements AuthService.ProfileCallback {

    final AwesomeLoginActivity activity;

    LoginStatusCallback(AwesomeLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(@NonNull TypedButton typedButton) {
        if (!activity.isFinishing()) {
            activity.showError(null);
            activity.dismissLoading();
            activity.networkContainer.setVisibility(View.GONE);
            activity.findYourUrl.setVisibility(View.GONE);
            activity.authContainer.setVisibility(View.VISIBLE);
            activity.loginButton.setText(R.string.button_login);
            activity.emailField.requestFocus();
        }
    }

    @Override
    public void onError() {
        if (!activity.isFinishing()) {
            activity.dismissLoading();
            activity.showError(activity.getString(R.string.error_networkNotFound));
        }
    }
}
