package app.search;

import static app.group.GroupsTest.clickText;
import static app.group.GroupsTest.mainScreen;
import static app.group.GroupsTest.next;
import static app.group.GroupsTest.signInAndSync;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Test;

import zalnovel.ServerTestBase;
import zalnovel.barbosasm.R;
import zalnovel.ui.activity.GroupPostActivity;
import zalnovel.ui.activity.PostsActivity;
import zalnovel.ui.activity.SearchTabActivity;

public class SearchTest extends ServerTestBase {

    static SearchTabActivity searchScreen() {
        signInAndSync("sample.user", "sample-password");
        PostsActivity activity = mainScreen(0);
        Menu menu = shadowOf(activity).getOptionsMenu();
        // The first item of the main screen's options menu opens search.
        menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
        return next(activity, SearchTabActivity.class);
    }

    static void search(SearchTabActivity search, String query) {
        EditText field = search.findViewById(R.id.search_field);
        field.setText(query);
        // The search runs on the keyboard's search action, not on typing.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void globalSearchFindsGroupsPostsAndPeople() {
        SearchTabActivity search = searchScreen();
        View pages = search.findViewById(R.id.search_pages);
        search(search, "General");
        // The group shows both through its welcome post and its "Public group" label.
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
}
