/*
 * Covers what the app does away from the visible screen: the sync requested by the feed and run
 * through the sync adapter, the presence socket that shows who is online, the offline banner
 * driven by connectivity broadcasts, and the new-posts indicator after a tapped group push. Each
 * test signs in as sample.user, opens the main screen and waits for the welcome post card to show
 * that the feed has loaded. Other users act through NotificationsTest.asUser and raw OkHttp calls,
 * including a WebSocket to the server's ws endpoint.
 */
package zalnovel.core.sync;

import static app.composer.PollTest.itemWith;
import static app.composer.PollTest.mainScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zalnovel.callback.NotificationsTest.asUser;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Process;
import android.view.View;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.social.NotificationManager;
import app.social.PermissionLoader;
import app.social.UserStatusSocket;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import zalnovel.ServerTestBase;
import zalnovel.barbosasm.R;
import zalnovel.callback.CallbackManager;
import zalnovel.core.SessionManager;
import zalnovel.ui.activity.PostsActivity;

public class BackgroundTest extends ServerTestBase {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void closePresence() {
        UserStatusSocket.getInstance().close();
    }

    /**
     * Polls until the post list has an item showing the body text and returns it; the array
     * carries the view out of the lambda.
     */
    private View card(PostsActivity main, String body) {
        View[] card = new View[1];
        waitFor(() -> (card[0] = itemWith(main.findViewById(R.id.post_list), body)) != null);
        return card[0];
    }

