/*
 * Sends one activity-report request for a post on a background thread, then posts whether it
 * succeeded back to the main thread through RequestHelper2.notifyResult.
 */
package app.social;

import android.content.Context;

import okhttp3.ResponseBody;

import app.api.ApiClient;
import app.api.ActivityReportApi;

import retrofit2.Response;

class LikeTask implements Runnable {
    final boolean like;
    final Context context;
    final int postId;
    final RequestHelper2.BooleanResultCallback callback;

    LikeTask(boolean like, Context context, int postId, RequestHelper2.BooleanResultCallback callback) {
        this.like = like;
        this.context = context;
        this.postId = postId;
        this.callback = callback;
    }

    @Override
    public void run() {
        boolean result = false;
        Response<ResponseBody> response = null;

        try {
            ActivityReportApi api = null;
            // When like is true the task sends deleteActivityReport; when it is false it sends
            // reportActivity. Both use postId.
            if (like) {
                api = ApiClient.createService(ActivityReportApi.class, context);
                response = api.deleteActivityReport(postId).execute();
            } else {
                api = ApiClient.createService(ActivityReportApi.class, context);
                response = api.reportActivity(postId).execute();
            }
            // A 404 counts as success, as does any 2xx reply; a thrown exception leaves result
            // false.
            result = (response != null && (response.isSuccessful() || response.code() == 404));
        } catch (Exception ignored) {
        }
        RequestHelper2.notifyResult(result, callback);
    }
}
