/*
 * Starts report and like requests, each on a new single-thread executor, and returns their boolean
 * outcome to the main thread, where the BooleanResultCallback runs.
 */
package app.social;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.util.concurrent.Executors;

public class RequestHelper2 {

    public interface BooleanResultCallback {
        void onResult(boolean success);
    }

    public static void reportPost(@NonNull Context context, int postId, String reportType, @NonNull BooleanResultCallback booleanResultCallback) {
        Executors.newSingleThreadExecutor().execute(new ReportTask(postId, reportType, context, booleanResultCallback));
    }

    public static void likePost(@NonNull Context context, int postId, boolean like, @NonNull BooleanResultCallback booleanResultCallback) {
        Executors.newSingleThreadExecutor().execute(new LikeTask(like, context, postId, booleanResultCallback));
    }

    static void notifyResult(boolean success, @NonNull BooleanResultCallback callback) {
        // ReportTask and LikeTask both end here, so onResult runs on the main looper whatever
        // thread the task used.
        new Handler(Looper.getMainLooper()).post(new BooleanCallbackTask(callback, success));
    }
}
