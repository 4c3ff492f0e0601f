/*
 * Runnable that shows or hides the AvatarView's status view when run. Hiding uses GONE, so the
 * hidden status takes no layout space.
 */
package zalnovel.ui.view;

import android.view.View;

class AvatarVisibilityRunnable implements Runnable {
    final AvatarView avatarView;
    final boolean visible;

    AvatarVisibilityRunnable(AvatarView avatarView, boolean visible) {
        this.avatarView = avatarView;
        this.visible = visible;
    }

    @Override
    public void run() {
        avatarView.statusView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
