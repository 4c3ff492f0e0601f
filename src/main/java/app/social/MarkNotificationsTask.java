/*
 * Background request for one category's notifications, filtered by ids, which markIdsReadForCount
 * queues on NotificationManager's single-thread executor. The result is posted to the manager's
 * main-looper handler. A successful response becomes a ResponseDelivery, while an IOException or a
 * non-success status becomes a FailureTask.
 */
package app.social;

import android.content.Context;

import app.api.ApiClient;
import app.api.NotificationApi;
import app.util.JsonMapper;

import java.io.IOException;

import retrofit2.Response;
import retrofit2.converter.jackson.JacksonConverterFactory;

class MarkNotificationsTask implements Runnable {
    final NotificationManager manager;
    final Context context;
    final int category;
    final String[] ids;
    final NotificationManager.BatchCallback callback;

    MarkNotificationsTask(NotificationManager manager, Context context, int category, String[] ids, NotificationManager.BatchCallback callback) {
        this.manager = manager;
        this.context = context;
        this.category = category;
        this.ids = ids;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            NotificationApi api = ApiClient.createService(NotificationApi.class, context, JacksonConverterFactory.create(JsonMapper.getInstance()));
            Response response = api.getNotifications(category, ids).execute();
            if (response == null || !response.isSuccessful()) {
                // Turning a non-success status into an IOException lets one catch produce the
                // failure callback for both cases.
                throw new IOException("response != 200");
            }
            manager.handler.post(new ResponseDelivery(this, response));
        } catch (IOException ex) {
            manager.handler.post(new FailureTask(this));
        }
    }
}
