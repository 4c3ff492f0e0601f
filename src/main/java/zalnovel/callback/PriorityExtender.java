/*
 * Raises each notification it extends to high priority; the constructor's argument is not kept.
 */
package zalnovel.callback;

import androidx.core.app.NotificationCompat;

class PriorityExtender implements NotificationCompat.Extender {

    PriorityExtender(OneSignalNotificationExtender extender) {
    }

    @Override
    public NotificationCompat.Builder extend(NotificationCompat.Builder builder) {
        return builder.setPriority(NotificationCompat.PRIORITY_HIGH);
    }
}
