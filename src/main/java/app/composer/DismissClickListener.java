/*
 * Click listener that closes the given fingerprint dialog fragment whenever the view it is
 * attached to is tapped.
 */
package app.composer;

import android.view.View;

/**
 * Dismisses the dialog when clicked.
 */
class DismissClickListener implements View.OnClickListener {
    final FingerprintDialogFragment dialog;

    DismissClickListener(FingerprintDialogFragment d) {
        dialog = d;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
