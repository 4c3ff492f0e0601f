/*
 * Delivers a paged result, an int and a CharSequence to CommentCallback.onCommentPosted, in that
 * order, when run. The PagedResponse is a raw type, so its element type is not checked here.
 */
package app.social;

import zalnovel.api.dto.PagedResponse;

class ResultNotifyRunnable implements Runnable {
    final PostRepository2.CommentCallback callback;
    final PagedResponse result;
    final int code;
    final CharSequence sequence;

    ResultNotifyRunnable(PostRepository2.CommentCallback callback, PagedResponse result, int code, CharSequence sequence) {
        this.callback = callback;
        this.result = result;
        this.code = code;
        this.sequence = sequence;
    }

    @Override
    public void run() {
        this.callback.onCommentPosted(result, code, sequence);
    }
}
