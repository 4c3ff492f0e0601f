/*
 * Handles the result of an AuthService login. On success it checks both tokens, then packs the
 * account name, account type, auth token, password and renew token into a Bundle and hands it to
 * saveAccount. Any problem along the way goes to onFailure with a negative code. onFailure
 * restores the login button and shows either a server error for status 426 or a message derived
 * from the status code.
 */
package zalnovel.ui.activity;

import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import okhttp3.Headers;

import app.AppConstants;
import app.social.AuthService;
import app.util.AnalyticsTracker;

import zalnovel.barbosasm.R;

class LoginResultCallback implements AuthService.AuthCallback {
    final AwesomeLoginActivity activity;

    LoginResultCallback(AwesomeLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(@NonNull String token, @NonNull String renewToken) {
        AnalyticsTracker.trackAction(activity, "Login sucesso");
        try {
            // An empty token or renew token counts as a failure with code -2, which is distinct
            // from the -1 used for exceptions.
            if (token.isEmpty() || renewToken.isEmpty()) {
                onFailure(-2, null, null);
                return;
            }  
            final Bundle bundle = new Bundle();
            try {
                String emailField = activity.emailField.getText().toString();
                // With an empty email field, the account name becomes a fixed string chosen from
                // AppConstants.EMPTY instead of the field text.
                if (emailField.isEmpty()) {
                    bundle.putString(AccountManager.KEY_ACCOUNT_NAME,
                            AppConstants.EMPTY != null ? "cas"
                                    : "empty");
                } else {
                    bundle.putString(AccountManager.KEY_ACCOUNT_NAME, emailField);
                }
                bundle.putString(AccountManager.KEY_ACCOUNT_TYPE,
                        activity.getString(R.string.authenticator));
                bundle.putString(AccountManager.KEY_AUTHTOKEN, token);
                bundle.putString("USER_PASS",
                        activity.passwordField.getEditText().getText().toString());
                bundle.putString("PARAM_RENEW_TOKEN", renewToken);
            } catch (Exception ex) {
                onFailure(-1, null, null);
                return;
            }
            final Intent it = new Intent();
            it.putExtras(bundle);
            activity.saveAccount(it);
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            onFailure(-1, null, null);
        }
    }

    @Override
    public void onFailure(int httpStatusCode,
                          @Nullable Headers responseHeaders,
                          @Nullable String descriptionError) {
        // A finishing activity gets no UI updates.
        if (activity.isFinishing())
            return;
        activity.dismissLoading();
        activity.loginButton.setEnabled(true);
        // For status 426, the server's description goes straight to showServerError. Any other
        // code is mapped to a message, merged with the description, sent to analytics and shown.
        if (httpStatusCode == 426)
            activity.showServerError(descriptionError);
        else {
            String err = activity.errorMessageFor(httpStatusCode);
            String message = activity.extractErrorMessage(err, descriptionError);
            AnalyticsTracker.trackActionWithValue(activity, "Login erro", "Erro", message);
            activity.showError(message);
        }
    }
}
