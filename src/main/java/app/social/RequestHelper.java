/*
 * Runs paged activity-history fetches on a worker thread and returns their outcome on the main
 * thread. fetchAsync starts a FetchRunnable2, which later calls notifySuccess or notifyError, and
 * each of these wraps the callback in a Runnable posted to a Handler on the main looper.
 */
package app.social;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import zalnovel.api.dto.PagedResponse;
import zalnovel.api.dto.Post2;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestHelper {

    public interface RequestCallback {
        void onSuccess(int requestId, @NonNull PagedResponse<Post2> post2Response);
        void onError(int page);
    }

    /**
     * The page argument reaches the callback's onError unchanged.
     */
    static void notifyError(int page, @NonNull RequestCallback callback) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new ErrorNotifyRunnable(callback, page));
    }

    static void notifySuccess(int requestId, @NonNull PagedResponse<Post2> postList, @NonNull RequestCallback callback) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new ResponseNotifyRunnable(callback, requestId, postList));
    }

    public static void fetchAsync(@NonNull Context context,int requestId, int page,@NonNull RequestCallback callback) {
        final ExecutorService executorService = Executors.newSingleThreadExecutor();
        // Creates a new single-thread executor for each request; requestId and page are passed on
        // in that order.
        executorService.execute(new FetchRunnable2(context, requestId, page, callback));
    }

}
