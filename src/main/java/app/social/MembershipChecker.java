/*
 * Runs membership checks and suggestion loads on one background thread per instance, through small
 * Runnable classes that receive this object as owner. Each task makes its blocking network call on
 * the executor and then posts a notifier Runnable to the package-visible handler, so every
 * callback fires on the main thread. The user and group checks both go through isMember and differ
 * only in the resource name and id they pass.
 */
package app.social;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import okhttp3.ResponseBody;

import app.api.ApiClient;
import app.api.SuggestionApi;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import retrofit2.Response;

import zalnovel.model.GroupDefault;
import zalnovel.model.User;

/**
 * Membership checks and suggestion lists.
 */
public class MembershipChecker {

    public interface UserCheckCallback {
        void onChecked(@NonNull User user, boolean isMember);
    }

    public interface GroupCheckCallback {
        void onChecked(@NonNull GroupDefault group, boolean isMember);
    }

    public interface UserListCallback {
        void onLoaded(@NonNull List<User> users);

        void onFailure();
    }

    public interface GroupListCallback {
        void onLoaded(@NonNull List<GroupDefault> groups);

        void onFailure();
    }

    /**
     * Package-private so the task classes can post their results; bound to the main looper.
     */
    final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single thread makes the loads and checks of one instance run strictly in submission order.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public void loadGroups(@NonNull Context context, @NonNull GroupListCallback callback) {
        executor.execute(new GroupListLoadTask(this, context, callback));
    }

    public void loadUsers(@NonNull Context context, @NonNull UserListCallback callback) {
        executor.execute(new FetchUsersTask(this, context, callback));
    }

    public void checkUserMembership(@NonNull Context context, @NonNull User user,
                                  @NonNull UserCheckCallback callback) {
        executor.execute(new MemberCheckTask(this, context, user, callback));
    }

    public void checkGroupMembership(@NonNull Context context, @NonNull GroupDefault group,
                                   @NonNull GroupCheckCallback callback) {
        executor.execute(new GroupCheckTask(this, context, group, callback));
    }

    // Returns true only when the server accepts the request.
    @WorkerThread
    boolean isMember(@NonNull Context context, @NonNull String resource, int remoteId) {
        try {
            Response<ResponseBody> response = ApiClient.createService(SuggestionApi.class, context)
                    .deleteSuggestion(resource, remoteId).execute();
            if (response == null || !response.isSuccessful()) {
                throw new IOException();
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
