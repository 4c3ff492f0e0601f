/*
 * Tests the company features reached from the main screen: sending a post to named TV screens and
 * taking it off again, the unread announcement chip that opens a group board, and marking an app
 * as a favorite in the apps catalog. Each test signs in and loads permissions first. It then
 * drives the UI through Robolectric and checks the result with direct server calls through asUser.
 * choose finds a bottom sheet, searching nested fragment managers through sheet, and clicks the
 * option with a given text. tvItem reads the TV entry of a post, giving null when the request
 * fails with an IOException.
 */
package app.feed;

import static app.composer.PollTest.itemWith;
import static app.composer.PollTest.mainScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zalnovel.callback.NotificationsTest.asUser;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.tabs.TabLayout;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import app.social.PermissionLoader;
import zalnovel.ServerTestBase;
import zalnovel.barbosasm.R;
import zalnovel.ui.activity.AppsActivity;
import zalnovel.ui.activity.CorporateTvActivity;
import zalnovel.ui.activity.GroupPostActivity;
import zalnovel.ui.activity.PostsActivity;
import zalnovel.ui.view.GroupIndicatorView;

public class CompanyContentTest extends ServerTestBase {
    /**
     * The Robolectric application, used to load permissions and to read string resources.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void signInWithPermissions() {
        signIn("sample.user", "sample-password");
        PermissionLoader.loadPermissions(app);  // as the sync adapter does
    }

    /** Picks the option with this text in the bottom sheet the activity (or one of its fragments) shows. */
    static void choose(FragmentActivity activity, CharSequence option) {
        DialogFragment[] sheet = new DialogFragment[1];
        waitFor(() -> (sheet[0] = sheet(activity.getSupportFragmentManager())) != null && sheet[0].getView() != null);
        View item = itemWith(sheet[0].getView(), option.toString());
        ListView list = (ListView) item.getParent();
        int position = list.getPositionForView(item);
        // performItemClick with the list's own position and item id reaches the sheet's item
        // listener as a real tap would. Idling the main looper then runs the work the click
        // posted.
        list.performItemClick(item, position, list.getItemIdAtPosition(position));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search: each added fragment that is a DialogFragment is returned at once,
     * otherwise its child fragment manager is searched. Fragments not added are skipped with their
     * children, and null means no sheet was found.
     */
    private static DialogFragment sheet(FragmentManager fragments) {
        for (Fragment f : fragments.getFragments()) {
            if (f instanceof DialogFragment && f.isAdded()) return (DialogFragment) f;
            DialogFragment inner = f.isAdded() ? sheet(f.getChildFragmentManager()) : null;
            if (inner != null) return inner;
        }
        return null;
    }

    /**
     * A failed GET, ending in an IOException, is read as "the post has no TV entry" and gives
     * null.
     */
    private JSONObject tvItem(int postId) throws Exception {
        try {
            return asUser(server, "sample.user", "GET", "contentmanagement/tv/activity/" + postId, null);
        } catch (IOException notFound) {
            return null;
        }
    }

    /**
     * The post's overflow menu offers send_to_tv. The next started activity must be
     * CorporateTvActivity, and the method returns it once the "Lobby" screen is listed.
     */
    private CorporateTvActivity openTvScreenFromThePostMenu() {
        PostsActivity main = mainScreen();
        View list = main.findViewById(R.id.post_list);
        View[] card = new View[1];
        waitFor(() -> (card[0] = itemWith(list, "Welcome to the General group!")) != null);
        card[0].findViewById(R.id.post_action).performClick();
        choose(main, app.getText(R.string.send_to_tv));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(CorporateTvActivity.class.getName(), next.getComponent().getClassName());
        CorporateTvActivity tv = Robolectric.buildActivity(CorporateTvActivity.class, next).setup().get();
        waitFor(() -> itemWith(tv.findViewById(R.id.tv_screens), "Lobby") != null);
        return tv;
    }

    @Test
    public void postIsSentToATvScreen() throws Exception {
        CorporateTvActivity tv = openTvScreenFromThePostMenu();
        // The post's server id travels in the intent extra; 0 is only the default when the extra
        // is missing.
        int postId = tv.getIntent().getIntExtra("zalnovel.extras.POST_REMOTE_ID", 0);
        itemWith(tv.findViewById(R.id.tv_screens), "Lobby").findViewById(R.id.checkbox).performClick();
        shadowOf(tv).clickMenuItem(R.id.ready);
        waitFor(tv::isFinishing);
        JSONObject item = tvItem(postId);
        // The stored screens must be exactly the one checked, so the JSON array is compared as
        // text.
        assertEquals("[\"Lobby\"]", item.getJSONArray("screens").toString());
        assertTrue(item.getString("resume").contains("Welcome to the"));
    }

    @Test
    public void savingWithNoScreenTakesThePostOffTheTv() throws Exception {
        CorporateTvActivity first = openTvScreenFromThePostMenu();
        int postId = first.getIntent().getIntExtra("zalnovel.extras.POST_REMOTE_ID", 0);
        itemWith(first.findViewById(R.id.tv_screens), "Cafeteria").findViewById(R.id.checkbox).performClick();
        shadowOf(first).clickMenuItem(R.id.ready);
        waitFor(first::isFinishing);

        // Reopening with the same intent must show the earlier choice already checked. Clicking it
        // unchecks it, and saving with nothing checked removes the TV entry.
        CorporateTvActivity again = Robolectric.buildActivity(CorporateTvActivity.class, first.getIntent()).setup().get();
        waitFor(() -> itemWith(again.findViewById(R.id.tv_screens), "Cafeteria") != null);
        View checkbox = itemWith(again.findViewById(R.id.tv_screens), "Cafeteria").findViewById(R.id.checkbox);
        assertTrue(((android.widget.CheckBox) checkbox).isChecked());
        checkbox.performClick();
        shadowOf(again).clickMenuItem(R.id.ready);
        waitFor(again::isFinishing);
        assertEquals(null, tvItem(postId));
    }

    @Test
    public void unreadAnnouncementChipOpensTheBoardAndGoesAwayOnceRead() throws Exception {
        // The board is the user's second group, at index 1 of users/me/groups. The announcement is
        // posted there so the main screen shows an unread chip for it.
        int board = asUser(server, "sample.user", "GET", "users/me/groups", null).getJSONArray("items").getJSONObject(1).getInt("groupId");
        int post = asUser(server, "sample.user", "POST", "activities", new JSONObject().put("body", "Office closed on Friday")
                .put("target", new JSONObject().put("id", board)).toString()).getInt("actionId");
        PostsActivity main = mainScreen();
        View list = main.findViewById(R.id.post_list);
        View[] chip = new View[1];
        waitFor(() -> (chip[0] = chip(list)) != null);
        chip[0].performClick();
        // The chip starts the board for a result, so the shadow records it as started for result,
        // carrying the board's group id.
        Intent next = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(GroupPostActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(board, next.getIntExtra("zalnovel.extra.GROUP_REMOTE_ID", 0));

        // The post is marked viewed on the server before the result comes back. The chip is
        // expected to go once the main screen handles the cancelled result.
        asUser(server, "sample.user", "POST", "activities/view_counter", "{\"activityList\":[\"" + post + "\"]}");
        shadowOf(main).receiveResult(next, Activity.RESULT_CANCELED, null);
        waitFor(() -> chip(list) == null);
    }

    private static View chip(View view) {
        // isShown is true only when this view and all its ancestors are visible, so a hidden chip
        // does not count.
        if (view instanceof GroupIndicatorView && view.isShown()) return view;
        // Searches the children depth-first and returns the first shown GroupIndicatorView; a view
        // that is not a ViewGroup has no children to check.
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            View found = chip(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void appsCatalogMarksAFavorite() throws Exception {
        PostsActivity main = mainScreen();
        ((TabLayout) main.findViewById(R.id.posts_tabs)).getTabAt(4).select();
        waitFor(() -> main.findViewById(R.id.new_menu_item_list) != null);
        ListView menu = main.findViewById(R.id.new_menu_item_list);
        View entry = itemWith(menu, app.getString(R.string.apps));
        menu.performItemClick(entry, menu.getPositionForView(entry), 0);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(AppsActivity.class.getName(), next.getComponent().getClassName());
        AppsActivity apps = Robolectric.buildActivity(AppsActivity.class, next).setup().get();
        View[] mail = new View[1];
        // A one-element array lets the lambda keep the Mail item it finds.
        waitFor(() -> (mail[0] = itemWith(apps.findViewById(R.id.imagegallery), "Mail")) != null);

        mail[0].findViewById(R.id.img).performClick();
        choose(apps, app.getText(R.string.apps_favorite));
        // The favorite must reach the server. Any request failure is rethrown as an AssertionError
        // so that it fails the test.
        waitFor(() -> {
            try {
                return asUser(server, "sample.user", "GET", "application/categories", null).toString().contains("\"favorite\":true");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // The catalog item kept from before the choice shows its favorite marker.
        assertEquals(View.VISIBLE, mail[0].findViewById(R.id.favorite).getVisibility());

    }
}
