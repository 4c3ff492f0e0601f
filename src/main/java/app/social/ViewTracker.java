/*
 * Records which posts a user has seen, syncs those views to a view-counter service, and fetches
 * paged lists of view events. Views are saved as local ViewCount rows with sync = 0. A background
 * sync sends the current session user's unsynced rows in one request and marks them synced only on
 * success, so rows from a failed send go out again on the next sync. Search results and errors
 * reach SearchCallback on the main thread.
 */
package app.social;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;

import app.api.ActivityAudienceApi;
import app.api.ApiClient;
import app.api.ViewCounterApi;
import zalnovel.api.dto.PagedResponse;
import zalnovel.api.dto.UserActivityViews;
import zalnovel.api.dto.ViewEvent;
import app.util.JsonMapper;
import app.util.Logger;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.Executors;

import retrofit2.Response;
import retrofit2.converter.jackson.JacksonConverterFactory;

import zalnovel.callback.PostInteractionBroadcaster;
import zalnovel.core.SessionManager;
import zalnovel.model.Post;
import zalnovel.model.User;
import zalnovel.model.ViewCount;

public class ViewTracker {

    public interface SearchCallback {
        void onResults(@NonNull PagedResponse<ViewEvent> data, int remaining, @Nullable CharSequence query);
        void onError();
    }

    /**
     * Only broadcasts the ids; nothing is stored or sent to the server here.
     */
    public static void reportViewed(@NonNull Context context, int appId, int remoteId) {
        PostInteractionBroadcaster.sendViewCount(context, appId, remoteId);
    }

    /**
     * Runs on a new cached thread pool. It saves one row for each non-null post that is not
     * already marked viewed, then syncs. Rows are written for the given user, but the sync reads
     * the session user, so rows for any other user wait until that user is current.
     */
    private static void trackPostViews(@NonNull Context context, User user, List<Post> posts) {
        Executors.newCachedThreadPool().execute(() -> {
            for (Post post : posts) {
                if (post != null && !post.isViewed()) {
                    new ViewCount(user.getRemoteId(), post.getRemoteId()).save();
                }
            }
            syncViewCounts(context);
        });
    }

    public static void recordPostViews(@NonNull Context context, User user, List<Post> posts) {
        // A null user records nothing.
        if (user != null) {
            trackPostViews(context, user, posts);
        }
    }

    /**
     * Runs on the caller's thread and blocks on the network. Nothing is sent when there is no
     * session user or no pending row. An unsuccessful status or an IOException leaves the rows
     * unsynced.
     */
    private static void syncViewCounts(@NonNull Context context) {
        User user = SessionManager.getCurrentUser(context);
        if (user != null) {
            List<ViewCount> pending = getUnsyncedViews(user);
            if (!pending.isEmpty()) {
                try {
                    UserActivityViews payload = new UserActivityViews(pending);
                    ViewCounterApi api = ApiClient.createService(
                            ViewCounterApi.class,
                            context,
                            JacksonConverterFactory.create(JsonMapper.getInstance()),
                            "https://tracking.example/"
                    );
                    Response response = api.incrementViewCounter(payload).execute();
                    if (response.isSuccessful()) {
                        markViewsSynced(pending, true);
                        // Action counts are raised only after the server accepts the batch and the
                        // rows are marked, so a failed request changes neither.
                        PostHelper.incrementActionCounts(payload.getActivityList());
                    }
                } catch (IOException ex) {
                    Logger.logException(ex);
                }
            }
        }
    }

    public static List<ViewCount> getUnsyncedViews(@NonNull User user) {
        return new Select().from(ViewCount.class)
                .where("user_id = ?", user.getRemoteId())
                .and("sync = ?", 0)
                .execute();
    }

    /**
     * Wraps all saves in one transaction. endTransaction runs in finally, so if any save throws
     * before setTransactionSuccessful, the whole batch is rolled back.
     */
    public static void markViewsSynced(@NonNull List<ViewCount> views, boolean synced) {
        ActiveAndroid.beginTransaction();
        try {
            for (ViewCount v : views) {
                v.setSynced(synced);
                v.save();
            }
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

    public static void fetchSearchResults(@NonNull Context context, int offset, int limit,
                                          @Nullable CharSequence query, @NonNull SearchCallback callback) {
        // Each call gets its own thread. Any exception while building or running the request is
        // logged and reported through onError, the same as an unsuccessful response.
        Executors.newSingleThreadExecutor().execute(() -> {
            try {
                ActivityAudienceApi api = ApiClient.createService(
                        ActivityAudienceApi.class,
                        context,
                        JacksonConverterFactory.create(JsonMapper.getInstance())
                );
                Response<PagedResponse<ViewEvent>> resp = api.getActivityViews(offset, limit, query).execute();
                if (resp != null && resp.isSuccessful()) {
                    // The requested limit, not the number of items returned, is passed as the
                    // second onResults argument.
                    notifyFetchSucceeded(resp.body(), limit, query, callback);
                } else {
                    notifyFetchFailed(callback);
                }
            } catch (Exception ex) {
                Logger.logException(ex);
                notifyFetchFailed(callback);
            }
        });
    }

    private static void notifyFetchFailed(@NonNull SearchCallback callback) {
        new Handler(Looper.getMainLooper()).post(callback::onError);
    }

    private static void notifyFetchSucceeded(@NonNull PagedResponse<ViewEvent> data, int count,
                                             @Nullable CharSequence query, @NonNull SearchCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onResults(data, count, query));
    }
}
