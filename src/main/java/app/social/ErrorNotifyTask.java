/*
 * Runnable that passes a stored error code to a UserRequests callback's onError; UserRequests
 * posts it to the main looper.
 */
package app.social;

class ErrorNotifyTask implements Runnable {
    final UserRequests.Callback callback;
    final int code;

    ErrorNotifyTask(UserRequests.Callback callback, int code) {
        this.callback = callback;
        this.code = code;
    }

    @Override
    public void run() {
        callback.onError(code);
    }
}
