/*
 * Downloads one notification by id and, only when it is not yet read, passes it to
 * NotificationManager.markReadAndSync with a null callback. A notification that is already read is
 * left alone. Every failure, including a non-success status or a null body, is caught and ignored.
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
 * Fetches a single notification from network and marks it read if it is not yet.
 */
class ItemFetchTask implements Runnable {

    final Context context;

    final String id;

    ItemFetchTask(Context context, String id) {
        this.context = context;
        this.id = id;
    }

    /**
     * This blocks on a network call, so the caller must run it off the Android main thread.
     */
    @Override
    public void run() {
        try {
            JacksonConverterFactory converterFactory = JacksonConverterFactory.create(JsonMapper.getInstance());
            NotificationApi service = ApiClient.createService(NotificationApi.class,
                    context, converterFactory);
            Call<Notification> call = service.getNotification(id);
            Response<Notification> response = call.execute();
            if (response != null && response.isSuccessful()) {
                Notification item = response.body();
                if (!item.isRead()) {
                    NotificationManager.markReadAndSync(context, item, null);
                }
            } else {
                throw new IOException();
            }
        } catch (Exception e) {
            // best-effort; ignore
        }

    }
}
