/*
 * Passes a loaded poll list to the callback on the thread that runs it. The int stored as post
 * reaches onListLoaded as its page argument.
 */
package app.social;

import java.util.List;

class ListResultRunnable implements Runnable {
    final CommentRepository owner;
    final CommentRepository.ListCallback callback;
    final List list;
    final int post;

    ListResultRunnable(CommentRepository owner, CommentRepository.ListCallback callback, List list, int post) {
        this.owner = owner;
        this.callback = callback;
        this.list = list;
        this.post = post;
    }

    public void run() {
        callback.onListLoaded(list, post);
    }
}
