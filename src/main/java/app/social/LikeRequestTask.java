/*
 * Sends a vote for one poll option and turns the HTTP status into a success flag, which the owning
 * CommentRepository then posts to the main thread.
 */
package app.social;

import android.content.Context;

import com.google.gson.JsonObject;

import app.api.ApiClient;
import app.api.PollApi;
import app.util.Logger;

import java.io.IOException;

import retrofit2.Response;

import zalnovel.model.Poll;
import zalnovel.model.PollOption;

class LikeRequestTask implements Runnable {
    final CommentRepository owner;
    final PollOption like;
    final Context context;
    final Poll target;
    final CommentRepository.LikeResultCallback callback;

    LikeRequestTask(CommentRepository owner, PollOption like, Context context, Poll target, CommentRepository.LikeResultCallback callback) {
        this.owner = owner;
        this.like = like;
        this.context = context;
        this.target = target;
        this.callback = callback;
    }

    public void run() {
        try {
            JsonObject body = new JsonObject();
            // The request body is a JSON object holding the option's remote id under the key
            // option.
            body.addProperty("option", like.getRemoteId());

            PollApi api = ApiClient.createService(PollApi.class, context);
            Response<?> response = api.votePoll(target.getRemoteId(), body).execute();
            int status = response.code();
            // Statuses 409 and 412 count as success along with 200, 201, 202 and 204. For example,
            // 409 gives true and 500 gives false.
            boolean ok = status == 201 || status == 202 || status == 200 || status == 204 || status == 412 || status == 409;
            owner.deliverResult(ok, target, like, callback);
        } catch (IOException e) {
            Logger.logException(e);
            // A network failure still reports false, so the callback is always answered.
            owner.deliverResult(false, target, like, callback);
        }
    }
}
