/*
 * Runs on a worker thread and fetches group suggestions with a blocking Retrofit call that uses
 * the shared Jackson mapper. It never calls the callback itself. On success it posts the items to
 * the owner's handler wrapped in UserListDeliverTask; on any failure it posts FailureNotifyTask,
 * so the callback runs on the handler's thread.
 */
package app.social;

import android.content.Context;

import app.api.ApiClient;
import app.api.SuggestionApi;
import zalnovel.api.dto.PagedResponse;
import app.util.JsonMapper;

import java.io.IOException;
import java.util.List;

import zalnovel.model.GroupDefault;

class GroupListLoadTask implements Runnable {
    final MembershipChecker owner;
    final Context context;
    final MembershipChecker.GroupListCallback callback;

    GroupListLoadTask(MembershipChecker owner, Context context, MembershipChecker.GroupListCallback callback) {
        this.owner = owner;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            SuggestionApi userApi =
                    ApiClient.createService(
                            SuggestionApi.class, context,
                            retrofit2.converter.jackson.JacksonConverterFactory.create(JsonMapper.getInstance()));

            retrofit2.Response<PagedResponse<GroupDefault>> response =
                    userApi.getGroupSuggestions().execute();
            // A null or non-2xx response is turned into an IOException so that it takes the same
            // failure path as a network error.
            if (response != null && response.isSuccessful()) {
                PagedResponse<GroupDefault> content = response.body();
                // A successful response with a null body fails here with NullPointerException,
                // which the catch below also reports as a failure.
                List<GroupDefault> groups = content.getItems();
                owner.handler.post(new UserListDeliverTask(GroupListLoadTask.this, groups));
            } else {
                throw new IOException();
            }
        } catch (Exception ex) {
            // Catching Exception rather than IOException sends parsing and null-body errors to
            // onFailure too, so exactly one callback method is posted per run.
            owner.handler.post(new FailureNotifyTask(GroupListLoadTask.this));
        }
    }
}
