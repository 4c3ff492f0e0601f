package app.social;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.activeandroid.content.ContentProvider;
import com.google.gson.JsonObject;
import com.google.gson.JsonArray;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import app.api.ApiClient;
import app.api.UserApi;
import zalnovel.api.dto.Membership;
import zalnovel.api.dto.MembershipRequest;
import zalnovel.api.dto.PagedResponse;
import app.sync.UserSync;
import app.util.GsonProvider;
import app.util.JsonMapper;
import app.util.Logger;

import zalnovel.barbosasm.R;
import zalnovel.model.Like;
import zalnovel.model.User;
import zalnovel.model.UserField;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

/**
 * Local and remote access to users, members and group memberships.
 */
public class UserRepository {

    /**
     * Returns the {@link User} flagged as currently logged in, or {@code null}
     * if no such row exists in the local store.
     *
     * @param context Application/Activity context (must not be null).
     * @return The logged in user, or {@code null}.
     */
    @Nullable
    public static User findLoggedInUser(@NonNull Context context) {
        // Stored as the text of the boolean true, so the query matches rows whose column holds
        // that string.
        Uri uri = ContentProvider.createUri(User.class, null);
        ContentResolver resolver = context.getContentResolver();
        // Only the first matching row is read.
        return firstUser(resolver.query(uri, null,
                "logged = ?",
                new String[]{String.valueOf(true)}, null));
    }

    /** The user of the cursor's first row, or null; the cursor is closed. */
    @Nullable
    private static User firstUser(@Nullable Cursor cursor) {
        try (Cursor rows = cursor) {
            if (rows != null && rows.moveToFirst()) {
                User user = new User();
                user.loadFromCursor(rows);
                return user;
            }
        }
        return null;
    }

    /**
     * Interface used to deliver the result of
     * {@link #updateBadge(Context, JsonArray, int, ToastCallback)}.
     */
    public interface ToastCallback {
        void onResult(boolean success);
    }

    /**
     * Interface used to deliver a possibly-null {@link User}
     * back on the main thread.
     */
    public interface UserResultCallback {
        void onResult(@Nullable User user);
    }

