/*
 * Fetches one notification by id. On a successful response it posts a ResultDeliverTask to
 * host.handler, so the callback receives the body from that handler's queue. A non-success status
 * is rethrown as IOException and dropped, so the callback is not called when the request fails.
 */
package app.social;

import android.content.Context;

import app.api.ApiClient;
import app.api.NotificationApi;
import app.util.JsonMapper;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.converter.jackson.JacksonConverterFactory;

import zalnovel.model.Notification;

/**
 * Fetches a single notification detail from the remote service.
 */
class DetailFetchTask implements Runnable {

    final Context context;

    final NotificationManager.NotificationCallback callback;

    final String id;

    final NotificationManager host;

    DetailFetchTask(NotificationManager host, Context context, String id,
                    NotificationManager.NotificationCallback callback) {
        this.host = host;
        this.context = context;
        this.id = id;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            NotificationApi service = ApiClient.createService(
                    NotificationApi.class, context, JacksonConverterFactory.create(JsonMapper.getInstance()));
            Call<Notification> call = service.getNotification(id);
            Response<Notification> response = call.execute();
            if (response != null && response.isSuccessful()) {
                // The whole Response is handed over, and ResultDeliverTask reads its body.
                host.handler.post(new ResultDeliverTask(this, response));
            } else {
                // Only IOException is caught, so runtime exceptions thrown while building the
                // service or the call escape run().
                throw new IOException();
            }
        } catch (IOException e) {
            // ignore: silent fail
        }
    }
}
