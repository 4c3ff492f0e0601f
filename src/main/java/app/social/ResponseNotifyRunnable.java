/*
 * Delivers a page of Post2 results and its request id to RequestCallback.onSuccess;
 * RequestHelper.notifySuccess posts this on the main looper, so the callback runs on the main
 * thread.
 */
package app.social;

import zalnovel.api.dto.PagedResponse;
import zalnovel.api.dto.Post2;

class ResponseNotifyRunnable implements Runnable {
    final RequestHelper.RequestCallback callback;
    final int requestId;
    final PagedResponse<Post2> response;

    ResponseNotifyRunnable(RequestHelper.RequestCallback callback, int requestId, PagedResponse<Post2> response) {
        this.callback = callback;
        this.requestId = requestId;
        this.response = response;
    }

    @Override
    public void run() {
        callback.onSuccess(requestId, response);
    }
}
