/*
 * Runnable posted on the manager's main-looper handler. It casts the response body to a
 * PagedResponse and passes its items, with the task's category, to onLoaded.
 */
package app.social;

import zalnovel.api.dto.PagedResponse;

import retrofit2.Response;

class ResponseDelivery implements Runnable {
    final MarkNotificationsTask task;
    final Response response;

    ResponseDelivery(MarkNotificationsTask task, Response response) {
        this.task = task;
        this.response = response;
    }

    @Override
    public void run() {
        task.callback.onLoaded(((PagedResponse) response.body()).getItems(), task.category);
    }
}
