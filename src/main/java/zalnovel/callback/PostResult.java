/*
 * Reports the outcome of sending a post through a zalnovel.actionPostSent broadcast that holds the
 * local and remote post ids. Success sends a null errorMessage and code 0, and failure sends an
 * empty message with the status code. The static senders let other code broadcast a post's success
 * without an instance.
 */
package zalnovel.callback;

import android.content.Context;
import android.content.Intent;

import app.social.PostRepository2;

import zalnovel.model.Post;

public class PostResult implements PostRepository2.PostResultCallback {

    private Post post;
    private Context context;
    /**
     * Set only by onFailure, so isSent stays false after a success.
     */
    private boolean sent;

    public PostResult(Post post, Context context) {
        this.post = post;
        this.context = context;
    }

    @Override
    public void onSuccess() {
        broadcastPost(post, context);
    }

    public boolean isSent() {
        return sent;
    }

    @Override
    public void onFailure(int statusCode) {
        sendPostResult(post.getId(), post.getRemoteId(), "", statusCode, context);
        sent = true;
    }

    public static void broadcastPost(Post post, Context context) {
        broadcastPostId(post.getId(), post.getRemoteId(), context);
    }

    /**
     * For when only the ids are at hand; for example, broadcastPostId(7, 120, ctx) sends post 7
     * and postRemoteId 120 with no error.
     */
    public static void broadcastPostId(long postId, int postRemoteId, Context context) {
        sendPostResult(postId, postRemoteId, null, 0, context);
    }

    private static void sendPostResult(long postId, int postRemoteId,
                                       String errorMessage, int statusCode,
                                       Context context) {
        Intent intent = new Intent();
        intent.setAction("zalnovel.actionPostSent");
        intent.putExtra("post", postId);
        intent.putExtra("postRemoteId", postRemoteId);
        intent.putExtra("errorMessage", errorMessage);
        intent.putExtra("errorCode", statusCode);

        context.sendBroadcast(intent);
    }
}
