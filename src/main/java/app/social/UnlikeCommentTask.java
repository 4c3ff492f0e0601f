/*
 * Background job that removes a like from a comment, addressed by the post's, comment's and like's
 * remote ids. A successful response or an HTTP 409 Conflict is passed to
 * CommentManager.reportLike. Any other status code goes to reportErrorCode, and an IOException
 * reports -1.
 */
package app.social;

import android.content.Context;

import okhttp3.ResponseBody;

import app.api.ApiClient;
import app.api.CommentApi;
import app.util.Logger;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

import zalnovel.model.Comment;
import zalnovel.model.Like;

class UnlikeCommentTask implements Runnable {
    final Context context;
    final Comment comment;
    final Like like;
    final CommentManager.LikeCallback callback;

    UnlikeCommentTask(Context context, Comment comment, Like like, CommentManager.LikeCallback callback) {
        this.context = context;
        this.comment = comment;
        this.like = like;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            CommentApi api = ApiClient.createService(CommentApi.class, context);
            // The comment must have its post set, since the first id is read through it; all three
            // ids come from the objects passed in.
            Call<ResponseBody> call = api.deleteCommentLike(
                    comment.getPost().getRemoteId(),
                    comment.getRemoteId(),
                    like.getRemoteId()
            );
            Response<ResponseBody> response = call.execute();

            if (response.isSuccessful()) {
                CommentManager.reportLike(comment, like, callback);
            } else {
                int code = response.code();
                // A 409 takes the same reporting path as a successful response, not the error
                // path.
                if (code == 409) {
                    CommentManager.reportLike(comment, like, callback);
                } else {
                    // Example: a 500 response calls reportErrorCode(500, callback).
                    CommentManager.reportErrorCode(code, callback);
                }
            }
        } catch (IOException ex) {
            Logger.logException(ex);
            CommentManager.reportErrorCode(-1, callback);
        }
    }
}
