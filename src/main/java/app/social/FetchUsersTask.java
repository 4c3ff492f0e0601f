/*
 * Runnable that MembershipChecker.loadUsers queues on the checker's executor: it fetches member
 * suggestions with a Jackson converter and posts the items to the owner's main-thread handler in a
 * GroupListDeliverTask. Any failure, including a non-2xx status, posts an EmptyNotifyTask instead.
 */
package app.social;

import android.content.Context;

import app.api.ApiClient;
import app.api.SuggestionApi;
import zalnovel.api.dto.PagedResponse;
import app.util.JsonMapper;

import java.io.IOException;
import java.util.List;

import retrofit2.Response;
import retrofit2.converter.jackson.JacksonConverterFactory;

import zalnovel.model.User;

class FetchUsersTask implements Runnable {
    final MembershipChecker.UserListCallback callback;
    final MembershipChecker owner;
    final Context context;

    FetchUsersTask(MembershipChecker owner, Context context, MembershipChecker.UserListCallback callback) {
        this.owner = owner;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            Response<PagedResponse<User>> response = ApiClient.createService(SuggestionApi.class, this.context, JacksonConverterFactory.create(JsonMapper.getInstance())).getMemberSuggestions().execute();
            if (response == null || !response.isSuccessful()) {
                throw new IOException();
            }
            // A null body throws inside the try, so it is handled the same way as a failed
            // request.
            List items = response.body().getItems();
            this.owner.handler.post(new GroupListDeliverTask(this, items));
        } catch (Exception e) {
            this.owner.handler.post(new EmptyNotifyTask(this));
        }
    }
}
