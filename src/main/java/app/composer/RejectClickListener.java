/*
 * Positive-button handler of the reject confirmation dialog. It keeps the group and both messages
 * for RejectGroupTask.
 */
package app.composer;

import android.content.DialogInterface;

import zalnovel.barbosasm.R;
import zalnovel.model.GroupDefault;

class RejectClickListener implements DialogInterface.OnClickListener {
    final PendingGroupsFragment fragment;
    final GroupDefault group;
    final int successMessage;
    final int failureMessage;

    RejectClickListener(PendingGroupsFragment fragment, GroupDefault group, int successMessage, int failureMessage) {
        this.fragment = fragment;
        this.group = group;
        this.successMessage = successMessage;
        this.failureMessage = failureMessage;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // isBusy, set by confirmReject, stays set until RejectGroupTask finishes, so no other
        // action can start meanwhile.
        fragment.showProgress(R.string.group_request_rejecting);
        fragment.trackReject(group);
        // Runs on the fragment's shared executor, behind any load or accept already queued.
        new RejectGroupTask(this).executeOnExecutor(fragment.executor);
    }
}
