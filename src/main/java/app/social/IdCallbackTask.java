package app.social;

import zalnovel.model.Notification;

/**
 * Delivers the remote id of a notification to the callback.
 */
class IdCallbackTask implements Runnable {

    final NotificationManager.MessageCallback callback;

    final Notification item;

    IdCallbackTask(NotificationManager.MessageCallback callback, Notification item) {
        this.callback = callback;
        this.item = item;
    }

    @Override
    public void run() {
        // Runs on the thread that executes this task; only the remote id is passed on.
        callback.onMessage(item.getRemoteId());
    }
}
