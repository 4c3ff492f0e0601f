/*
 * Keeps the unread notification count in private SharedPreferences and broadcasts every saved
 * value; it also fetches, marks and opens notifications. Instance methods queue task objects on
 * one single-thread executor, so those requests run one at a time in submission order, and the
 * tasks post results through the main-looper handler. Static helpers instead start a fresh cached
 * thread pool for each call. Opening a notification maps its type string to an integer code
 * through NotificationTypes.keysByType and starts the activity chosen for that code.
 */
package app.social;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonObject;

import app.api.ApiClient;
import app.api.NotificationApi;
import zalnovel.api.dto.CountResponse;
import app.util.JsonMapper;
import app.util.Logger;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import retrofit2.Response;
import retrofit2.converter.jackson.JacksonConverterFactory;

import zalnovel.barbosasm.R;
import zalnovel.callback.NotificationBroadcaster;
import zalnovel.core.notification.NotificationTypes;
import zalnovel.model.Notification;
import zalnovel.ui.activity.GroupPostActivity;
import zalnovel.ui.activity.PollListActivity;
import zalnovel.ui.activity.PostDetailActivity;
import zalnovel.ui.activity.UserProfileActivity;

public class NotificationManager {

    /**
     * Reads the stored value and writes the sum back. A negative amount lowers the count without
     * the zero floor that decrementCount applies.
     */
    public static void incrementCount(@NonNull Context context, int amount) {
        saveCount(context, getCount(context) + amount);
    }

    /**
     * Clears the whole preferences file, so getCount then reads the default 0. Unlike saveCount,
     * this sends no broadcast.
     */
    public static void clearCount(@NonNull Context context) {
        context.getSharedPreferences("notification_count_file", Context.MODE_PRIVATE)
                .edit().clear().commit();
    }

    /**
     * commit writes synchronously before the new count is broadcast, so a receiver calling
     * getCount sees the saved value.
     */
    static void saveCount(@NonNull Context context, int count) {
        context.getSharedPreferences("notification_count_file", Context.MODE_PRIVATE)
                .edit().putInt("notification_count_key", count).commit();
        NotificationBroadcaster.sendNotificationCount(context, count);
    }

    /**
     * Returns 0 when no count has been stored yet.
     */
    public static int getCount(@NonNull Context context) {
        return context.getSharedPreferences("notification_count_file", Context.MODE_PRIVATE)
                .getInt("notification_count_key", 0);
    }

    public void markAllAsRead(@NonNull List<Notification> notifications, @NonNull Context context,
                              @NonNull CompletionCallback callback) {
        // Runs on a new cached thread pool instead of the shared executor, so it is not ordered
        // with the queued instance requests.
        Executors.newCachedThreadPool().execute(new MarkViewedTask(this, notifications, context, callback));
    }

    /**
     * Makes the network call on the calling thread, so it cannot run on the main thread. Any
     * IOException, including the one thrown for an unsuccessful response, leaves the stored count
     * unchanged.
     */
    public static void refreshCount(@NonNull Context context) {
        try {
            NotificationApi api = ApiClient.createService(NotificationApi.class, context, JacksonConverterFactory.create(JsonMapper.getInstance()));
            Response<CountResponse> resp = api.getNotificationSummary().execute();
            if (resp != null && resp.isSuccessful()) {
                saveCount(context, resp.body().getCount());
            } else {
                throw new IOException("response != success");
            }
        } catch (IOException ex) {
            // ignore
        }
    }

    public static void markAsRead(@NonNull Context context, @NonNull Notification notification,
                                  @Nullable MessageCallback callback) {
        Executors.newCachedThreadPool().execute(new ItemActionTask(context, notification, callback));
    }

    /**
     * Clamps at zero: with a stored count of 1, decrementing by 3 gives -2, which is saved as 0.
     */
    private static void decrementCount(@NonNull Context context, int amount) {
        int current = getCount(context) - amount;
        saveCount(context, current < 0 ? 0 : current);
    }

