/*
 * A Runnable that, when run, reports a failed comment operation by calling the stored callback's
 * onCommentFailed with no data.
 */
package app.social;

class ClearNotifyRunnable implements Runnable {
    final PostRepository2.CommentCallback callback;

    ClearNotifyRunnable(PostRepository2.CommentCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.onCommentFailed();
    }
}
