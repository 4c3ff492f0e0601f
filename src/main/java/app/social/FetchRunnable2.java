/*
 * Fetches one page of activity history on a worker thread and reports the outcome through
 * RequestHelper, which posts it to the main looper. A successful response body goes to
 * notifySuccess, while a non-2xx status or any exception leads to notifyError.
 */
package app.social;

import android.content.Context;

import app.api.ActivityHistoryApi;
import app.api.ApiClient;
import zalnovel.api.dto.PagedResponse;
import zalnovel.api.dto.Post2;
import app.util.JsonMapper;
import app.util.Logger;

import retrofit2.Response;

class FetchRunnable2 implements Runnable {
    final Context context;
    final int page;
    final int size;
    final RequestHelper.RequestCallback callback;

    /**
     * RequestHelper.fetchAsync passes its requestId and page here as page and size, in that order.
     */
    FetchRunnable2(Context context, int page, int size, RequestHelper.RequestCallback callback) {
        this.context = context;
        this.page = page;
        this.size = size;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            ActivityHistoryApi historyApi = ApiClient
                    .createService(ActivityHistoryApi.class, context, retrofit2.converter.jackson.JacksonConverterFactory.create(JsonMapper.getInstance()));
            Response<PagedResponse<Post2>> response = historyApi.getActivityHistory(page, size).execute();
            if (response.isSuccessful()) {
                PagedResponse<Post2> historyPage = response.body();
                // The size field is reported to the callback as its request id.
                RequestHelper.notifySuccess(size, historyPage, callback);
                // Returning here skips the shared error report below.
                return;
            }
        } catch (Exception x) {
            Logger.logException(x);
        }
        // Reached after a non-2xx status or after a logged exception.
        RequestHelper.notifyError(size, callback);
    }
}
