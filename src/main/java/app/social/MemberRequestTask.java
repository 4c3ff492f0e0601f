/*
 * Sends a follow or unfollow request for one user on a worker thread. refresh true posts the user
 * id in a JSON body to followUser, and false calls unfollowUser with the id. A 2xx reply, or 406
 * or 412, posts the user result through UserRequests with the refresh flag, so the callback gets
 * onSuccess after a follow and onRemoved after an unfollow. Other statuses post that code to
 * onError, and an IOException posts -1.
 */
package app.social;

import android.content.Context;

import com.google.gson.JsonObject;

import okhttp3.ResponseBody;

import app.api.ApiClient;
import app.api.FollowApi;
import app.util.Logger;

import java.io.IOException;

import zalnovel.model.User;

class MemberRequestTask implements Runnable {
    final User user;
    final boolean refresh;
    final Context context;
    final UserRequests.Callback callback;

    MemberRequestTask(User user, boolean refresh, Context context, UserRequests.Callback callback) {
        this.user = user;
        this.refresh = refresh;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void run() {
        JsonObject body = new JsonObject();
        body.addProperty("userId", user.getRemoteId());
        try {
            retrofit2.Response<ResponseBody> response;
            if (refresh) {
                FollowApi followApi = ApiClient.createService(FollowApi.class, context);
                response = followApi.followUser(body).execute();
            } else {
                FollowApi followApi = ApiClient.createService(FollowApi.class, context);
                response = followApi.unfollowUser(user.getRemoteId()).execute();
            }
            if (response.isSuccessful()) {
                UserRequests.postUserResult(user, callback, refresh);
            } else {
                int code = response.code();
                // 406 and 412 are handled like success, so the caller sees the same result as a
                // 2xx reply.
                if (code == 406 || code == 412) {
                    UserRequests.postUserResult(user, callback, refresh);
                } else {
                    UserRequests.postErrorCode(code, callback);
                }
            }
        } catch (IOException ex) {
            Logger.logException(ex);
            UserRequests.postErrorCode(-1, callback);
        }
    }
}
