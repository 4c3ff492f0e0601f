/*
 * Handles a choice in the group-image dialog. Every choice is tracked first; item 0 then goes to
 * the camera permission check and any other item to the storage permission check in
 * EditGroupFragment.
 */
package app.group;

import android.content.DialogInterface;

import app.util.AnalyticsTracker;

class ImageChoiceListener implements DialogInterface.OnClickListener {
    final EditGroupFragment host;

    ImageChoiceListener(EditGroupFragment host) {
        this.host = host;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        AnalyticsTracker.trackAction(host.getContext(), "Alterar imagem grupo");

        switch (which) {
            case 0:
                host.checkCameraPermissions();
                break;
            default:
                host.checkStoragePermission();
                break;
        }
    }
}
