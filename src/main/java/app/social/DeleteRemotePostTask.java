/*
 * Deletes a post on the server from a background thread and applies the result locally. A 2xx or
 * 404 reply removes the post through PostRepository2.deletePostLocally. Any other reply, or an
 * exception, broadcasts an interaction error that carries the status instead.
 */
package app.social;

import android.content.Context;

import okhttp3.ResponseBody;

import app.api.ApiClient;
import app.api.ActivityApi;
import app.util.Logger;

import retrofit2.Response;

import zalnovel.callback.PostInteractionBroadcaster;
import zalnovel.model.Post;

class DeleteRemotePostTask implements Runnable {

    final Context context;
    final Post post;

    DeleteRemotePostTask(Context context, Post post) {
        this.context = context;
        this.post = post;
    }

    @Override
    public void run() {
        // Stays -1 when the request throws before a response arrives, so the error broadcast then
        // reports -1.
        int status = -1;

        try {
            ActivityApi api = ApiClient.createService(ActivityApi.class, context);
            Response<ResponseBody> response = api.deleteActivity(post.getRemoteId()).execute();
            status = response.code();

            if (response.isSuccessful()) {
                PostRepository2.deletePostLocally(context, post);
                return;
            }
            // Already gone on the server: treat as deleted
            if (status == 404) {
                PostRepository2.deletePostLocally(context, post);
                return;
            }

        } catch (Exception e) {
            Logger.logException(e);
        }

        PostInteractionBroadcaster.sendInteractionError(context, post.getRemoteId(), status);
    }
}
