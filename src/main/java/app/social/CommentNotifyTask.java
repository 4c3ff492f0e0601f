/*
 * Captures a comment so that a single onCommentSaved call can later run as a Runnable, on
 * whichever thread executes it.
 */
package app.social;

import zalnovel.model.Comment;

class CommentNotifyTask implements Runnable {

	final CommentManager.CommentCallback callback;
	final Comment comment;

	CommentNotifyTask(CommentManager.CommentCallback callback, Comment comment) {
		this.callback = callback;
		this.comment = comment;
	}

	@Override
	public void run() {
		callback.onCommentSaved(comment);
	}

}
