/*
 * A Runnable that delivers one integer to onErrorCode; the field named position holds the code
 * given to the constructor.
 */
package app.social;

class IntCallbackTask implements Runnable {

	final CommentManager.CommentCallback callback;
	final int position;

	IntCallbackTask(CommentManager.CommentCallback callback, int code) {
		this.callback = callback;
		this.position = code;
	}

	@Override
	public void run() {
		callback.onErrorCode(position);
	}

}