    /**
     * Matches by remote id; likes with no user are skipped. Returns null when either argument is
     * null or nothing matches.
     */
    public Like findLikeForUser(User user, List<Like> likes) {
        if (likes != null && user != null) {
            for (Like item : likes) {
                if (item.getUser() != null) {
                    if (item.getUser().getRemoteId() == user.getRemoteId()) {
                        return item;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Fetches the default tag from the server and stores it with key
     * "pref_default_tag" in SharedPreferences, unless one is stored already.
     *
     * Performs a blocking network call.
     *
     * @param context Application or Activity context (must not be null).
     */
    public static void syncDefaultTag(@NonNull Context context) {
        SharedPreferences prefs;
        try {
            prefs = context.getSharedPreferences("prefs_controls", Context.MODE_PRIVATE);
            // -1 means no tag stored yet; any stored value skips the network call.
            long currentTag = prefs.getLong("pref_default_tag", -1);
            if (currentTag == -1) {
                UserApi userApi = ApiClient.createService(UserApi.class, context);
                Call<JsonObject> tagCall = userApi.getFileTags();

                Response<JsonObject> response = tagCall.execute();
                if (response.isSuccessful()) {
                    JsonObject results = response.body();
                    // A response without "id" leaves the preference unset, so the next call
                    // retries.
                    if (results.has("id")) {
                        long defaultTag = results.get("id").getAsLong();
                        prefs.edit()
                                .putLong("pref_default_tag", defaultTag)
                                .apply();
                    }
                }

            }
        } catch (IOException e1) {
            Logger.logException(e1);

        }
    }

    /**
     * Finds a user by remote ID in local database.
     *
     * @param context Context.
     * @param userId Remote user ID.
     * @return User object or null.
     */
    public static User findUserByRemoteId(@NonNull Context context, int userId) {
        // Reads only the first row with that remote id.
        Uri uri = ContentProvider.createUri(User.class, null);
        ContentResolver resolver = context.getContentResolver();
        return firstUser(resolver.query(uri, null,
                "remoteId = ?",
                new String[]{String.valueOf(userId)}, null));
    }

    /**
     * Interface used to deliver the photo update result.
     */
    public interface LoadCallback {
        void onResult(boolean success);

    }

    /**
     * Loads the current user, as {@link #fetchUser} with member ID 0.
     *
     * On success, the {@link UserLoadCallback} receives the user.
     *
     * @param context Application or Activity context (must not be null)
     * @param silent Flag passed on to the HTTP client
     * @param callback Callback to receive the user or error
     */
    public static void loadUserSilently(@NonNull Context context, boolean silent,
                                        @NonNull final UserLoadCallback callback) {
        fetchUser(context, silent, 0, callback);
    }

    /**
     * Fetches user data from remote server and saves to local database.
     *
     * @param context Context.
     * @param silent Flag passed on to the HTTP client.
     * @param memberId Member ID (0 for current user).
     * @param callback Callback with result.
     */
    public static void fetchUser(@NonNull Context context, boolean silent, int memberId,
                                 @NonNull final UserLoadCallback callback) {
        Executor executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            try {
                Call<ResponseBody> call = null;
                // A positive id fetches that member; zero or negative loads the current user
                // through its own Retrofit client.
                if (memberId > 0) {
                    UserApi userApi = ApiClient.createService(UserApi.class, context);
                    call = userApi.getUser(memberId);
                } else {
                    Retrofit.Builder builder = new Retrofit.Builder();
                    builder.baseUrl("https://api.example/v3/");
                    builder.addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create(GsonProvider.getGson()));
                    // The silent flag and the header interceptor apply only to this client.
                    OkHttpClient client = ApiClient.getClient(context, silent,
                            new ApiClient.HeaderInterceptor(context));
                    builder.client(client);
                    Retrofit retrofit = builder.build();
                    UserApi userApi = retrofit.create(UserApi.class);
                    call = userApi.getCurrentUser();
                }
                Response<ResponseBody> response = call.execute();
                // A non-success status is reported as an error with its HTTP code.
                if (response.isSuccessful()) {
                    // The body is saved locally before delivery; a null result from saving is
                    // reported as error -1.
                    User user = UserSync.saveUser(response.body().byteStream(), context, JsonMapper.getInstance());
                    if (user != null) {
                        deliverUser(user, callback);
                    } else {
                        deliverError(-1, null, callback);
                    }
                } else {
                    deliverError(response.code(), response.message(), callback);
                }
            } catch (IOException e1) {
                Logger.logException(e1);
                deliverError(-1, null, callback);
            }
        });
    }

    /**
     * Updates member photo on remote server.
     *
     * @param context Context.
     * @param photoId Photo ID.
     * @param memberId Member ID.
     * @param callback Callback with result.
     */
    public static void updateMemberPhoto(@NonNull Context context, @NonNull long photoId, int memberId,
                                         @NonNull final LoadCallback callback) {
        Executor executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            // Prepare JSON body
            JsonObject jsonBody = new JsonObject();
            JsonObject jsonPhoto = new JsonObject();

            jsonPhoto.addProperty("id", photoId);
            jsonBody.add("photo", jsonPhoto);

            // Stays false when the call throws, so the callback gets false.
            boolean success = false;
            try {
                UserApi userApi = ApiClient.createService(UserApi.class, context);
                Call<?> call = userApi.updateMemberProfile(memberId, jsonBody);
                Response<?> response = call.execute();
                // The result is delivered on the main thread whether or not the call succeeded.
                success = response.isSuccessful();
                deliverLoadResult(success, callback);
            } catch (IOException e1) {
                Logger.logException(e1);
                deliverLoadResult(success, callback);
            }
        });
    }

