/*
 * Yes handler of the cancel dialog. It calls sendJoinRequest on the invite fragment through the
 * click listener that built the dialog.
 */
package app.group;

import android.content.DialogInterface;

class RequestConfirmListener implements DialogInterface.OnClickListener {

    final CancelRequestClickListener owner;

    RequestConfirmListener(CancelRequestClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.owner.sendJoinRequest();
    }
}
