/*
 * Reports a post with a given report type on a background thread, then posts whether the update
 * succeeded to the main thread through RequestHelper2.notifyResult.
 */
package app.social;

import android.content.Context;

import com.google.gson.JsonObject;

import app.api.ApiClient;
import app.api.ActivityReportApi;

class ReportTask implements Runnable {
    final int postId;
    final String reportType;
    final Context context;
    final RequestHelper2.BooleanResultCallback callback;

    ReportTask(int postId, String reportType, Context context, RequestHelper2.BooleanResultCallback callback) {
        this.postId = postId;
        this.reportType = reportType;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void run() {
        boolean result = false;
        // The Gson body repeats the post id next to the report type; for example, post 12 gives
        // {"id":12,"reportType":"spam"}.
        JsonObject report = new JsonObject();
        report.addProperty("id", postId);
        report.addProperty("reportType", reportType);

        try {
            ActivityReportApi api = ApiClient.createService(ActivityReportApi.class, context);
            // Only a 2xx reply counts as success here, whereas LikeTask also accepts 404. An
            // exception leaves result false.
            result = api.updateActivityReport(postId, report).execute().isSuccessful();
        } catch (Exception ignored) {
        }
        RequestHelper2.notifyResult(result, callback);
    }
}
