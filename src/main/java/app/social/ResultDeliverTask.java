/*
 * Runs on the handler that DetailFetchTask posts to. It casts the raw Response body to
 * Notification and passes it to that task's callback.
 */
package app.social;

import retrofit2.Response;

/**
 * Delivers the fetched notification to the host's callback.
 */
class ResultDeliverTask implements Runnable {

    final Response response;

    final DetailFetchTask host;

    ResultDeliverTask(DetailFetchTask host, Response response) {
        this.host = host;
        this.response = response;
    }

    @Override
    public void run() {
        host.callback.onNotification((zalnovel.model.Notification) response.body());
    }
}
