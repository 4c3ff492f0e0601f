/*
 * Handles likes locally and remotely: refreshCounts forwards to PostInteractionBroadcaster,
 * deleteLike removes stored Like rows through ActiveAndroid, and searchUsers fetches one page of
 * like events for a post on a new single-thread executor. Search results and errors are posted to
 * the main thread, and the page and query given are echoed back to the callback so a caller can
 * match each reply to its request.
 */
package app.social;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.activeandroid.query.Delete;

import app.api.ActivityAudienceApi;
import app.api.ApiClient;
import zalnovel.api.dto.LikeEvent;
import zalnovel.api.dto.PagedResponse;
import app.util.JsonMapper;
import app.util.Logger;

import java.util.concurrent.Executors;

import retrofit2.Response;

import zalnovel.callback.PostInteractionBroadcaster;
import zalnovel.model.Like;

/**
 * Likes and counts.
 */
public class LikeService {

    public interface SearchCallback {
        void onResult(@NonNull PagedResponse<LikeEvent> result, int page, @Nullable CharSequence query);

        void onError();
    }

    public static void refreshCounts(@NonNull Context context, int postId, int commentsPage) {
        PostInteractionBroadcaster.sendLikeCount(context, postId, commentsPage);
    }

    /**
     * Runs synchronously on the calling thread and removes every stored row with the same remote
     * id, not only this instance; the server is not contacted.
     */
    public static void deleteLike(Like like) {
        new Delete().from(Like.class)
                .where("remoteId = ?", like.getRemoteId())
                .execute();
    }

    /**
     * The query may be null and is passed to getActivityLikes unchanged. A non-2xx status and a
     * thrown exception both end in onError; the status code or exception message is logged under
     * the tag LikeService.
     */
    public static void searchUsers(@NonNull Context context, int postId, int page,
                                   @Nullable CharSequence query, @NonNull SearchCallback callback) {
        Executors.newSingleThreadExecutor().execute(() -> {
            try {
                Response<PagedResponse<LikeEvent>> response =
                        ApiClient.createService(ActivityAudienceApi.class, context, retrofit2.converter.jackson.JacksonConverterFactory.create(JsonMapper.getInstance()))
                                .getActivityLikes(postId, page, query).execute();
                Log.d("LikeService", String.valueOf(response.code()));
                if (response.isSuccessful()) {
                    notifySearchResult(response.body(), page, query, callback);
                } else {
                    notifySearchFailed(callback);
                }
            } catch (Exception e) {
                Log.d("LikeService", String.valueOf(e.getMessage()));
                Logger.logException(e);
                notifySearchFailed(callback);
            }
        });
    }

    private static void notifySearchResult(@NonNull PagedResponse<LikeEvent> result, int page,
                                          @Nullable CharSequence query, @NonNull SearchCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(result, page, query));
    }

    private static void notifySearchFailed(@NonNull SearchCallback callback) {
        new Handler(Looper.getMainLooper()).post(callback::onError);
    }
}
