/*
 * Captures a comment and an index so that a single onLikeSaved call can be handed to any executor
 * or handler as a Runnable.
 */
package app.social;

import zalnovel.model.Comment;

class CommentCallbackTask implements Runnable {

	final CommentManager.LikeCallback callback;
	final Comment comment;
	final int index;

	CommentCallbackTask(CommentManager.LikeCallback callback, Comment comment, int selection) {
		this.callback = callback;
		this.comment = comment;
		this.index = selection;
	}

	@Override
	public void run() {
		callback.onLikeSaved(comment, index);
	}

}
