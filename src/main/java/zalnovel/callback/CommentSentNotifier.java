/*
 * Finishes sending a comment and reports the outcome through a zalnovel.actionCommentSent
 * broadcast. submit completes the server's returned comment with local data, saves it and
 * broadcasts success. notifyFailure broadcasts the original comment with the status code and marks
 * it sent, so isSent turns true only after a failure.
 */
package zalnovel.callback;

import android.content.Context;
import android.content.Intent;

import app.social.PostHelper;
import zalnovel.core.SessionManager;

import java.util.Date;

import zalnovel.model.Comment;

public class CommentSentNotifier {

    private Comment comment;
    private Context context;
    private boolean sent;

    public CommentSentNotifier(Comment comment, Context context) {
        this.comment = comment;
        this.context = context;
    }

    public void submit(Comment result) {
        result.setPost(comment.getPost());
        result.setUser(SessionManager.getCurrentUser(context));
        result.setSpannedBody(PostHelper.toSpanned(PostHelper.formatContent(context, result.getBody())));
        result.setDate(new Date());
        // Copying the original local id onto the result ties the saved record and the broadcast to
        // the comment the user wrote.
        result.setId(comment.getId());

        result.save();
        broadcastSent(result, context);
    }

    public void notifyFailure(int statusCode) {
        sendBroadcastResult(comment, "", statusCode, context);
        sent = true;
    }

    public boolean isSent() {
        return sent;
    }

    private void broadcastSent(Comment comment, Context context) {
        sendBroadcastResult(comment, null, 0, context);
    }

    private void sendBroadcastResult(Comment comment, String errorMessage,
                                     int statusCode, Context context) {
        Intent intent = new Intent();
        intent.setAction("zalnovel.actionCommentSent");
        intent.putExtra("comment", comment.getId());
        intent.putExtra("zalnovel.comment.REMOTE_ID", comment.getRemoteId());
        if (comment.getPost() != null) {
            intent.putExtra("zalnovel.comment.post.REMOTE_ID", comment.getPost().getRemoteId());
        }
        // A null errorMessage with code 0 marks success; a failure sends an empty string and the
        // status code, so receivers can tell the two apart even when the code is 0.
        intent.putExtra("errorMessage", errorMessage);
        intent.putExtra("errorCode", statusCode);

        context.sendBroadcast(intent);
    }
}
