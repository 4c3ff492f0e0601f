/*
 * Removes a like from a post on a worker thread and broadcasts either the unlike or an error,
 * keyed by the post's remote id.
 */
package app.social;

import android.content.Context;

import okhttp3.ResponseBody;

import app.api.ActivityApi;
import app.api.ApiClient;
import app.util.Logger;

import retrofit2.Response;

import zalnovel.callback.PostInteractionBroadcaster;
import zalnovel.model.Like;
import zalnovel.model.Post;

class PostUnlikeRunnable implements Runnable {
    final Context context;
    final Post post;
    final Like like;

    PostUnlikeRunnable(Context context, Post post, Like like) {
        this.context = context;
        this.post = post;
        this.like = like;
    }

    @Override
    public void run() {
        // Remains -1 when no response arrives, and that value is what sendUnlikeError receives.
        int code = -1;
        try {
            ActivityApi activityApi = ApiClient.createService(ActivityApi.class, context);
            Response<ResponseBody> response = activityApi.removeActivityLike(post.getRemoteId(), like.getRemoteId()).execute();
            code = response.code();
            if (response.isSuccessful()) {
                PostInteractionBroadcaster.sendUnlike(context, post.getRemoteId(), like.getRemoteId());
                return;
            } else if (code == 409 || code == 404) {
                PostInteractionBroadcaster.sendUnlike(context, post.getRemoteId(), like.getRemoteId());
                return;
            }
        } catch (Exception x) {
            Logger.logException(x);
        }
        // Any other status, e.g. 500, or an exception ends here.
        PostInteractionBroadcaster.sendUnlikeError(context, post.getRemoteId(), code);
    }
}
