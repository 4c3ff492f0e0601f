/*
 * Runs poll feed loads and poll votes on one single-thread executor per instance and returns their
 * results on the main thread. Because the executor is shared, fetchPage, fetchFiltered and
 * sendLike tasks run one at a time in submission order. Worker tasks receive this instance and
 * call notifyEmpty, deliverList or deliverResult, which post result Runnables to the main-looper
 * handler.
 */
package app.social;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import zalnovel.model.Poll;
import zalnovel.model.PollOption;

public class CommentRepository {

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public interface ListCallback {
        void onListLoaded(@NonNull List<Poll> list, int page);

        void onEmpty();
    }

    public void fetchPage(@NonNull Context context, int offset, int limit, @NonNull ListCallback callback) {
        executor.execute(new FeedLoadTask(this, context, offset, limit, callback));
    }

    public void fetchFiltered(@NonNull Context context, boolean textPriority, int limit, @NonNull ListCallback callback) {
        executor.execute(new FilteredFeedTask(this, context, textPriority, limit, callback));
    }

    final void notifyEmpty(@NonNull ListCallback callback) {
        handler.post(new CompleteTask2(this, callback));
    }

    /**
     * The limit argument is the value that reaches onListLoaded as its page.
     */
    final void deliverList(@NonNull final List<Poll> items, final int limit, @NonNull final ListCallback callback) {
        handler.post(new ListResultRunnable(this, callback, items, limit));
    }

    public interface LikeResultCallback {
        void onLikeResult(boolean success, @NonNull Poll post, @NonNull PollOption option);
    }

    public void sendLike(@NonNull final Context context, @NonNull final Poll post, @NonNull final PollOption option, @NonNull final LikeResultCallback callback) {
        executor.execute(new LikeRequestTask(this, option, context, post, callback));
    }

    /**
     * LikeRequestTask calls this from the executor thread; the post moves the callback onto the UI
     * thread.
     */
    @WorkerThread
    final void deliverResult(final boolean success, @NonNull final Poll post, @NonNull final PollOption option, @NonNull final LikeResultCallback callback) {
        handler.post(new LikeResultRunnable(this, callback, success, post, option));
    }
}
