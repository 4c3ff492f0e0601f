/*
 * Carries a boolean outcome to a BooleanResultCallback as a Runnable, so that
 * RequestHelper2.notifyResult can post it to the main thread.
 */
package app.social;

class BooleanCallbackTask implements Runnable {
    final RequestHelper2.BooleanResultCallback callback;
    final boolean success;

    BooleanCallbackTask(RequestHelper2.BooleanResultCallback callback, boolean success) {
        this.callback = callback;
        this.success = success;
    }

    @Override
    public void run() {
        callback.onResult(success);
    }
}
