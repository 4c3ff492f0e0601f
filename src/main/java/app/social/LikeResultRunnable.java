/*
 * Carries a vote outcome onto the main thread and passes the flag, the poll and the option
 * unchanged to the callback.
 */
package app.social;

import zalnovel.model.Poll;
import zalnovel.model.PollOption;

class LikeResultRunnable implements Runnable {
    final CommentRepository owner;
    final CommentRepository.LikeResultCallback callback;
    final boolean liked;
    final Poll target;
    final PollOption like;

    LikeResultRunnable(CommentRepository owner, CommentRepository.LikeResultCallback callback, boolean liked, Poll target, PollOption like) {
        this.owner = owner;
        this.callback = callback;
        this.liked = liked;
        this.target = target;
        this.like = like;
    }

    public void run() {
        callback.onLikeResult(liked, target, like);
    }
}
