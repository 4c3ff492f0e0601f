/*
 * Robolectric tests for the search screen against the local server. Each test signs in and syncs,
 * opens search from the main screen's first menu item, submits a query, then polls the visible
 * texts until results or the empty state appear. The third test sends requests through a proxy
 * that answers 503 to paths containing "zebra". It checks how often those requests are retried and
 * that the earlier "General" answer is never shown. It then points the app back at the server so a
 * retry succeeds.
 */
package app.search;

import static app.group.GroupsTest.clickText;
import static app.group.GroupsTest.mainScreen;
import static app.group.GroupsTest.next;
import static app.group.GroupsTest.signInAndSync;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Test;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import server.LocalServerInterceptor;

import zalnovel.ServerTestBase;
import zalnovel.barbosasm.R;
import zalnovel.ui.activity.GroupPostActivity;
import zalnovel.ui.activity.PostsActivity;
import zalnovel.ui.activity.SearchTabActivity;

public class SearchTest extends ServerTestBase {

    /**
     * Relies on search being the first item of the main screen's options menu; next returns the
     * activity that this menu action started.
     */
    static SearchTabActivity searchScreen() {
        signInAndSync("sample.user", "sample-password");
        PostsActivity activity = mainScreen(0);
        Menu menu = shadowOf(activity).getOptionsMenu();
        menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
        return next(activity, SearchTabActivity.class);
    }

    static void search(SearchTabActivity search, String query) {
        EditText field = search.findViewById(R.id.search_field);
        field.setText(query);
        // Setting the text alone does not search; the IME search action submits the query as the
        // keyboard's search key would.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void globalSearchFindsGroupsPostsAndPeople() {
        SearchTabActivity search = searchScreen();
        View pages = search.findViewById(R.id.search_pages);
        search(search, "General");
        waitFor(() -> visibleTexts(pages).contains("Welcome to the General group!") && visibleTexts(pages).contains("Public group"));
        clickText(pages, "General");
        next(search, GroupPostActivity.class);
    }

    @Test
    public void aSearchWithoutHitsShowsItsEmptyState() {
        SearchTabActivity search = searchScreen();
        View pages = search.findViewById(R.id.search_pages);
        search(search, "zebra");
        waitFor(() -> visibleTexts(pages).contains("No results found"));
    }

    @Test
    public void aFailedSearchIsSentAgainAfterAPauseAndAnEarlierAnswerIsNotShownForIt() throws IOException {
        SearchTabActivity search = searchScreen();
        View pages = search.findViewById(R.id.search_pages);
        // Must come before both searches so their requests already pass through the proxy;
        // "General" requests go on to the server.
        AtomicInteger failed = failing("zebra");
        long start = SystemClock.uptimeMillis();
        search(search, "General");
        search(search, "zebra");
        int[] steps = {0};
        boolean[] earlierShown = {false};
        // Each poll idles the looper 50 ms, so after the first failure the 60 extra polls give
        // about three seconds of looper time for retries.
        waitFor(() -> {
            earlierShown[0] |= visibleTexts(pages).contains("Welcome to the General group!");
            return failed.get() > 0 && ++steps[0] > 60;
        });
        // At most one request each pause of 3 s.
        assertTrue(failed.get() + " requests", failed.get() <= 1 + (SystemClock.uptimeMillis() - start) / 3000);
        assertFalse(earlierShown[0]);

        // Takes the proxy out so the next retry reaches the server.
        System.setProperty(LocalServerInterceptor.PROPERTY, server.url());
        waitFor(() -> visibleTexts(pages).contains("No results found"));
    }
}
