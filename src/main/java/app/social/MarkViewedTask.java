/*
 * Sends a view:true request for each notification not yet seen and sets its seen flag afterwards,
 * then posts a FinishRunner to host.handler. The raw list is read as List<Notification>; a
 * non-Notification element throws ClassCastException, which the catch absorbs.
 */
package app.social;

import android.content.Context;

import com.google.gson.JsonObject;

import app.api.ApiClient;
import app.api.NotificationApi;

import java.util.List;

import retrofit2.Call;

import zalnovel.model.Notification;

/**
 * Helper used by NotificationManager to mark a batch of loaded
 * notifications as viewed by the user. Best-effort, never throws.
 */
class MarkViewedTask implements Runnable {

    final Context context;

    final List notifications;

    final NotificationManager.CompletionCallback listener;

    final NotificationManager host;

    MarkViewedTask(NotificationManager host, List notifications, Context context,
                   NotificationManager.CompletionCallback listener) {
        this.host = host;
        this.notifications = notifications;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            // A single params object is shared by every request in the loop.
            JsonObject params = new JsonObject();
            params.addProperty("view", true);
            List<Notification> list = notifications;
            for (Notification item : list) {
                if (!item.isSeen()) {
                    NotificationApi service = ApiClient.createService(
                            NotificationApi.class, context);
                    Call<?> call = service.markNotificationSeen(
                            item.getRemoteId(), params);
                    call.execute();
                    // The flag is set once execute returns, whatever the response status.
                    item.setSeen(true);
                }
            }
        } catch (Exception e) {
            // best-effort; ignore
        }

        // This is posted outside the try, so FinishRunner runs even if the loop stopped on an
        // exception; any later items then stay unseen.
        host.handler.post(new FinishRunner(this));

    }
}