    @Test
    public void feedAsksForASyncAndTheSyncAdapterLoadsTheAccountData() throws Exception {
        signIn("sample.user", "sample-password");
        // other.user follows sample.user, giving sample.user the single notification the sync is
        // later expected to count.
        asUser(server, "other.user", "POST", "users/me/following",
                new JSONObject().put("userId", SessionManager.getCurrentUser(app).getRemoteId()).toString());
        // The account type is the app's authenticator string, so the sync request is made for this
        // account.
        Account account = new Account("sample.user", app.getString(R.string.authenticator));
        AccountManager.get(app).addAccountExplicitly(account, "sample-password", null);  // as the login screen does
        card(mainScreen(), "Welcome to the General group!");
        // Robolectric's content resolver records requestSync calls; opening the feed must have
        // asked for a sync of this account on the zalnovel.barbosasm authority.
        waitFor(() -> ShadowContentResolver.getStatus(account, "zalnovel.barbosasm").syncRequests > 0);

        // Android (the system uid) binds the sync service and starts a sync on its adapter.
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        // Binding with the sync adapter action returns the adapter's binder.
        IBinder binder = Robolectric.setupService(SocialSyncService.class).onBind(new Intent("android.content.SyncAdapter"));
        // ISyncAdapter is not public in the SDK, so its Stub and its startSync method are reached
        // by reflection, by name. The first argument, the sync context, is null.
        Object adapter = Class.forName("android.content.ISyncAdapter$Stub").getMethod("asInterface", IBinder.class).invoke(null, binder);
        for (Method m : adapter.getClass().getMethods()) {
            if (m.getName().equals("startSync")) m.invoke(adapter, null, "zalnovel.barbosasm", account, new Bundle());
        }
        // The sync must load both the notification count and the permissions, and each is awaited.
        waitFor(() -> NotificationManager.getCount(app) == 1);
        waitFor(() -> PermissionLoader.hasPermission("status.view"));
        // Waits until no SyncAdapterThread is left, so the sync's work cannot run on into the next
        // test.
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("SyncAdapterThread")));
        // Resets the calling uid set above.
        ShadowBinder.reset();
    }

    /** other.user's presence socket, as their device opens it; what it hears goes to heard. */
    private WebSocket otherOnline(List<String> heard) throws Exception {
        // Signs other.user in over plain HTTP to get the token its socket will present.
        String token = new JSONObject(new OkHttpClient().newCall(new Request.Builder().url(server.url() + "v3/authentication")
                .post(okhttp3.RequestBody.create(okhttp3.MediaType.get("application/json"),
                        "{\"type\":\"credentials\",\"username\":\"other.user\",\"password\":\"other-password\"}")).build())
                .execute().body().string()).getString("access_token");
        // OkHttp calls onMessage on its own reader thread, hence the CopyOnWriteArrayList the
        // caller passes in.
        WebSocket other = new OkHttpClient().newWebSocket(new Request.Builder().url(server.url() + "ws").build(), new WebSocketListener() {
            @Override
            public void onMessage(WebSocket webSocket, String text) {
                heard.add(text);
            }
        });
        // The socket authenticates with its first message, which carries the access token, not
        // with a header.
        other.send("{\"type\":\"authenticate\",\"payload\":{\"token\":\"" + token + "\"}}");
        return other;
    }

    @Test
    public void avatarShowsWhoIsOnline() throws Exception {
        signIn("sample.user", "sample-password");
        PermissionLoader.loadPermissions(app);
        List<String> heard = new CopyOnWriteArrayList<>();
        WebSocket other = otherOnline(heard);

        // The controller is kept, unlike with mainScreen, so the activity can later be paused and
        // stopped.
        ActivityController<PostsActivity> main = Robolectric.buildActivity(PostsActivity.class,
                new Intent(app, PostsActivity.class).putExtra("needReset", false)).setup();
        // The status view inside the avatar on the welcome card; in this test its visibility
        // follows other.user's connection.
        View status = card(main.get(), "Welcome to the General group!").findViewById(R.id.post_user_image).findViewById(R.id.user_status);
        waitFor(() -> status.getVisibility() == View.VISIBLE);
        // Code 1000 is a normal WebSocket closure; once the server drops other.user, the dot must
        // hide.
        other.close(1000, null);
        waitFor(() -> status.getVisibility() == View.GONE);

        // The app going to the background closes its presence socket: others see its user offline.
        WebSocket watcher = otherOnline(heard);
        // Asks about sample.user's status; the answer maps the username to a boolean.
        watcher.send("{\"type\":\"user_status\",\"payload\":{\"username\":\"sample.user\"}}");
        waitFor(() -> heard.contains("{\"type\":\"user_status\",\"payload\":{\"sample.user\":true}}"));
        main.pause().stop();
        // The false answer arrives only after the stop, while the true one was heard before it.
        waitFor(() -> heard.contains("{\"type\":\"user_status\",\"payload\":{\"sample.user\":false}}"));
        watcher.close(1000, null);
    }

    @Test
    public void feedTellsWhenTheConnectionIsLostUntilItIsBack() throws Exception {
        // A new process: the receiver singleton of an earlier test's Application is dropped.
        Field instance = CallbackManager.class.getDeclaredField("instance");
        // Cleared before signIn so that the receiver is set up anew with this test's application.
        instance.setAccessible(true);
        instance.set(null, null);
        signIn("sample.user", "sample-password");
        PostsActivity main = mainScreen();
        card(main, "Welcome to the General group!");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
        // The connected network info is kept so it can be restored afterwards.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A disconnected Wi-Fi info replaces it, and the broadcast below makes the app check
        // connectivity again.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        String offline = app.getString(R.string.noConnection);
        // The offline text can appear anywhere in the window, so the whole decor view is searched.
        waitFor(() -> visibleTexts(main.getWindow().getDecorView()).contains(offline));

        shadowOf(cm).setActiveNetworkInfo(online);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> !visibleTexts(main.getWindow().getDecorView()).contains(offline));
        // Once the connection is back, the feed still shows its post.
        card(main, "Welcome to the General group!");
    }

    @Test
    public void tappedGroupPushFlagsNewPostsInTheOpenFeed() throws Exception {
        signIn("sample.user", "sample-password");
        PostsActivity main = mainScreen();
        card(main, "Welcome to the General group!");
        // The same setup as NotificationsTest.groupPosted, except that notifications are listed
        // without compressed=true and the type is fixed to group_posted.
        int general = asUser(server, "other.user", "GET", "users/me/groups", null).getJSONArray("items").getJSONObject(0).getInt("groupId");
        asUser(server, "other.user", "POST", "activities",
                new JSONObject().put("body", "Lunch at noon").put("target", new JSONObject().put("id", general)).toString());
        JSONObject note = asUser(server, "sample.user", "GET", "notifications", null).getJSONArray("items").getJSONObject(0);
        JSONObject data = new JSONObject().put("notificationId", note.getString("id"))
                .put("notificationType", "group_posted").put("resourceId", general).put("route", note.getJSONObject("route"));
        // A tapped push with its own notification id, opened while the feed is already on screen.
        com.onesignal.OneSignal.handleNotificationOpen(app, new org.json.JSONArray().put(new JSONObject().put("alert", "Lunch")
                .put("custom", new JSONObject().put("i", "8e1b7c2a-0000-4000-8000-000000000002").put("a", data).toString())), false, "x");
        View pill = main.findViewById(R.id.new_posts_indicator);
        // The pill shows over the open feed, and clicking it brings the new post into the list.
        waitFor(() -> pill.getVisibility() == View.VISIBLE);
        pill.performClick();
        card(main, "Lunch at noon");
    }
}
