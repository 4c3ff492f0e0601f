/*
 * Connects the remote group API, called through blocking Retrofit calls made by ApiClient
 * services, with a local ActiveAndroid table of GroupDefault rows keyed by the remote groupId. The
 * @WorkerThread helpers block and return plain values, using null, false or an empty list when a
 * request fails. Most async wrappers start a new single-thread executor, call one of those helpers
 * or a local query, and post the result to a main-looper Handler, so callbacks run on the UI
 * thread. Saving a group with a local photo chains FileUploader, then PhotoUploadCallback, then
 * syncGroup, which stores the server's copy locally.
 */
package app.social;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.activeandroid.query.From;
import com.activeandroid.query.Select;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import okhttp3.ResponseBody;

import app.api.ApiClient;
import app.api.GroupApi;
import zalnovel.api.dto.GroupRequest;
import app.sync.GroupSync;
import app.util.FileExtensionUtils;
import app.util.JsonMapper;
import app.util.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import retrofit2.converter.jackson.JacksonConverterFactory;

import zalnovel.barbosasm.R;
import zalnovel.model.GroupDefault;
import zalnovel.model.InvitationStatus;
import zalnovel.model.ItemList;
import zalnovel.model.User;
import zalnovel.model.result.Outcome;
import zalnovel.model.result.TextOutcome;
import zalnovel.model.result.ValueOutcome;

/**
 * Repository class for managing group data operations
 * Provides clean abstraction for group-related database operations
 */
public class GroupRepository {

    // Callback interfaces for async operations
    public interface GroupCallback {
        /**
         * Receives the group returned by the server, after it has been stored locally.
         */
        void onGroup(@NonNull GroupDefault group);
        /**
         * True when the request threw an IOException in syncGroup. False for a non-2xx reply, a
         * missing local photo file or a failed photo upload.
         */
        void onError(boolean isNetworkError);
    }

    public interface LocalGroupCallback {
        void onGroup(@NonNull GroupDefault group);
        /**
         * Receives the HTTP status from fetchGroupAsync, -1 when the request threw, or 0 from
         * loadLocalGroupAsync when no local row exists.
         */
        void onError(int errorCode);
    }

    public interface StatusCallback {
        /**
         * Null whenever fetchMemberStatus could not settle on a status.
         */
        void onStatus(@Nullable String status);
    }

    public interface ResultCallback {
        void onSuccess();
        void onFailure();
    }

    public interface GroupsCallback {
        void onGroups(@NonNull List<GroupDefault> groups);
    }

    public interface JoinCallback {
        /**
         * The success flag comes from isMemberActive.
         */
        void onJoined(@NonNull GroupDefault group, @NonNull User user, boolean success);
    }

    public interface MembershipCallback {
        /**
         * The active flag is the result of the remove-member request made by isRequestSuccessful,
         * not a separate membership lookup.
         */
        void onChecked(@NonNull GroupDefault group, @NonNull User user, boolean active);
    }

    public interface BooleanCallback {
        void onResult(boolean success);
    }

    public interface PhotoCallback {
        /**
         * Receives the raw body stream of the getUserGroups response; it is posted to the main
         * thread and left open for the callback to read.
         */
        void onStream(@NonNull InputStream stream);
        /**
         * Called after a non-2xx reply or any exception in downloadAsync.
         */
        void onEmpty();
    }

    /**
     * Find a group in the local database by remote group ID
     */
    @Nullable
    public static GroupDefault findLocalGroup(int groupId) {
        // Matches on the remote groupId column, not on the local row id. executeSingle yields the
        // first match, or null when there is none.
        return new Select()
                .from(GroupDefault.class)
                .where("groupId = ?", groupId)
                .executeSingle();
    }

