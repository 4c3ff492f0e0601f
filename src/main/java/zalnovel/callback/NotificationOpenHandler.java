/*
 * Handles a tap on a OneSignal push notification by routing the user according to the payload's
 * additional data. Nothing happens when no default network URL is stored or the payload has no
 * additional data. A full payload opens the target resource by type, one with only a
 * notificationId opens the notification screen, and any other payload opens the posts screen in a
 * new task. JSON errors are logged, not thrown.
 */
package zalnovel.callback;

import android.content.Context;
import android.content.Intent;

import com.onesignal.OneSignal;
import com.onesignal.OSNotificationOpenResult;

import app.social.NotificationManager;
import app.util.AnalyticsTracker;
import app.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import zalnovel.core.SessionManager;
import zalnovel.ui.activity.NewNotificationActivity;
import zalnovel.ui.activity.PostsActivity;

public class NotificationOpenHandler implements OneSignal.NotificationOpenedHandler {

    private final Context context;

    public NotificationOpenHandler(Context context) {
        this.context = context;
    }

    @Override
    public void notificationOpened(OSNotificationOpenResult notificationResult) {
        if (SessionManager.getDefaultNetworkUrl(context) == null) return;

        try {
            JSONObject additionalData = notificationResult.notification.payload.additionalData;

            if (additionalData != null) {
                // This branch needs all three keys, but route is not checked. A missing route or a
                // non-integer id throws JSONException after the refresh and analytics steps have
                // already run.
                if (additionalData.has("notificationId")
                        && additionalData.has("notificationType")
                        && additionalData.has("resourceId")
                ) {
                    String notificationType = additionalData.getString("notificationType");
                    handleGroupNotification(notificationType);
                    AnalyticsTracker.trackActionWithValue(context, "Acessar notificações",
                            "Source", "Push notification");
                    JSONObject route = additionalData.getJSONObject("route");
                    boolean isOpened =
                            NotificationManager.openByType(context, route.getInt("id"), notificationType);

                    // The notificationId is passed on only when the resource was actually opened.
                    if (isOpened) {
                        NotificationManager.registerToken(context, additionalData.getString("notificationId"));
                    }
                } else if (additionalData.has("notificationId")) {
                    String notificationId = additionalData.getString("notificationId");
                    Intent intent = createIntent(notificationId);
                    context.startActivity(intent);
                } else {
                    PostsActivity.startNewTask(context);
                }
            }
        } catch (JSONException e) {
            Logger.logException(e);
        }
    }

    private Intent createIntent(String notificationId) {
        return NewNotificationActivity.createIntent(context, notificationId);
    }

    /**
     * Only the group_posted and announcement_post types send a refresh broadcast; any other type
     * does nothing.
     */
    private void handleGroupNotification(String notificationType) {
        if (notificationType.equals("group_posted")
                || notificationType.equals("announcement_post")) {
            PostInteractionBroadcaster.sendRefresh(context);
        }
    }
}
