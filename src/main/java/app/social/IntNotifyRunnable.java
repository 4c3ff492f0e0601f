/*
 * Delivers one int value to a PostFetchListener's onFailure when run, without inspecting it.
 */
package app.social;

class IntNotifyRunnable implements Runnable {
    final PostRepository2.PostFetchListener callback;
    final int value;

    IntNotifyRunnable(PostRepository2.PostFetchListener callback, int value) {
        this.callback = callback;
        this.value = value;
    }

    @Override
    public void run() {
        callback.onFailure(value);
    }
}
