/*
 * Broadcasts a post interaction for one id when run. deletePostLocally schedules one of these on
 * the main looper one second after deletion, for each row whose parent is the matched row.
 */
package app.social;

import android.content.Context;

import zalnovel.callback.PostInteractionBroadcaster;

class RemoveNotificationTask implements Runnable {
    final Context context;
    final int notificationId;

    RemoveNotificationTask(Context context, int notificationId) {
        this.context = context;
        this.notificationId = notificationId;
    }

    @Override
    public void run() {
        PostInteractionBroadcaster.sendInteraction(context, notificationId);
    }
}
