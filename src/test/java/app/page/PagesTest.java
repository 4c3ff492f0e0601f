/*
 * Robolectric tests of the pages directory, reached from the menu list on the main screen opened
 * with index 4. pages signs in and clicks the "Pages" entry. humanResources then opens the Human
 * Resources page's details. The tests switch page sections with clickMenu and check the groups,
 * feed, people and search results by their visible texts.
 */
package app.page;

import static app.composer.ComposerTest.call;
import static app.composer.ComposerTest.shows;
import static app.group.GroupMenuTest.clickMenu;
import static app.group.GroupsTest.clickText;
import static app.group.GroupsTest.mainScreen;
import static app.group.GroupsTest.next;
import static app.group.GroupsTest.signInAndSync;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;

import app.group.GroupsTest;
import zalnovel.ServerTestBase;
import zalnovel.barbosasm.R;
import zalnovel.ui.activity.PageListActivity;
import zalnovel.ui.activity.PagesDetailsActivity;
import zalnovel.ui.activity.PagesGroupsListActivity;
import zalnovel.ui.activity.PostsActivity;

public class PagesTest extends ServerTestBase {

    /** The pages directory, opened from the side menu. */
    static PageListActivity pages() {
        signInAndSync("sample.user", "sample-password");
        PostsActivity activity = mainScreen(4);
        ListView entries = activity.findViewById(R.id.new_menu_item_list);
        // Every attached child showing "Pages" is clicked, not just the first. next then picks up
        // the PageListActivity started from the main screen.
        for (int i = 0; i < entries.getChildCount(); i++) {
            if (GroupsTest.find(entries.getChildAt(i), "Pages") != null) entries.performItemClick(entries.getChildAt(i), i, i);
        }
        return next(activity, PageListActivity.class);
    }

    /**
     * Searches depth-first and returns the first SearchView in the view tree, or null if the tree
     * has none.
     */
    static SearchView searchView(View view) {
        if (view instanceof SearchView) return (SearchView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SearchView found = searchView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    static PagesDetailsActivity humanResources() {
        PageListActivity list = pages();
        View root = list.getWindow().getDecorView();
        waitFor(() -> visibleTexts(root).contains("Human Resources"));
        clickText(root, "Human Resources");
        return next(list, PagesDetailsActivity.class);
    }

    @Test
    public void pagesDirectoryOpensAPageItsGroupsAndSubpages() {
        PagesDetailsActivity details = humanResources();
        View page = details.getWindow().getDecorView();
        waitFor(() -> visibleTexts(page).contains("HR pages"));
        // The groups icon starts PagesGroupsListActivity, which must come to list the General
        // group.
        page.findViewById(R.id.groups_icons).performClick();
        PagesGroupsListActivity groups = next(details, PagesGroupsListActivity.class);
        waitFor(() -> visibleTexts(groups.getWindow().getDecorView()).contains("General"));
    }

    @Test
    public void aPageShowsItsFeedAndItsPeopleByRole() throws Exception {
        // An unread announcement elsewhere in the network, and six posts in the page's group
        String groups = call(server, "sample.user", "sample-password", "GET", "users/me/groups", null);
        // For i = 0, "Office closed" goes to the second group in items (index 1). For i = 1 to 5,
        // "Note i" goes to the first group (index 0).
        for (int i = 0; i < 6; i++) {
            call(server, "sample.user", "sample-password", "POST", "activities", "{\"body\":\"" + (i == 0 ? "Office closed" : "Note " + i)
                    + "\",\"target\":{\"id\":" + new JSONObject(groups).getJSONArray("items").getJSONObject(i == 0 ? 1 : 0).getInt("groupId") + "}}");
        }
        PagesDetailsActivity details = humanResources();
        View page = details.getWindow().getDecorView();
        clickMenu(details, "Posts");
        RecyclerView list = page.findViewById(R.id.post_list);
        waitFor(() -> shows(list, "Welcome to the General group!"));
        // Scrolling to the last item makes the lower rows render, so the second wait can see both
        // the newest and the oldest post.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        waitFor(() -> shows(list, "Note 1") && shows(list, "Note 5") && shows(list, "Welcome to the General group!"));
        // Six is the welcome post plus Note 1 to Note 5. "Office closed" was posted to the other
        // group, so it is not counted.
        assertEquals(6, list.getAdapter().getItemCount());
        clickMenu(details, "People");
        waitFor(() -> visibleTexts(page).contains("Sample User") && visibleTexts(page).contains("Other User"));
        String people = visibleTexts(page);
        // Sample User must come before the Editors heading and Other User after the last Members
        // heading. The failure message is the full text, so any wrong order can be seen.
        assertTrue(people, people.indexOf("Sample User") < people.indexOf("Editors") && people.indexOf("Other User") > people.lastIndexOf("Members"));
    }

    @Test
    public void searchingPagesFiltersAndShowsAnEmptyState() {
        PageListActivity list = pages();
        View root = list.getWindow().getDecorView();
        waitFor(() -> visibleTexts(root).contains("Human Resources"));
        SearchView search = searchView(root);
        // Passing true submits the query rather than only typing it.
        search.setQuery("human", true);
        waitFor(() -> visibleTexts(root).contains("Human Resources"));
        search.setQuery("payroll", true);
        waitFor(() -> visibleTexts(root).contains("No results found"));
        // Checked after the empty state shows, so the earlier match has been replaced, not just
        // covered.
        assertFalse(visibleTexts(root).contains("Human Resources"));
    }
}
