/*
 * Drives the app's notification paths end to end against the test server: the notification center
 * tab, unseen badges, incoming OneSignal pushes, tapped pushes, and shared or e-mailed links.
 * Every test first signs in as sample.user and loads permissions. Other accounts act on the server
 * through asUser, which signs in over plain HTTP and calls the v3 API directly. groupPosted has
 * other.user post in a group so that sample.user gets a notification, and it returns the
 * additional data a push for that notification would carry. Each test then drives activities under
 * Robolectric and uses waitFor to let the main looper and background work finish before it checks
 * intents, counts and visible texts.
 */
package zalnovel.callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;


import com.google.android.material.tabs.TabLayout;
import com.onesignal.OneSignal;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Method;

import app.composer.PollTest;
import app.social.NotificationManager;
import app.social.PermissionLoader;
import app.util.DeepLinkRouter;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import server.PlatformServer;
import zalnovel.ServerTestBase;
import zalnovel.barbosasm.R;
import zalnovel.model.User;
import zalnovel.ui.activity.GroupPostActivity;
import zalnovel.ui.activity.PollListActivity;
import zalnovel.ui.activity.PostDetailActivity;
import zalnovel.ui.activity.PostsActivity;
import zalnovel.ui.activity.UserProfileActivity;

public class NotificationsTest extends ServerTestBase {
    /**
     * JUnit builds a new instance for each test method, so this field holds the application
     * Robolectric created for the running test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set before every test; the members link in sharedLinksOpenThePostOrThePolls uses its remote
     * id.
     */
    private User me;

    /** A request to the server stand-in as another user does it from their own device; returns the JSON answer. */
    public static JSONObject asUser(PlatformServer server, String login, String method, String path, String json) throws Exception {
        // A fresh client with no interceptors, so these requests go straight to server.url() and
        // bypass any proxy set through the property.
        OkHttpClient http = new OkHttpClient();
        MediaType type = MediaType.get("application/json");
        // The password comes from the login by swapping the suffix: other.user gives
        // other-password, and sample.user gives sample-password, the same password signIn uses.
        String credentials = new JSONObject().put("type", "credentials").put("username", login)
                .put("password", login.replace(".user", "-password")).toString();
        // Two calls share one try-with-resources block: a credentials sign-in whose access_token
        // is read from its JSON body, then the real request with that token as a Bearer header.
        // Both responses are closed on exit, and a null json sends no body, as the GET and DELETE
        // calls here need.
        try (Response auth = http.newCall(new Request.Builder().url(server.url() + "v3/authentication")
                .post(RequestBody.create(type, credentials)).build()).execute();
             Response r = http.newCall(new Request.Builder().url(server.url() + "v3/" + path)
                     .header("Authorization", "Bearer " + new JSONObject(auth.body().string()).getString("access_token"))
                     .method(method, json == null ? null : RequestBody.create(type, json)).build()).execute()) {
            String body = r.body().string();
            // A non-2xx answer fails the calling test with the code and body in the message, so a
            // refused setup step shows why it failed.
            if (!r.isSuccessful()) throw new IOException(r.code() + " " + body);
            // Callers always get a JSONObject. An object body comes back as it is, and an array
            // body is wrapped under items. An empty body becomes an empty items array, so a DELETE
            // with no content gives an object whose items array is empty.
            return body.startsWith("{") ? new JSONObject(body) : new JSONObject().put("items", new JSONArray(body.isEmpty() ? "[]" : body));
        }
    }

    /** A OneSignal push as the FCM bundle carries it: the alert and the app's additional data. */
    private static JSONObject push(JSONObject additionalData) throws Exception {
        // The custom field holds its JSON as a string rather than as a nested object. Its i value
        // is the same id that tappedPushOpensItsTargetAndMarksItRead later passes to
        // handleNotificationOpen.
        return new JSONObject().put("alert", "Other User posted in General")
                .put("custom", new JSONObject().put("i", "8e1b7c2a-0000-4000-8000-000000000001").put("a", additionalData).toString());
    }

    private JSONObject groupPosted() throws Exception {
        // The first group in other.user's list is the target; the push alert calls it General.
        int general = asUser(server, "other.user", "GET", "users/me/groups", null).getJSONArray("items").getJSONObject(0).getInt("groupId");
        asUser(server, "other.user", "POST", "activities",
                new JSONObject().put("body", "Lunch at noon").put("target", new JSONObject().put("id", general)).toString());
        // Reads index 0 straight after the post, so it relies on the newest notification being
        // listed first.
        JSONObject note = asUser(server, "sample.user", "GET", "notifications?compressed=true", null).getJSONArray("items").getJSONObject(0);
        // These are the keys a push's additional data carries: the id and type, the group as
        // resourceId, and the server's route, whose id the tests later compare with where a tap
        // leads.
        return new JSONObject().put("notificationId", note.getString("id")).put("notificationType", note.getString("type"))
                .put("resourceId", general).put("route", note.getJSONObject("route"));
    }