    /**
     * Delivers user to callback on main thread.
     *
     * @param user The loaded user.
     * @param callback Callback to receive user.
     */
    private static void deliverUser(@NonNull User user, @NonNull final UserLoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onUser(user));

    }

    /**
     * Fetches group memberships from remote server.
     *
     * @param context Context.
     * @param groupId Group ID to filter.
     * @param offset Starting offset.
     * @param search Search query.
     * @return List of memberships, or null if failed.
     */
    @Nullable
    public static List<Membership> findMemberships(@NonNull Context context, int groupId,
                                                   int offset, @NonNull String search) {
        // Blocking call. Returns null on any failure, including a non-success status.
        try {
            Call<PagedResponse<Membership>> call = ApiClient.createService(UserApi.class, context,
                    JacksonConverterFactory.create(JsonMapper.getInstance())).getGroupContent(groupId, search, offset);
            Response<PagedResponse<Membership>> response = call.execute();
            if (response != null && response.isSuccessful()) {
                return response.body().getItems();
            } else {
                throw new IOException();
            }
        } catch (IOException e1) {
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Interface used to deliver membership update result.
     */
    public interface FollowCallback {
        void onResult(boolean success, @NonNull Membership membership);

    }

    /**
     * Toggles admin status for a group membership.
     *
     * @param context Context.
     * @param membership The membership to modify.
     * @param callback Callback with result.
     */
    public static void toggleGroupAdmin(@NonNull Context context, @NonNull Membership membership,
                                        @NonNull final FollowCallback callback) {
        Executor executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            try {
                Call<ResponseBody> call;
                // The request is chosen from the current admin flag before it is flipped.
                if (!membership.isMemberAdmin()) {
                    call = ApiClient.createService(UserApi.class, context,
                            JacksonConverterFactory.create(JsonMapper.getInstance()))
                                    .addGroupAdministrator(membership.getGroup().getGroupId(),
                                            new MembershipRequest(membership));
                } else {
                    call = ApiClient.createService(UserApi.class, context,
                            JacksonConverterFactory.create(JsonMapper.getInstance()))
                            .removeGroupAdministrator(membership.getGroup().getGroupId(),
                                    membership.getUser().getRemoteId());
                }
                // Toggle locally
                membership.setMemberAdmin(!membership.isMemberAdmin());

                Response<ResponseBody> response = call.execute();

                new Handler(Looper.getMainLooper())
                        .post(() -> callback.onResult(response != null && response.isSuccessful(), membership));
            } catch (Exception e) {
                new Handler(Looper.getMainLooper()).post(() -> callback.onResult(false, membership));
            }
        });
    }

    /**
     * Delivers error to callback on main thread.
     *
     * @param errorCode Error code.
     * @param errorMessage Error message.
     * @param callback Callback to receive error.
     */
    private static void deliverError(int errorCode, @Nullable String errorMessage,
                                     @NonNull final UserLoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onError(errorCode, errorMessage));

    }

    /**
     * Interface used to deliver user load result.
     */
    public interface UserLoadCallback {
        void onUser(@NonNull User user);

        void onError(int errorCode, @Nullable String errorMessage);

    }

    /**
     * Loads group members.
     *
     * @param context Context.
     * @param groupId Group ID.
     * @param callback Callback with result.
     */
    public static void loadMembers(@NonNull Context context, int groupId,
                                   @NonNull final MembersCallback callback) {
        Executor executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            try {
                Call<PagedResponse<User>> call = ApiClient.createService(UserApi.class, context,
                        JacksonConverterFactory.create(JsonMapper.getInstance())).getMembers(groupId);
                Response<PagedResponse<User>> response = call.execute();

                // On success returns early; every other outcome falls through to onError with the
                // same group id.
                if (response != null && response.isSuccessful()) {
                    new Handler(Looper.getMainLooper())
                            .post(() -> callback.onSuccess(response.body().getItems(), groupId));
                    return;
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
            new Handler(Looper.getMainLooper()).post(() -> callback.onError(groupId));
        });
    }

    /**
     * Delivers load result to callback on main thread.
     *
     * @param success Whether load was successful.
     * @param callback Callback to receive result.
     */
    private static void deliverLoadResult(boolean success, @NonNull final LoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(success));
    }

    /**
     * Interface used to deliver members load result.
     */
    public interface MembersCallback {
        void onSuccess(@NonNull List<User> members, int groupId);

        void onError(int groupId);

    }

    /**
     * Loads user field answers.
     *
     * @param context Context.
     * @param memberId Member ID.
     * @param callback Callback with result.
     */
    public static void loadUserFields(@NonNull Context context, int memberId,
                                      @NonNull final AnswersCallback callback) {
        Executor executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            try {
                Call<List<UserField.Answer>> call = ApiClient.createService(UserApi.class, context,
                        JacksonConverterFactory.create(JsonMapper.getInstance())).getUserFields(memberId);
                Response<List<UserField.Answer>> response = call.execute();

                if (response != null && response.isSuccessful()) {
                    deliverAnswers(response.body(), callback);
                    return;
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
            // null tells the callback the load failed.
            deliverAnswers(null, callback);
        });
    }

    /**
     * Delivers answers to callback on main thread.
     *
     * @param answers The answers list.
     * @param callback Callback to receive answers.
     */
    private static void deliverAnswers(@Nullable List<UserField.Answer> answers,
                                       @NonNull final AnswersCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onAnswers(answers));
    }

    /**
     * Interface used to deliver answers load result.
     */
    public interface AnswersCallback {
        void onAnswers(@Nullable List<UserField.Answer> answers);

    }

    /**
     * Loads a member from remote server.
     *
     * @param context Context.
     * @param memberId Member ID.
     * @param callback Callback with result.
     */
    public static void loadMember(@NonNull Context context, int memberId,
                                  @NonNull final UserResultCallback callback) {
        Executor executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            try {
                Call<User> call = ApiClient.createService(UserApi.class, context,
                        JacksonConverterFactory.create(JsonMapper.getInstance())).getMember(memberId);
                Response<User> response = call.execute();

                if (response != null && response.isSuccessful()) {
                    deliverUserResult(response.body(), callback);
                    return;
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
            // A failed load delivers null, just like a missing member.
            deliverUserResult(null, callback);
        });
    }

    /**
     * Delivers user result to callback on main thread.
     *
     * @param user The user (may be null).
     * @param callback Callback to receive user.
     */
    private static void deliverUserResult(@Nullable User user,
                                          @NonNull final UserResultCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(user));
    }

    /**
     * Sends the badge body for the given profile in a background thread and
     * reports the outcome to the callback on that thread.
     *
     * @param context Context.
     * @param body Request body.
     * @param remoteId Remote profile ID.
     * @param callback Callback with result.
     */
    public static void updateBadge(@NonNull Context context, @NonNull JsonArray body, int remoteId,
                                   @NonNull final ToastCallback callback) {
        // Unlike the other methods, the callback runs on the worker thread, not the main thread.
        Executor executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            try {
                // Prepares a looper on the worker thread before Toast is used.
                Looper.prepare();
                UserApi userApi = ApiClient.createService(UserApi.class, context);

                Call<ResponseBody> call = userApi.updateProfileBadge(remoteId, body);
                Response<ResponseBody> response = call.execute();
                if (response != null && response.isSuccessful()) {
                    // Only a successful response is checked here; the toast is built but never
                    // shown.
                    if (response.code() == 406) {
                        Toast.makeText(context,
                                R.string.servidor_error, Toast.LENGTH_LONG);
                    }
                    // The looper is quit only on the success path.
                    Looper looper = Looper.myLooper();
                    if (looper != null) {
                        looper.quit();
                    }
                    callback.onResult(true);
                } else {
                    throw new IOException();
                }
            } catch (Exception e) {
                callback.onResult(false);
            }
        });
    }
}