    /**
     * Fetch group from remote API and update the local copy
     */
    @AnyThread
    public static void fetchGroupAsync(@NonNull final Context context, final int groupId, @NonNull final LocalGroupCallback callback) {
        // The blocking Retrofit call and the database writes run on this executor's thread; only
        // the callback is moved to the main thread.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            GroupApi api =
                    ApiClient.createService(
                            GroupApi.class, context,
                            JacksonConverterFactory.create(JsonMapper.getInstance()));
            retrofit2.Call<GroupDefault> call = api.getGroup(groupId);
            try {
                retrofit2.Response<GroupDefault> response = call.execute();
                int code = response.code();
                // Only 200 counts as success here. Other 2xx codes fall to the final branch and
                // are served from the local copy.
                if (code == 200) {
                    GroupDefault group = response.body();

                    GroupDefault model = findLocalGroup(groupId);
                    if (model != null) {
                        // Copies the existing local row's id onto the fetched group, so the save
                        // below is tied to the row already stored for this groupId.
                        group.setInternalId(model.getId());
                    }
                    group.save();

                    new Handler(Looper.getMainLooper()).post(() -> callback.onGroup(group));
                } else if (code == 404) {
                    GroupDefault model = findLocalGroup(groupId);
                    if (model != null) {
                        model.delete();
                    }

                    new Handler(Looper.getMainLooper()).post(() -> callback.onError(code));
                } else {
                    GroupDefault group = findLocalGroup(groupId);
                    if (group == null) {
                        new Handler(Looper.getMainLooper()).post(() -> callback.onError(code));
                    } else {
                        new Handler(Looper.getMainLooper()).post(() -> callback.onGroup(group));
                    }
                }
            } catch (IOException ex) {
                // -1 marks a network failure, which keeps it apart from real HTTP status codes.
                new Handler(Looper.getMainLooper()).post(() -> callback.onError(-1));
            }
        });
    }

    /**
     * Load group from the local database
     */
    public static void loadLocalGroupAsync(final int groupId, @NonNull final LocalGroupCallback callback) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            GroupDefault group = findLocalGroup(groupId);
            if (group == null) {
                // 0 is the not-found signal here, because no request was made.
                new Handler(Looper.getMainLooper()).post(() -> callback.onError(0));
            } else {
                new Handler(Looper.getMainLooper()).post(() -> callback.onGroup(group));
            }
        });
    }

    /**
     * Remove the user from the group; 403 and 404 also count as done
     */
    @WorkerThread
    public static boolean isRequestSuccessful(@NonNull Context context, int groupId, int userId) {
        try {
            GroupApi api = ApiClient.createService(GroupApi.class, context);
            retrofit2.Call<ResponseBody> call = api.removeGroupMember(groupId, userId);
            retrofit2.Response<ResponseBody> response = call.execute();
            int code = response.code();

            // 200, 202 and 204 are successes. 403 and 404 are also counted as done. Any other
            // status, for example 500, returns false, and an IOException is logged and also yields
            // false.
            return code == 200
                    || code == 204
                    || code == 202
                    || code == 403
                    || code == 404;

        } catch (IOException ex) {
            Logger.logException(ex);
        }
        return false;
    }

    /**
     * Add the user to the group and return the resulting member status
     */
    @WorkerThread
    @Nullable
    public static String fetchMemberStatus(@NonNull Context context, int groupId, int userId) {
        try {
            JsonObject payload = new JsonObject();
            payload.addProperty("userId", userId);
            GroupApi api = ApiClient.createService(GroupApi.class, context);
            retrofit2.Call<JsonObject> call = api.addGroupMember(groupId, payload);
            retrofit2.Response<JsonObject> response = call.execute();
            if (response.isSuccessful()) {
                JsonObject result = response.body();
                // A body without memberStatus, or with a status that InvitationStatus does not
                // recognise, yields null rather than an unchecked string.
                if (!result.has("memberStatus")) return null;
                String status = result.get("memberStatus").getAsString();
                if (!InvitationStatus.isKnownStatus(status)) return null;
                return status;
            } else if (response.code() == 409) {
                return "STATUS_RESOURCE_PENDING";
            }
        } catch (IOException ex) {
            Logger.logException(ex);
        }
        return null;
    }

    /**
     * Fetch member status asynchronously
     */
    public static void fetchMemberStatusAsync(@NonNull final Context context, final int groupId, final int userId, @NonNull final StatusCallback callback) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            String status = fetchMemberStatus(context, groupId, userId);
            new Handler(Looper.getMainLooper()).post(() -> callback.onStatus(status));
        });
    }

    /**
     * Send join request to group
     */
    @WorkerThread
    public static boolean isMemberActive(@NonNull Context context, @NonNull GroupDefault group, @NonNull User user) {
        try {
            // The caller's group object is changed to STATUS_ACTIVE before the request is sent,
            // and it keeps that value even when the call fails.
            group.setMemberStatus("STATUS_ACTIVE");
            JsonObject payload = new JsonObject();
            ObjectMapper mapper = JsonMapper.getInstance();
            // Group and user are each serialized by Jackson into a JSON string and added as string
            // properties, not as nested objects.
            payload.addProperty("group", mapper.writeValueAsString(group));
            payload.addProperty("user", mapper.writeValueAsString(user));
            GroupApi api = ApiClient.createService(GroupApi.class, context);
            retrofit2.Call<JsonObject> call = api.updateGroupMember(group.getGroupId(), user.getRemoteId(), payload);
            retrofit2.Response<JsonObject> response = call.execute();
            if (response.isSuccessful()) {
                JsonObject result = response.body();
                // A 2xx reply without memberStatus falls through to false, and any memberStatus
                // other than STATUS_ACTIVE also gives false.
                if (result.has("memberStatus")) {
                    return "STATUS_ACTIVE".equals(result.get("memberStatus").getAsString());
                }
            } else {
                int code = response.code();
                // 409 and 404 count as success. Every other error status, for example 500, returns
                // false.
                return code == 409 ||
                        code == 404;
            }
        } catch (IOException ex) {
            Logger.logException(ex);
        }
        return false;
    }

    /**
     * Uses the same lookup as findLocalGroup to attach the local row id, so storing a server copy
     * is tied to the existing row for that groupId.
     */
    private static void saveGroup(GroupDefault blank) {
        GroupDefault model =
                new Select()
                        .from(GroupDefault.class)
                        .where("groupId = ?", blank.getGroupId())
                        .executeSingle();
        if (model != null) {
            blank.setInternalId(model.getId());
        }
        blank.save();
    }

    /**
     * Send join request to group asynchronously
     */
    public static void joinGroupAsync(@NonNull final Context context, @NonNull final GroupDefault group, @NonNull final User user, @NonNull final JoinCallback callback) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            // Calls isMemberActive, which also sets the passed group's memberStatus to
            // STATUS_ACTIVE before the result is posted.
            boolean status = isMemberActive(context, group, user);
            new Handler(Looper.getMainLooper()).post(() -> callback.onJoined(group, user, status));
        });
    }

    /**
     * Sends the remove-member request through isRequestSuccessful with the group's remote id and
     * the user's remote id, and reports that outcome as the active flag.
     */
    public static void checkMembershipAsync(@NonNull final Context context, @NonNull final GroupDefault group, @NonNull final User user, @NonNull final MembershipCallback callback) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            boolean status = isRequestSuccessful(context, group.getGroupId(), user.getRemoteId());
            new Handler(Looper.getMainLooper()).post(() -> callback.onChecked(group, user, status));
        });
    }

    /**
     * Fetch group members from remote API
     */
    @NonNull
    @WorkerThread
    public static List<User> fetchMembers(@NonNull Context context, int groupId, int pageIndex) {
        // Reads one page of the group's requests endpoint and returns an empty, mutable list on a
        // non-2xx reply or an IOException.
        try {
            GroupApi api = ApiClient.createService(GroupApi.class, context);
            retrofit2.Call<JsonObject> call = api.getGroupRequests(groupId, pageIndex);
            retrofit2.Response<JsonObject> response = call.execute();
            if (response.isSuccessful()) {
                JsonObject result = response.body();
                // An IOException from parseUsers, raised by Jackson while reading a user, is
                // caught below, so the whole page becomes an empty list.
                return parseUsers(result);
            }
        } catch (IOException ex) {
            Logger.logException(ex);
        }
        return new ArrayList<>(0);
    }

    @NonNull
    private static List<User> parseUsers(JsonObject result) throws IOException {
        // The loop reads no more than "count" items and stops at the end of the items array.
        int sizeResult = result.get("count").getAsInt();
        if (sizeResult > 0) {
            JsonArray items = result.get("items").getAsJsonArray();
            List<User> users = new ArrayList<>(sizeResult);
            // For example, count 5 with 3 items gives 3 users, and count 0 or below returns an
            // empty list without reading items.
            for (int i = 0; i < sizeResult && i < items.size(); i++) {
                JsonElement element = items.get(i);
                // The inner user object is turned back into text and read by the shared Jackson
                // mapper, so User is mapped the same way as other API models.
                JsonObject user = element.getAsJsonObject().get("user").getAsJsonObject();
                users.add(JsonMapper.getInstance().readValue(user.toString(), User.class));
            }
            return users;
        }
        return new ArrayList<>(0);
    }

    /**
     * Create or update group on remote server and store the result locally
     */
    @AnyThread
    static void syncGroup(@NonNull final Context context, @NonNull final GroupDefault group, @NonNull final GroupCallback callback) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            try {
                GroupApi api;
                retrofit2.Call<GroupDefault> call;
                // A positive groupId means the group already exists on the server and is updated.
                // Zero or a negative id creates it.
                if (group.getGroupId() > 0) {
                    api = ApiClient.createService(GroupApi.class, context, JacksonConverterFactory.create(JsonMapper.getInstance()));
                    call = api.updateGroup(group.getGroupId(), new GroupRequest(group));
                } else {
                    api = ApiClient.createService(GroupApi.class, context, JacksonConverterFactory.create(JsonMapper.getInstance()));
                    call = api.createGroup(new GroupRequest(group));
                }
                retrofit2.Response<GroupDefault> response = call.execute();
                if (response.isSuccessful()) {
                    final GroupDefault created = response.body();
                    // The server's copy, not the passed group, is stored and handed to the
                    // callback. It gets the local row id attached by saveGroup.
                    saveGroup(created);

                    new Handler(Looper.getMainLooper()).post(() -> callback.onGroup(created));
                } else {
                    // An HTTP failure is reported as a non-network error; only the IOException
                    // path below passes true.
                    new Handler(Looper.getMainLooper()).post(() -> callback.onError(false));
                }
            } catch (IOException ex) {
                new Handler(Looper.getMainLooper()).post(() -> callback.onError(true));
            }
        });
    }

    /**
     * Upload group photo if it is a local file, then sync
     */
    public static void saveGroupAsync(@NonNull final Context context, @NonNull final GroupDefault group, @NonNull final GroupCallback callback) {
        // Only a non-empty photo path that FileExtensionUtils calls a local file is uploaded
        // first. Remote URLs and empty paths go straight to syncGroup.
        if (!TextUtils.isEmpty(group.getPhoto()) && FileExtensionUtils.isLocalFile(group.getPhoto())) {
            File file = new File(group.getPhoto());
            if (!file.exists()) {
                // This error is delivered directly on the caller's thread, unlike the other
                // callbacks, which are posted to the main looper.
                callback.onError(false);
                return;
            }
            ExecutorService executor = Executors.newSingleThreadExecutor();
            // The upload starts from a worker thread. PhotoUploadCallback then stores the returned
            // URL and id on the group and continues with syncGroup.
            executor.execute(() -> FileUploader.uploadFileAsync(context, file, true, new PhotoUploadCallback(callback, group, context)));
        } else {
            syncGroup(context, group, callback);
        }
    }

    /**
     * Delete group from remote server, then delete locally
     */
    public static void deleteGroupAsync(@NonNull final Context context, @NonNull final GroupDefault group, @NonNull final ResultCallback callback) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            try {
                GroupApi api = ApiClient.createService(GroupApi.class, context);
                retrofit2.Response<ResponseBody> response = api.remove(group.getGroupId()).execute();
                // A 404 is treated as already deleted, so the local row is still removed and
                // success is reported.
                if (response.isSuccessful() || response.code() == 404) {
                    // The local delete runs only after the server has confirmed; on failure the
                    // local row is kept.
                    group.delete();
                    notifySuccess(callback);
                    return;
                }
                notifyFailure(callback);
            } catch (IOException ex) {
                notifyFailure(callback);
            }
        });
    }

    private static void notifySuccess(@NonNull final ResultCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess());
    }

    private static void notifyFailure(@NonNull final ResultCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onFailure());
    }

    /**
     * Fetch group invites from remote API
     */
    @NonNull
    @WorkerThread
    public static List<User> fetchUsers(@NonNull Context context, int groupId, int pageIndex) {
        try {
            // Same flow as fetchMembers but against the invites endpoint; parseUsers applies the
            // same count and items rules.
            GroupApi api = ApiClient.createService(GroupApi.class, context);
            retrofit2.Call<JsonObject> call = api.getGroupInvites(groupId, pageIndex);
            retrofit2.Response<JsonObject> response = call.execute();
            if (response.isSuccessful()) {
                JsonObject result = response.body();
                return parseUsers(result);
            }
        } catch (IOException ex) {
            Logger.logException(ex);
        }
        return new ArrayList<>(0);
    }

    /**
     * Fetch the current user's groups with the given invitation status
     */
    @NonNull
    @WorkerThread
    public static List<GroupDefault> fetchGroupsByStatus(@NonNull Context context, String invitationStatus) {
        try {
            GroupApi api = ApiClient.createService(GroupApi.class, context, JacksonConverterFactory.create(JsonMapper.getInstance()));
            retrofit2.Call<ItemList<GroupDefault>> call = api.getCurrentUserGroups(invitationStatus);
            retrofit2.Response<ItemList<GroupDefault>> response = call.execute();
            if (response.isSuccessful()) {
                ItemList<GroupDefault> result = response.body();
                // The array from ItemList is copied into an ArrayList, so callers get a list they
                // can change.
                GroupDefault[] items = result.getItems();
                return new ArrayList<>(Arrays.asList(items));
            }
        } catch (IOException ex) {
            Logger.logException(ex);
        }
        return new ArrayList<>(0);
    }

    /**
     * Build list items for received and pending group invitations
     */
    @NonNull
    @WorkerThread
    public static List<Outcome> buildGroupItems(@NonNull Context context) {
        // Builds a flat list for a sectioned view: each non-empty status gets a TextOutcome
        // header, followed by one ValueOutcome per group.
        List<Outcome> items = new ArrayList<>();

        // Received invitations come first, with type 1, and pending ones follow, with type 2. For
        // example, 2 received and 0 pending give 3 items: one header and two values.
        List<GroupDefault> groups = fetchGroupsByStatus(context, "STATUS_USER_PENDING");
        // An empty result, including a failed fetch, adds neither a header nor rows for that
        // section.
        if (!groups.isEmpty()) {
            CharSequence title = context.getText(R.string.group_me_received);
            items.add(new TextOutcome(title));
            for (GroupDefault user : groups) {
                items.add(new ValueOutcome(user, 1));
            }
        }

        groups = fetchGroupsByStatus(context, "STATUS_RESOURCE_PENDING");
        if (!groups.isEmpty()) {
            CharSequence title = context.getText(R.string.group_me_pending);
            items.add(new TextOutcome(title));
            for (GroupDefault user : groups) {
                items.add(new ValueOutcome(user, 2));
            }
        }

        return items;
    }

    /**
     * Invite users to the group
     */
    public static boolean inviteUsers(@NonNull Context context, int groupId, int... userIds) {
        try {
            // Sends an empty inviteGroups object, the user ids as an inviteUsers array and the
            // group id under "id". With no userIds the array is empty but the request is still
            // sent.
            JsonObject outer = new JsonObject();
            JsonObject form = new JsonObject();
            outer.add("inviteGroups", form);
            JsonArray array = new JsonArray();
            for (int id : userIds) {
                array.add(id);
            }
            outer.add("inviteUsers", array);
            outer.addProperty("id", groupId);
            GroupApi api = ApiClient.createService(GroupApi.class, context);
            retrofit2.Call<ResponseBody> call = api.inviteToGroup(groupId, outer);
            retrofit2.Response<ResponseBody> response = call.execute();
            // Any 2xx reply counts as success. An IOException is logged and returns false.
            return response.isSuccessful();
        } catch (IOException ex) {
            Logger.logException(ex);
        }
        return false;
    }

    /**
     * Set the user's membership in the group to active
     */
    public static void activateMemberAsync(@NonNull final Context context, @NonNull final GroupDefault group, @Nullable final User user, @NonNull final BooleanCallback callback) {
        // A null user returns at once, and the callback is never called.
        if (user == null) return;

        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            JsonObject inner = new JsonObject();
            inner.addProperty("membershipStatus", "STATUS_ACTIVE");
            try {
                GroupApi api =
                        ApiClient.createService(
                                GroupApi.class, context);
                retrofit2.Call<ResponseBody> call =
                        api.updateGroupMemberById(
                                group.getGroupId(),
                                user.getRemoteId(),
                                inner);
                retrofit2.Response<ResponseBody> response = call.execute();
                // Only a 2xx reply gives true; any other status, or an IOException after logging,
                // gives false.
                notifyBoolean(response.isSuccessful(), callback);
            } catch (IOException ex) {
                Logger.logException(ex);
                notifyBoolean(false, callback);
            }
        });
    }

    private static void notifyBoolean(final boolean success, @NonNull final BooleanCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(success));
    }

    /**
     * Fetch a user's groups; hands the stream to the callback, or syncs it when there is none
     */
    public static void downloadAsync(@NonNull final Context context, final int userId, final int page, @Nullable final PhotoCallback callback) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            // Page -1 asks for offset 0 and limit 0. Any other page uses a limit of 10 and passes
            // the page value itself as the offset, so page 2 means offset 2.
            int limit = page == -1 ? 0 : 10;
            int offset = page == -1 ? 0 : page;
            try {
                GroupApi api =
                        ApiClient.createService(
                                GroupApi.class, context);
                retrofit2.Call<ResponseBody> call =
                        api.getUserGroups(
                                userId,
                                offset,
                                limit);
                retrofit2.Response<ResponseBody> response = call.execute();
                if (response.isSuccessful()) {
                    // With a callback, the open body stream is handed to the main thread. Without
                    // one, the stream is parsed and stored here on the worker thread by GroupSync.
                    if (callback != null) {
                        ResponseBody body = response.body();
                        InputStream stream = body.byteStream();
                        notifyStream(stream, callback);
                    } else {
                        ResponseBody body = response.body();
                        InputStream stream = body.byteStream();
                        GroupSync.syncGroups(stream, JsonMapper.getInstance());
                    }
                } else {
                    // notifyEmpty does nothing when no callback was given, so a failed download
                    // with a null callback is only logged when an exception is thrown.
                    notifyEmpty(callback);
                }
            } catch (Exception ex) {
                // Catching Exception also covers errors thrown while GroupSync parses and stores
                // the stream.
                Logger.logException(ex);
                notifyEmpty(callback);
            }
        });
    }

    private static void notifyStream(@NonNull final InputStream stream, @NonNull final PhotoCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onStream(stream));
    }

    /**
     * callback may be null because downloadAsync accepts a null callback.
     */
    private static void notifyEmpty(@Nullable final PhotoCallback callback) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> callback.onEmpty());
    }

    /**
     * Query local groups by membership status and type
     */
    public static List<GroupDefault> queryGroups(@Nullable String membershipStatus, boolean isAdmin, String... types) {
        From query = new Select().from(GroupDefault.class);

        // The status is matched with LIKE, so a value containing SQL wildcards matches more than
        // one status.
        query =
                membershipStatus != null ?
                        query.where("memberStatus like ?", membershipStatus) :
                        query;
        // isAdmin takes priority over types: it keeps groups whose type is not ANNOUNCEMENT or
        // where isGroupAdmin is 1. Otherwise types {"A","B"} builds "(type like ? OR type like ?)"
        // with one placeholder per type, and a null or empty types array excludes ANNOUNCEMENT.
        query =
                isAdmin ?
                        query.where("(type <> ? OR isGroupAdmin = 1)", "ANNOUNCEMENT") :
                        types != null && types.length > 0 ?
                                query.where("(type like ?".concat(IntStream.range(1, types.length)
                                        .mapToObj(i -> " OR type like ?").collect(Collectors.joining())).concat(")"), (Object[]) types) :
                                query.where("type <> ?", "ANNOUNCEMENT");

        // Titles are ordered without regard to case, so "alpha" sorts before "Beta".
        query = query.orderBy("title COLLATE NOCASE ASC");
        return query.execute();


    }

    public static void queryGroupsAsync(@Nullable final String membershipStatus, final boolean isAdmin, @Nullable final String[] types, @NonNull final GroupsCallback callback) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            // The query runs on the worker thread, and only the finished list is posted to the
            // main looper.
            final List<GroupDefault> collection = GroupRepository.queryGroups(membershipStatus, isAdmin, types);
            (new Handler(Looper.getMainLooper())).post(() -> callback.onGroups(collection));
        });
    }
}
