/*
 * Intercepts each incoming OneSignal notification. When a default network URL is stored, it bumps
 * the unread count, broadcasts the notification type if present, and displays the notification
 * with high priority; otherwise it shows nothing.
 */
package zalnovel.callback;

import com.onesignal.NotificationExtenderService;
import com.onesignal.NotificationExtenderService.OverrideSettings;
import com.onesignal.OSNotificationReceivedResult;

import app.social.NotificationManager;
import zalnovel.core.SessionManager;

import org.json.JSONObject;

public class OneSignalNotificationExtender extends NotificationExtenderService {

    @Override
    protected boolean onNotificationProcessing(OSNotificationReceivedResult notification) {
        if (SessionManager.getDefaultNetworkUrl(this) == null) {
            // Returning true stops OneSignal's own display, so with no network URL the
            // notification is dropped.
            return true;
        }

        broadcastType(notification);
        OverrideSettings overrideSettings = new OverrideSettings();
        // Exibe a notificação com prioridade alta
        overrideSettings.extender = new PriorityExtender(this);
        displayNotification(overrideSettings);

        return true;
    }

    private void broadcastType(OSNotificationReceivedResult notification) {
        // The count rises by one even when the payload has no type or reading the type fails.
        NotificationManager.incrementCount(this, 1);
        JSONObject additionalData = notification.payload.additionalData;
        if (additionalData != null && additionalData.has("notificationType")) {
            try {
                NotificationBroadcaster.sendNewNotification
                        (this, additionalData.getString("notificationType"));
            } catch (Exception ignored) {
            }
        }
    }
}
