/*
 * Runnable that passes the stored comment and like to the callback's onLiked when run, so the call
 * can be queued and executed later on another thread.
 */
package app.social;

import zalnovel.model.Comment;
import zalnovel.model.Like;

class DispatchLikeTask implements Runnable {
    final CommentManager.LikeCallback callback;
    final Comment comment;
    final Like like;

    DispatchLikeTask(CommentManager.LikeCallback callback, Comment comment, Like like) {
        this.callback = callback;
        this.comment = comment;
        this.like = like;
    }

    @Override
    public void run() {
        callback.onLiked(comment, like);
    }
}
