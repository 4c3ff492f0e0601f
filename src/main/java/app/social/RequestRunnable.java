/*
 * Loads one page of users who shared an activity, filtered by a query, on a worker thread, and
 * passes the outcome to PostRepository2. A 2xx body goes to notifyFailure together with the page
 * and query; a non-2xx status, a null response or any exception goes to notifyOnMain with only the
 * callback.
 */
package app.social;

import android.content.Context;

import app.api.ActivityAudienceApi;
import app.api.ApiClient;
import zalnovel.api.dto.PagedResponse;
import zalnovel.api.dto.ShareEvent;
import app.util.JsonMapper;
import app.util.Logger;

import retrofit2.Response;

class RequestRunnable implements Runnable {
    final Context context;
    final int id;
    final int page;
    final CharSequence query;
    final PostRepository2.CommentCallback callback;

    RequestRunnable(Context context, int id, int page, CharSequence query, PostRepository2.CommentCallback callback) {
        this.context = context;
        this.id = id;
        this.page = page;
        this.query = query;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            ActivityAudienceApi api = ApiClient
                    .createService(ActivityAudienceApi.class, context, retrofit2.converter.jackson.JacksonConverterFactory.create(JsonMapper.getInstance()));
            Response<PagedResponse<ShareEvent>> response =
                    api.getShareUsers(id, page, query).execute();
            if (response != null && response.isSuccessful()) {
                PagedResponse<ShareEvent> result = response.body();
                PostRepository2.notifyFailure(result, page, query, callback);
            } else {
                PostRepository2.notifyOnMain(callback);
            }
        } catch (Exception ex) {
            Logger.logException(ex);
            // The exception is logged, and the callback is still notified with no result.
            PostRepository2.notifyOnMain(callback);
        }
    }
}
