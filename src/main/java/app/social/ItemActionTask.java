/*
 * Packages one notification and its callback as a Runnable, so a markReadAndSync call can be
 * handed to anything that accepts a Runnable; all the work happens in that static method.
 */
package app.social;

import android.content.Context;

import zalnovel.model.Notification;

/**
 * Runs {@link NotificationManager#markReadAndSync} for a single notification.
 */
class ItemActionTask implements Runnable {

    final Notification item;

    final NotificationManager.MessageCallback callback;

    final Context context;

    ItemActionTask(Context context, Notification item, NotificationManager.MessageCallback callback) {
        this.context = context;
        this.item = item;
        this.callback = callback;
    }

    @Override
    public void run() {
        NotificationManager.markReadAndSync(context, item, callback);

    }
}
