/*
 * Runs after fingerprint authentication succeeds. It reads the saved login and password from an
 * encrypted preferences file, fills the login form with them, tags the password field and submits.
 * Cancelling does nothing.
 */
package zalnovel.ui.activity;

import b.d.a.a.a_2;
import b.d.a.a.b.b_2;

import app.composer.FingerprintDialogFragment;

class PreferencesLoadCallback implements FingerprintDialogFragment.AuthListener {

    final AwesomeLoginActivity activity;

    PreferencesLoadCallback(AwesomeLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSucceeded() {
        b_2 keyConfig = new b_2.a_2("<PREFS_ENCRYPTION_KEY>").a();
        a_2 sharedPreferences =
                a_2.a(activity,
                        "another_preference_file", keyConfig);
        // Both values are read with a null default when no entry exists.
        String login = sharedPreferences.getString("login", null);
        String password = sharedPreferences.getString("password", null);
        activity.emailField.setText(login);
        activity.passwordField.getEditText().setText(password);
        // The tag is set before submitCredentials runs.
        activity.passwordField.setTag(true);
        activity.submitCredentials();
    }

    @Override
    public void onCancelled() {
        //nothing
    }
}
