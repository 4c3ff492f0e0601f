/*
 * Runnable that calls onLikeError on the stored like callback with the stored index, so the error
 * can be delivered later on another thread.
 */
package app.social;

class IndexCallbackTask implements Runnable {
    final CommentManager.LikeCallback callback;
    final int index;

    IndexCallbackTask(CommentManager.LikeCallback callback, int index) {
        this.callback = callback;
        this.index = index;
    }

    @Override
    public void run() {
        callback.onLikeError(index);
    }
}
