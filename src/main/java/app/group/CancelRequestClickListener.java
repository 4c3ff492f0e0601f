/*
 * Asks the user to confirm cancelling the join request for the invite screen's group. A yes answer
 * goes through RequestConfirmListener to sendJoinRequest.
 */
package app.group;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import zalnovel.barbosasm.R;

class CancelRequestClickListener implements View.OnClickListener {

    final GroupInviteFragment owner;

    CancelRequestClickListener(GroupInviteFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {

        if (owner.refreshLayout.isRefreshing()) {
            return;
        }

        // The message formats in the group's title, and the No button only dismisses the dialog.
        new AlertDialog.Builder(v.getContext()).setTitle(R.string.cancel)
                .setMessage(v.getResources().getString(R.string.group_me_pending_reject_dialog_message, owner.group.getTitle()))
                .setPositiveButton(R.string.yes, new RequestConfirmListener(this))
                .setNegativeButton(R.string.no, null).show();
    }
}
