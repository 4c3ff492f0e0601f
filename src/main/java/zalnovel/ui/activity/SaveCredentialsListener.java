/*
 * Handles the fingerprint dialog outcome after login. On success, the typed email and password are
 * stored through FingerprintDialogFragment. Either way, the auth token is then fetched with true.
 */
package zalnovel.ui.activity;

import app.composer.FingerprintDialogFragment;

class SaveCredentialsListener implements FingerprintDialogFragment.AuthListener {
    final AwesomeLoginActivity activity;

    SaveCredentialsListener(AwesomeLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSucceeded() {
        FingerprintDialogFragment.saveCredentials(activity,
                activity.emailField.getText().toString(),
                activity.passwordField.getEditText().getText().toString());
        // Both branches continue the login, so cancelling only skips storing the credentials.
        activity.fetchAuthToken(true);
    }

    @Override
    public void onCancelled() {
        activity.fetchAuthToken(true);
    }
}
