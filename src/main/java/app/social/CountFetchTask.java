/*
 * Requests the notification count for the given ids and wraps the number in a CountUpdateTask,
 * which is posted to host.handler so the callback is invoked from that handler's queue rather than
 * from this worker. When ids is empty, the count is also cached through
 * NotificationManager.saveCount. Any failure, including a non-success status, is swallowed and the
 * callback is never called.
 */
package app.social;

import android.content.Context;

import app.api.ApiClient;
import app.api.NotificationApi;
import zalnovel.api.dto.CountResponse;
import app.util.JsonMapper;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.converter.jackson.JacksonConverterFactory;

/**
 * Fetches notification count summary and posts it via host.handler.
 */
class CountFetchTask implements Runnable {

    final Context context;

    final NotificationManager host;

    final NotificationManager.CountCallback callback;

    final String[] ids;

    CountFetchTask(NotificationManager host, Context context, String[] ids,
                   NotificationManager.CountCallback callback) {
        this.host = host;
        this.context = context;
        this.ids = ids;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            NotificationApi service = ApiClient.createService(NotificationApi.class,
                    context, JacksonConverterFactory.create(JsonMapper.getInstance()));
            Call<CountResponse> call = service.getNotificationSummary(ids);
            Response<CountResponse> response = call.execute();
            if (response != null && response.isSuccessful()) {
                // If the body is null, this line throws and ends in the silent catch below.
                int savedCount = response.body().getCount();
                if (ids.length == 0) {
                    // note: cache only updated when counting all notifications
                    NotificationManager.saveCount(context, savedCount);
                }
                host.handler.post(new CountUpdateTask(this, savedCount));
            } else {
                // Turning a non-success status into an exception sends it to the same silent catch
                // as network errors.
                throw new IOException();
            }
        } catch (Exception e) {
            // best-effort; ignore
        }
    }
}
