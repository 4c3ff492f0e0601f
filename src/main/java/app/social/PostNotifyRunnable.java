/*
 * Delivers a fetched Post to a PostFetchListener's onPostFetched, on whichever thread runs this.
 */
package app.social;

import zalnovel.model.Post;

class PostNotifyRunnable implements Runnable {
    final PostRepository2.PostFetchListener callback;
    final Post post;

    PostNotifyRunnable(PostRepository2.PostFetchListener callback, Post post) {
        this.callback = callback;
        this.post = post;
    }

    @Override
    public void run() {
        this.callback.onPostFetched(post);
    }
}
