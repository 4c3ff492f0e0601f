package app.profile;

import static app.group.GroupsTest.clickText;
import static app.group.GroupsTest.mainScreen;
import static app.group.GroupsTest.next;
import static app.group.GroupsTest.signInAndSync;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;

import app.group.GroupsTest;
import zalnovel.ServerTestBase;
import zalnovel.barbosasm.R;
import zalnovel.ui.activity.MemberListActivity;
import zalnovel.ui.activity.PageListActivity;
import zalnovel.ui.activity.PostsActivity;
import zalnovel.ui.activity.UserEditActivity;
import zalnovel.ui.activity.UserProfileActivity;

public class ProfileTest extends ServerTestBase {

    static void clickItem(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (GroupsTest.find(list.getChildAt(i), text) != null) {
                list.performItemClick(list.getChildAt(i), i, i);
                return;
            }
        }
        throw new AssertionError("no " + text + " in " + visibleTexts(list));
    }

    @Test
    public void profileTabShowsMyInfoPostsAndGroups() {
        signInAndSync("sample.user", "sample-password");
        PostsActivity activity = mainScreen(5);
        View profile = activity.findViewById(R.id.posts_container);
        waitFor(() -> visibleTexts(profile).contains("Communications"));
    }

    @Test
    public void editingMyProfileSavesFieldsAndRefusesAnEmptyName() {
        signInAndSync("sample.user", "sample-password");
        PostsActivity activity = mainScreen(5);
        waitFor(() -> visibleTexts(activity.findViewById(R.id.posts_container)).contains("Communications"));
        shadowOf(activity).clickMenuItem(R.id.profile_edit);
        UserEditActivity edit = next(activity, UserEditActivity.class);
        android.view.ViewGroup form = edit.findViewById(R.id.user_fields_container);
        waitFor(() -> form.getChildCount() > 1);
        EditText name = form.getChildAt(0).findViewById(R.id.text_input_edit_text);
        EditText department = form.getChildAt(1).findViewById(R.id.text_input_edit_text);
        name.setText("");
        shadowOf(edit).clickMenuItem(R.id.ready);
        waitFor(() -> name.getError() != null);
        assertEquals("This field is required", name.getError().toString());
        assertTrue(!edit.isFinishing());

        name.setText("Sample Person");
        department.setText("Finance");
        shadowOf(edit).clickMenuItem(R.id.ready);
        waitFor(edit::isFinishing);
        PostsActivity main = mainScreen(4);
        main.findViewById(R.id.button_my_profile).performClick();
        View me = next(main, UserProfileActivity.class).getWindow().getDecorView();
        waitFor(() -> visibleTexts(me).contains("Finance") && visibleTexts(me).contains("Sample Person"));
    }

    @Test
    public void sideMenuShowsMeAndOpensItsEntries() {
        signInAndSync("sample.user", "sample-password");
        PostsActivity activity = mainScreen(4);
        View menu = activity.findViewById(R.id.posts_container);
        waitFor(() -> visibleTexts(menu).contains("Sample User"));
        ListView entries = menu.findViewById(R.id.new_menu_item_list);
        clickItem(entries, "Members");
        next(activity, MemberListActivity.class);
        clickItem(entries, "Pages");
        next(activity, PageListActivity.class);
        menu.findViewById(R.id.button_my_profile).performClick();
        UserProfileActivity me = next(activity, UserProfileActivity.class);
        waitFor(() -> visibleTexts(me.getWindow().getDecorView()).contains("Communications"));
    }
}
