/*
 * Negative-button handler of the reject confirmation dialog that releases the busy flag set by
 * confirmReject.
 */
package app.composer;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {
    final PendingGroupsFragment fragment;

    CancelDialogListener(PendingGroupsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Nothing was started before the dialog, so clearing isBusy is all it takes to allow the
        // next accept or reject.
        fragment.isBusy = false;
    }
}
