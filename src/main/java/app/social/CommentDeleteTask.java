/*
 * Deletes one comment on the server with a blocking call and reports the outcome through
 * CommentManager's static helpers. A 2xx response and a 404 are both reported as a successful
 * delete. Any other status is reported with its code, and an I/O failure is logged and reported as
 * -1.
 */
package app.social;

import android.content.Context;

import okhttp3.ResponseBody;

import app.api.ApiClient;
import app.api.CommentApi;
import app.util.Logger;

import java.io.IOException;

import retrofit2.Response;

import zalnovel.callback.PostInteractionBroadcaster;
import zalnovel.model.Comment;
import zalnovel.model.Post;

class CommentDeleteTask implements Runnable {

	final Context context;
	final Comment comment;
	final Post post;
	final CommentManager.CommentCallback callback;

	CommentDeleteTask(Context context, Comment comment, Post item, CommentManager.CommentCallback callback) {
		this.context = context;
		this.comment = comment;
		this.post = item;
		this.callback = callback;
	}

	@Override
	public void run() {
		try {
			// Delete the comment on the server
			Response<ResponseBody> response = ApiClient
				.createService(CommentApi.class, context)
				.deleteComment(
					comment.getPost().getRemoteId(),
					comment.getRemoteId())
				.execute();

			// Only the 2xx path broadcasts the comment as sent, keyed by the post passed to the
			// constructor. The 404 path below reports success without broadcasting.
			if (response.isSuccessful()) {
				PostInteractionBroadcaster.sendCommentSent(context,
					post.getRemoteId(),
					comment.getId(),
					comment.getRemoteId());

				// Notify success via shared helper (defined in CommentManager)
				CommentManager.reportComment(comment, callback);
			} else {
				int statusCode = response.code();

				// A 404 is handled like a successful delete
				if (statusCode == 404) {
					CommentManager.reportComment(comment, callback);
				} else {
					CommentManager.reportCommentError(statusCode, callback);
				}
			}
		} catch (IOException exception) {
			Logger.logException(exception);
			// -1 marks a failure that produced no HTTP status, since the request never completed.
			CommentManager.reportCommentError(-1, callback);
		}
	}
}
