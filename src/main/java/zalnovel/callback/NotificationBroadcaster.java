/*
 * Holds the action and extra names for notification broadcasts and sends two of them: the changed
 * notification count as an int extra, and the type string of a newly arrived notification.
 * Receivers filter on the action constants and read the matching extra.
 */
package zalnovel.callback;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

public final class NotificationBroadcaster {

    public static final String ACTION_NOTIFICATION_COUNT_CHANGED =
            "zalnovel.extras.NOTIFICATION_COUNT_CHANGED";

    public static final String ACTION_NEW_NOTIFICATION =
            "zalnovel.extras.NEW_NOTIFICATION";

    public static final String EXTRA_NEW_NOTIFICATION_COUNT =
            "zalnovel.extras.NEW_NOTIFICATION_COUNT";

    public static final String EXTRA_NOTIFICATION_TYPE =
            "zalnovel.extras.NOTIFICATION_TYPE";

    /**
     * Sends the count exactly as given; nothing here adds it to a stored value.
     */
    public static void sendNotificationCount(@NonNull Context context, int notificationCount) {
        Intent intent = new Intent(ACTION_NOTIFICATION_COUNT_CHANGED);
        intent.putExtra(EXTRA_NEW_NOTIFICATION_COUNT, notificationCount);
        context.sendBroadcast(intent);
    }

    public static void sendNewNotification(@NonNull Context context,
                                           @NonNull String notificationType) {
        Intent intent = new Intent(ACTION_NEW_NOTIFICATION);
        intent.putExtra(EXTRA_NOTIFICATION_TYPE, notificationType);
        context.sendBroadcast(intent);
    }
}
