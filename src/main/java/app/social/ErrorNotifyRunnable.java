/*
 * Carries an error code to a RequestCallback: RequestHelper.notifyError posts it to a main-looper
 * Handler, so onError runs on the main thread with the stored value unchanged.
 */
package app.social;

class ErrorNotifyRunnable implements Runnable {
    final RequestHelper.RequestCallback callback;
    final int errorCode;

    ErrorNotifyRunnable(RequestHelper.RequestCallback callback, int errorCode) {
        this.callback = callback;
        this.errorCode = errorCode;
    }

    @Override
    public void run() {
        callback.onError(errorCode);
    }
}
