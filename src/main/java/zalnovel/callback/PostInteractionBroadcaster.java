/*
 * Sends every post interaction event (like, unlike, errors, sent comments, refresh and count
 * updates) under one broadcast action, ACTION_POST_INTERACTION. Each intent carries EXTRA_TYPE,
 * holding one of the TYPE_ constants, and EXTRA_POST_REMOTE_ID, both set in buildIntent. It adds
 * at most two extras that depend on the type, so receivers filter on one action and switch on the
 * type.
 */
package zalnovel.callback;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class PostInteractionBroadcaster {

    public static final String ACTION_POST_INTERACTION =
            "zalnovel.action.post.interaction.POST_INTERACTION";

    public static final String EXTRA_ERROR =
            "zalnovel.extras.error.STATUS_CODE";

    public static final String EXTRA_TYPE =
            "zalnovel.extras.interaction.TYPE";

    public static final String EXTRA_POST_REMOTE_ID =
            "zalnovel.extras.post.REMOTE_ID";

    public static final String EXTRA_LIKE_REMOTE_ID =
            "zalnovel.extras.like.REMOTE_ID";

    public static final String EXTRA_COMMENT_REMOTE_ID =
            "zalnovel.extras.comment.REMOTE_ID";

    public static final String EXTRA_COMMENT_ID =
            "zalnovel.extras.comment.ID";

    /**
     * Receivers compare EXTRA_TYPE against these values, so each must stay distinct.
     */
    public static final int TYPE_LIKE = 1;
    public static final int TYPE_UNLIKE = 2;
    public static final int TYPE_ERROR = 3;
    public static final int TYPE_COMMENT_SENT = 4;
    public static final int TYPE_REFRESH = 5;
    public static final int TYPE_VIEW_COUNT = 6;
    public static final int TYPE_SHARE_COUNT = 7;
    public static final int TYPE_LIKE_COUNT = 8;
    public static final int TYPE_COMMENT_COUNT = 9;

    /**
     * Extra keys for the count broadcasts below, one per kind of count.
     */
    public static final String EXTRA_VIEW_COUNT =
            "zalnovel.extras.count.VIEW_COUNT";

    public static final String EXTRA_LIKE_COUNT =
            "zalnovel.extras.count.LIKE_COUNT";

    public static final String EXTRA_COMMENT_COUNT =
            "zalnovel.extras.count.COMMENT_COUNT";

    public static final String EXTRA_SHARE_COUNT =
            "zalnovel.extras.count.SHARE_COUNT";

    /**
     * Like and unlike errors reuse the like and unlike types but carry EXTRA_ERROR instead of a
     * like remote id, so a receiver tells failure from success by which extra is present.
     */
    public static void sendLikeError(@NonNull Context context, int postRemoteId, int statusCode) {
        sendError(context, TYPE_LIKE, postRemoteId, statusCode);
    }

    public static void sendUnlikeError(@NonNull Context context, int postRemoteId, int statusCode) {
        sendError(context, TYPE_UNLIKE, postRemoteId, statusCode);
    }

    /**
     * Shared by the three error senders; the status code goes under EXTRA_ERROR.
     */
    private static void sendError(@NonNull Context context, int action, int id,
                                  int statusCode) {
        Intent intent = buildIntent(action, id);
        intent.putExtra(EXTRA_ERROR, statusCode);
        context.sendBroadcast(intent);
    }

    public static void sendInteractionError(@NonNull Context context, int postRemoteId,
                                            int statusCode) {
        sendError(context, TYPE_ERROR, postRemoteId, statusCode);
    }

    public static void sendInteraction(@NonNull Context context, int action) {
        Intent intent = buildIntent(TYPE_ERROR, action);
        context.sendBroadcast(intent);
    }

    /**
     * The action argument fills the post remote id slot. The local comment id is added only when
     * non-null, so receivers must check for it before reading it as a long.
     */
    public static void sendCommentSent(@NonNull Context context, int action,
                                       @Nullable Long commentId, int commentRemoteId) {
        Intent intent = buildIntent(TYPE_COMMENT_SENT, action);
        intent.putExtra(EXTRA_COMMENT_REMOTE_ID, commentRemoteId);

        if (commentId != null) {
            intent.putExtra(EXTRA_COMMENT_ID, commentId.longValue());
        }

        context.sendBroadcast(intent);
    }

    /**
     * Every public sender starts from this intent, so the type and post remote id extras are
     * always present.
     */
    private static Intent buildIntent(int action, int postRemoteId) {
        Intent intent = new Intent(ACTION_POST_INTERACTION);
        intent.putExtra(EXTRA_TYPE, action);
        intent.putExtra(EXTRA_POST_REMOTE_ID, postRemoteId);
        return intent;
    }

    /**
     * Carries the remote id of the like in addition to the post's.
     */
    public static void sendUnlike(@NonNull Context context, int postRemoteId, int likeRemoteId) {
        Intent intent = buildIntent(TYPE_UNLIKE, postRemoteId);
        intent.putExtra(EXTRA_LIKE_REMOTE_ID, likeRemoteId);
        context.sendBroadcast(intent);
    }

    public static void sendLike(@NonNull Context context, int postRemoteId, int likeRemoteId) {
        Intent intent = buildIntent(TYPE_LIKE, postRemoteId);
        intent.putExtra(EXTRA_LIKE_REMOTE_ID, likeRemoteId);
        context.sendBroadcast(intent);
    }

    /**
     * A refresh names no post, so the post remote id is sent as 0.
     */
    public static void sendRefresh(@NonNull Context context) {
        Intent intent = buildIntent(TYPE_REFRESH, 0);
        context.sendBroadcast(intent);
    }

    /**
     * Each count sender puts the given count under its own extra key; for example,
     * sendViewCount(ctx, 42, 10) sends type 6, post 42 and EXTRA_VIEW_COUNT 10.
     */
    public static void sendViewCount(@NonNull Context context, int postRemoteId, int viewCount) {
        Intent intent = buildIntent(TYPE_VIEW_COUNT, postRemoteId);
        intent.putExtra(EXTRA_VIEW_COUNT, viewCount);
        context.sendBroadcast(intent);
    }

    public static void sendShareCount(@NonNull Context context, int postRemoteId, int shareCount) {
        Intent intent = buildIntent(TYPE_SHARE_COUNT, postRemoteId);
        intent.putExtra(EXTRA_SHARE_COUNT, shareCount);
        context.sendBroadcast(intent);
    }

    public static void sendLikeCount(@NonNull Context context, int postRemoteId, int likeCount) {
        Intent intent = buildIntent(TYPE_LIKE_COUNT, postRemoteId);
        intent.putExtra(EXTRA_LIKE_COUNT, likeCount);
        context.sendBroadcast(intent);
    }

    public static void sendCommentCount(@NonNull Context context, int postRemoteId, int commentCount) {
        Intent intent = buildIntent(TYPE_COMMENT_COUNT, postRemoteId);
        intent.putExtra(EXTRA_COMMENT_COUNT, commentCount);
        context.sendBroadcast(intent);
    }
}
