/*
 * Runnable that calls onDone on the reply callback it holds, so completion can be queued and run
 * later.
 */
package app.social;

class CompleteTask implements Runnable {
    final CommentManager.ReplyCallback callback;

    CompleteTask(CommentManager.ReplyCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.onDone();
    }
}
