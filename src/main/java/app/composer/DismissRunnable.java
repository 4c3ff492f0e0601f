/*
 * Posted by hideProgressDelayed to close the fragment's progress dialog.
 */
package app.composer;

class DismissRunnable implements Runnable {
    final PendingGroupsFragment fragment;

    DismissRunnable(PendingGroupsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // The dialog is read when the runnable runs, not when it was posted, so whichever dialog
        // is current at that moment is the one dismissed.
        if (fragment.progressDialog != null) {
            fragment.progressDialog.dismiss();
        }
    }
}
