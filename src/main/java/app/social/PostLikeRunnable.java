/*
 * Sends a like for one post on a worker thread and reports the outcome through
 * PostInteractionBroadcaster, keyed by the post's remote id.
 */
package app.social;

import android.content.Context;

import com.google.gson.JsonObject;

import app.api.ActivityApi;
import app.api.ApiClient;
import app.util.Logger;

import retrofit2.Response;

import zalnovel.callback.PostInteractionBroadcaster;
import zalnovel.model.Post;

class PostLikeRunnable implements Runnable {
    final Context context;
    final Post post;

    PostLikeRunnable(Context context, Post post) {
        this.context = context;
        this.post = post;
    }

    @Override
    public void run() {
        // Stays -1 when the request throws before any response exists.
        int code = -1;
        try {
            ActivityApi activityApi = ApiClient.createService(ActivityApi.class, context);
            Response<JsonObject> response = activityApi.addActivityLike(post.getRemoteId()).execute();
            code = response.code();
            if (response.isSuccessful()) {
                JsonObject jsonObject = response.body();
                // A 2xx body without like_id falls through to the error broadcast with the success
                // code, e.g. 200.
                if (jsonObject.has("like_id")) {
                    PostInteractionBroadcaster.sendLike(context, post.getRemoteId(), jsonObject.get("like_id").getAsInt());
                    return;
                }
            } else if (code == 409 || code == 404) {
                PostInteractionBroadcaster.sendLike(context, post.getRemoteId(), -1);
                return;
            }
        } catch (Exception x) {
            Logger.logException(x);
        }
        // Any other status or an exception ends here with the last known code.
        PostInteractionBroadcaster.sendLikeError(context, post.getRemoteId(), code);
    }
}