    /**
     * Runs synchronously on the caller's thread. It marks the object read and lowers the local
     * count before contacting the server, so the count drops even if the request fails. The
     * callback is posted to the main thread whenever execute returns without an IOException,
     * whatever the HTTP status.
     */
    static void markReadAndSync(@NonNull Context context, @NonNull Notification notification,
                                @Nullable MessageCallback callback) {
        notification.setRead(true);
        decrementCount(context, 1);
        try {
            NotificationApi api = ApiClient.createService(NotificationApi.class, context);
            JsonObject body = new JsonObject();
            body.addProperty("read", true);
            api.markNotificationRead(notification.getRemoteId(), body).execute();
            if (callback != null) {
                new Handler(Looper.getMainLooper()).post(new IdCallbackTask(callback, notification));
            }
        } catch (IOException ex) {
            Logger.logException(ex);
        }
    }

    public void markIdsRead(@NonNull Context context, @NonNull String[] ids, @NonNull CountCallback callback) {
        executor.execute(new CountFetchTask(this, context, ids, callback));
    }

    /**
     * Shows a not-found toast and returns false when the type has no code or its code has no
     * screen.
     */
    public static boolean openByType(Context context, int entityId, String type) {
        if (openActivityForType(context, type, entityId)) {
            return true;
        }
        Toast.makeText(context, R.string.error_notification_not_found, Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * A null context returns false at once. An unread notification is marked read in the
     * background, and the screen opens without waiting for that to finish.
     */
    public static boolean openNotification(Context context, Notification notification) {
        if (context == null) return false;

        if (!notification.isRead()) {
            markAsRead(context, notification, null);
        }

        if (notification.getNotificationResource() != null) {
            // Passes the resource type key as the type and the resource's id as the entity id.
            return openActivityForType(context, notification.getNotificationResource().getTypeKey(), notification.getNotificationResource().getId());
        } else {
            Toast.makeText(context, R.string.error_notification_not_found, Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    private static boolean openActivityForType(Context context, String type, int entityId) {
        try {
            int code = getTypeCode(type);
            if (code <= 0) return false;

            // Only four codes open a screen; any other positive code falls through to the final
            // false.
            if (code == 98) {
                GroupPostActivity.startFromName(context, (String) null, entityId);
                return true;
            } else if (code == 883) {
                PollListActivity.start(context);
                return true;
            } else if (code == 234) {
                UserProfileActivity.startById(context, entityId);
                return true;
            } else if (code == 235) {
                PostDetailActivity.startPostDetailById(context, false, entityId);
                return true;
            }
        } catch (NullPointerException ex) {
            Logger.logException(ex);
        }
        return false;
    }

    /**
     * Scans each type's key array and returns the code of the first array that contains the
     * string. Null or an unmatched string gives -1, which openActivityForType rejects through its
     * code <= 0 check.
     */
    public static int getTypeCode(String type) {
        if (type == null) return -1;
        for (Map.Entry<Integer, String[]> entry : NotificationTypes.keysByType.entrySet()) {
            for (String t : entry.getValue()) {
                if (type.equals(t)) {
                    return entry.getKey();
                }
            }
        }
        return -1;
    }

    public static void registerToken(@NonNull Context context, @NonNull String token) {
        // Runs an ItemFetchTask with the token on a new cached thread pool and returns
        // immediately.
        Executors.newCachedThreadPool().execute(new ItemFetchTask(context, token));
    }

    public void fetchNotification(@NonNull Context context, @NonNull String id,
                                  @NonNull NotificationCallback callback) {
        executor.execute(new DetailFetchTask(this, context, id, callback));
    }

    public void markIdsReadForCount(@NonNull Context context, int type, @NonNull String[] ids,
                                    @NonNull BatchCallback callback) {
        executor.execute(new MarkNotificationsTask(this, context, type, ids, callback));
    }

    public interface NotificationCallback {
        void onNotification(@NonNull Notification notification);
    }

    public interface BatchCallback {
        void onLoaded(@NonNull List<Notification> notifications, int category);
        void onFailed(int category);
    }

    public interface CountCallback {
        void onCountChanged(int remaining);
    }

    public interface MessageCallback {
        void onMessage(@NonNull String text);
    }

    public interface CompletionCallback {
        void onComplete();
    }

    /**
     * Single worker thread shared by markIdsRead, fetchNotification and markIdsReadForCount, so
     * their tasks run one after another in submission order.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Main-looper handler that tasks such as MarkNotificationsTask use to post their callbacks to
     * the main thread.
     */
    final Handler handler = new Handler(Looper.getMainLooper());
}
