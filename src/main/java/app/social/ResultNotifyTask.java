/*
 * Holds a paged comment-event response together with its page number and query text, and passes
 * all three to onResponse when run. This lets a background result be delivered on another thread.
 */
package app.social;

import zalnovel.api.dto.CommentEvent;
import zalnovel.api.dto.PagedResponse;

class ResultNotifyTask implements Runnable {

	final CommentManager.ReplyCallback callback;
	final PagedResponse<CommentEvent> result;
	final int position;
	final CharSequence query;

	ResultNotifyTask(CommentManager.ReplyCallback callback, PagedResponse<CommentEvent> result,
			int position, CharSequence selection) {
		this.callback = callback;
		this.result = result;
		this.position = position;
		this.query = selection;
	}

	@Override
	public void run() {
		callback.onResponse(result, position, query);
	}

}