    @Before
    public void signInWithPermissions() {
        me = signIn("sample.user", "sample-password");
        PermissionLoader.loadPermissions(app);
    }

    @Test
    public void notificationCenterListsAndOpensANotification() throws Exception {
        JSONObject data = groupPosted();
        // Must come after groupPosted, so the screen's first load already sees the notification.
        PostsActivity main = PollTest.mainScreen();
        ((TabLayout) main.findViewById(R.id.posts_tabs)).getTabAt(3).select();
        // Tab 3 of the main screen is Notifications; its pages exist only once the tab is
        // selected, hence the wait.
        waitFor(() -> main.findViewById(R.id.notifications_pages) != null);
        View pages = main.findViewById(R.id.notifications_pages);
        // The item appears only after the app has fetched notifications from the server, so the
        // test polls for it before clicking.
        waitFor(() -> PollTest.itemWith(pages, "Other User posted in General") != null);
        PollTest.itemWith(pages, "Other User posted in General").findViewById(R.id.content_view).performClick();
        // Robolectric records the started activity instead of launching it, so its intent can be
        // inspected.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(GroupPostActivity.class.getName(), next.getComponent().getClassName());
        // The expected group id is taken from the notification's route and arrives as the
        // GROUP_REMOTE_ID extra.
        assertEquals(data.getJSONObject("route").getInt("id"), next.getIntExtra("zalnovel.extra.GROUP_REMOTE_ID", 0));
        // Reading the notification from the server proves the tap marked it read. Each poll signs
        // in again, and exceptions become AssertionError because a BooleanSupplier cannot throw
        // checked ones.
        waitFor(() -> {
            try {
                return asUser(server, "sample.user", "GET", "notifications", null).getJSONArray("items").getJSONObject(0).getBoolean("read");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void unseenBadgeOfATabGoesAwayOnceTheTabIsViewed() throws Exception {
        groupPosted();
        PostsActivity main = PollTest.mainScreen();
        ((TabLayout) main.findViewById(R.id.posts_tabs)).getTabAt(3).select();
        waitFor(() -> main.findViewById(R.id.notifications_tabs) != null);
        TabLayout tabs = main.findViewById(R.id.notifications_tabs);
        // Inner tab 3 is Groups; its custom view shows exactly one visible text, the unseen count
        // of 1.
        waitFor(() -> visibleTexts(tabs.getTabAt(3).getCustomView()).equals("1\n"));   // Groups
        // Mentions has nothing unseen, so its badge shows no visible text at all.
        assertEquals("", visibleTexts(tabs.getTabAt(1).getCustomView()));               // Mentions
        tabs.getTabAt(3).select();
        // Selecting the tab counts as viewing it, after which its custom view shows no text.
        waitFor(() -> visibleTexts(tabs.getTabAt(3).getCustomView()).isEmpty());
    }

    @Test
    public void pushIsShownCountedAndAnnounced() throws Exception {
        // Starts from zero so that the later count of 1 comes only from this push.
        NotificationManager.clearCount(app);
        OneSignalNotificationExtender extender = Robolectric.setupService(OneSignalNotificationExtender.class);
        // onHandleWork is reached by reflection on OneSignal's NotificationExtenderService. The
        // push goes in the json_payload extra, with the timestamp in seconds.
        Method work = com.onesignal.NotificationExtenderService.class.getDeclaredMethod("onHandleWork", Intent.class);
        work.setAccessible(true);
        work.invoke(extender, new Intent().putExtra("json_payload", push(groupPosted()).toString())
                .putExtra("timestamp", System.currentTimeMillis() / 1000));
        // One push must give one count, one broadcast carrying the group_posted type from the
        // server's data, and one system notification.
        assertEquals(1, NotificationManager.getCount(app));
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "group_posted".equals(i.getStringExtra(NotificationBroadcaster.EXTRA_NOTIFICATION_TYPE))));
        android.app.NotificationManager system = (android.app.NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(system).getAllNotifications().size());
    }

    @Test
    public void tappedPushOpensItsTargetAndMarksItRead() throws Exception {
        JSONObject data = groupPosted();
        PostsActivity main = PollTest.mainScreen();
        // The custom view of the main Notifications tab holds its title and, when the count is
        // nonzero, the count.
        View tab = ((TabLayout) main.findViewById(R.id.posts_tabs)).getTabAt(3).getCustomView();
        String title = main.getString(R.string.posts_tab_notifications);
        // The count is loaded from the server here, so groupPosted's notification is counted
        // before any push is opened.
        NotificationManager.refreshCount(app);
        assertEquals(1, NotificationManager.getCount(app));
        // The main screen's Notifications tab shows the count, and clears it once the notification is read.
        waitFor(() -> visibleTexts(tab).equals(title + "\n1\n"));
        // Simulates the user tapping the push, with the same notification id the payload carries.
        OneSignal.handleNotificationOpen(app, new JSONArray().put(push(data)), false, "8e1b7c2a-0000-4000-8000-000000000001");
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(GroupPostActivity.class.getName(), next.getComponent().getClassName());
        // The count reaches zero only once the app has marked the notification read.
        waitFor(() -> NotificationManager.getCount(app) == 0);
        waitFor(() -> visibleTexts(tab).equals(title + "\n"));
    }

    @Test
    public void pushForADeletedPostReportsItAndClosesTheDetail() throws Exception {
        // sample.user posts and then deletes its own post, so the push below points at an id that
        // no longer exists.
        JSONObject post = asUser(server, "sample.user", "POST", "activities", new JSONObject().put("body", "Soon gone").toString());
        int id = post.getInt("actionId");
        asUser(server, "sample.user", "DELETE", "activities/" + id, null);
        // The push data has an arbitrary notificationId and the activity_liked type, with the
        // deleted post's id as both resourceId and route id.
        OneSignal.handleNotificationOpen(app, new JSONArray().put(push(new JSONObject().put("notificationId", "1")
                .put("notificationType", "activity_liked").put("resourceId", id).put("route", new JSONObject().put("id", id)))), false, "x");
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(PostDetailActivity.class.getName(), next.getComponent().getClassName());
        // The detail screen is built here so that its load of the missing post actually runs,
        // shows the warning toast and finishes the activity.
        PostDetailActivity detail = Robolectric.buildActivity(PostDetailActivity.class, next).setup().get();
        waitFor(detail::isFinishing);
        assertEquals(app.getString(R.string.warning_postAlreadyDeleted), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sharedLinksOpenThePostOrThePolls() throws Exception {
        // The share sheet's link form: the network URL, "/#!/activities/", the post id, opened from a link as Android does.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://intranet.example/#!/activities/42"))
                .addCategory(Intent.CATEGORY_BROWSABLE).putExtra("needReset", false);
        // Resolving through the package manager checks that the manifest's filters send such links
        // to PostsActivity.
        assertEquals(PostsActivity.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        // PostsActivity gets the link as its starting intent and starts the post detail itself,
        // which waitFor then polls for.
        PostsActivity posts = Robolectric.buildActivity(PostsActivity.class, link).setup().get();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(posts).getNextStartedActivity()) != null);
        assertEquals(PostDetailActivity.class.getName(), next[0].getComponent().getClassName());
        // The id 42 comes from the part after /#!/activities/ in the link.
        assertEquals(42, next[0].getIntExtra("zalnovel.extras.post.REMOTE_ID", 0));

        // Poll links are routed straight through DeepLinkRouter from the application context;
        // /participate/7 opens the poll list.
        DeepLinkRouter.handleLink(app, "https://intranet.example/#!/participate/7");
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(PollListActivity.class.getName(), next[0].getComponent().getClassName());

        // Links in e-mails come wrapped by the tracker, which redirects to them: a poll's result and a member.
        assertEquals(PollListActivity.class.getName(), openedFromMail("https://intranet.example/#!/result/7").getComponent().getClassName());
        // A members link with the signed-in user's remote id must open that profile, passing the
        // id as USER_REMOTE_ID.
        Intent member = openedFromMail("https://intranet.example/#!/members/" + me.getRemoteId());
        assertEquals(UserProfileActivity.class.getName(), member.getComponent().getClassName());
        assertEquals(me.getRemoteId(), member.getIntExtra("zalnovel.extras.USER_REMOTE_ID", 0));
    }

    /** What a tracked e-mail link to the given link opens, opened on the main screen as Android does. */
    private Intent openedFromMail(String link) {
        // The target link is percent-encoded into the tracker's url parameter, so its # and
        // slashes survive the query string.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://track.email.platform.example/click?url=" + Uri.encode(link)))
                .addCategory(Intent.CATEGORY_BROWSABLE).putExtra("needReset", false);
        // The tracker URL too must resolve to PostsActivity, so the manifest has to accept that
        // host as well.
        assertEquals(PostsActivity.class.getName(), app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        PostsActivity posts = Robolectric.buildActivity(PostsActivity.class, view).setup().get();
        Intent[] next = new Intent[1];
        // The first activity the main screen starts is taken as what the link opens.
        waitFor(() -> (next[0] = shadowOf(posts).getNextStartedActivity()) != null);
        return next[0];
    }
}
