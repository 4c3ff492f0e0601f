package app.social;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import zalnovel.model.User;

public class UserRequests {

    public interface Callback {
        /**
         * Called when the user was followed successfully
         *
         * @param user instance
         */
        void onSuccess(User user);

        /**
         * Called when the user was unfollowed successfully
         *
         * @param user instance
         */
        void onRemoved(User user);

        /**
         * Error executing follow request
         *
         * @param errorCode HTTP error code, or -1 on network failure
         */
        void onError(int errorCode);
    }

    /**
     * Posts to the main looper, so callbacks always run on the UI thread, whichever thread calls
     * this.
     */
    static void postErrorCode(int errorCode, @NonNull final Callback callback) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new ErrorNotifyTask(callback, errorCode));
    }

    /**
     * The refresh flag becomes the success flag, choosing onSuccess for a follow and onRemoved for
     * an unfollow.
     */
    static void postUserResult(@NonNull final User user, @NonNull final Callback callback, final boolean refresh) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new UserResultTask(refresh, callback, user));
    }

    /**
     * Despite the name, this follows or unfollows the user; every call creates a new single-thread
     * executor that is never shut down.
     */
    public static void fetchUserAsync(@NonNull final Context context, @NonNull final User user, @NonNull final Callback callback, final boolean refresh) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new MemberRequestTask(user, refresh, context, callback));
    }
}
