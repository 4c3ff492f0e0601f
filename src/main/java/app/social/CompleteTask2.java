/*
 * A Runnable whose run method only signals onEmpty to the list callback, so an empty result can be
 * posted to another thread.
 */
package app.social;

class CompleteTask2 implements Runnable {

	final CommentRepository loader;
	final CommentRepository.ListCallback callback;

	CompleteTask2(CommentRepository loader, CommentRepository.ListCallback callback) {
		this.loader = loader;
		this.callback = callback;
	}

	@Override
	public void run() {
		callback.onEmpty();
	}

}
