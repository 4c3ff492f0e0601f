/*
 * Relays a successful fingerprint match to the dialog fragment: it marks the dialog authenticated,
 * dismisses it, and then tells the dialog's listener.
 */
package app.composer;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

class FingerprintAuthCallback extends FingerprintManagerCompat.AuthenticationCallback {
    final FingerprintDialogFragment dialog;

    FingerprintAuthCallback(FingerprintDialogFragment FingerprintDialogFragment) {
        this.dialog = FingerprintDialogFragment;
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
        // This must be set before dismissing, because every dismiss path reports a cancel unless
        // this flag is already true.
        dialog.authenticated = true;

        try {
            // Exceptions from dismissing are swallowed, so the listener is still told of the
            // success.
            dialog.dismissAllowingStateLoss();
        } catch (Exception e) { /*ignore*/}

        if (dialog.listener != null) {
            dialog.listener.onSucceeded();
        }
    }
}
