/*
 * Tests the options menu of a group screen. It covers following that survives a rebuilt screen,
 * inviting a user from search, entries a non-admin member must not see, renaming through the edit
 * wizard and its visibility step, and deleting behind three checks. The static `menuItem` and
 * `clickMenu` helpers, also used by other test files, drain the main looper, look an item up by
 * title and fire it through the menu. Each test opens the General group as a given user through
 * GroupsTest.
 */
package app.group;

import static app.group.GroupsTest.clickText;
import static app.group.GroupsTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

import zalnovel.ServerTestBase;
import zalnovel.barbosasm.R;
import zalnovel.core.SessionManager;
import zalnovel.ui.activity.EditGroupActivity;
import zalnovel.ui.activity.GroupPostActivity;
import zalnovel.ui.activity.GroupVisibilityActivity;
import zalnovel.ui.activity.PostsActivity;
import zalnovel.ui.activity.SearchTabActivity;

public class GroupMenuTest extends ServerTestBase {

    /** The entry of the screen's options menu with this title, or null. */
    public static MenuItem menuItem(Activity activity, String title) {
        // Runs pending main-thread work first, so the menu reflects any state change the last
        // action posted.
        shadowOf(Looper.getMainLooper()).idle();
        Menu menu = shadowOf(activity).getOptionsMenu();
        // A screen without an options menu leaves the loop unrun and returns null. `contentEquals`
        // compares the title as a CharSequence, so a styled title still matches its plain text.
        for (int i = 0; menu != null && i < menu.size(); i++) {
            if (title.contentEquals(menu.getItem(i).getTitle())) return menu.getItem(i);
        }
        return null;
    }

    public static void clickMenu(Activity activity, String title) {
        // The item may only appear once the screen has loaded its data, so the test waits for it
        // first. It is then fired through the menu (cast to MenuBuilder) with flag 0, and the
        // looper is drained so the item's effects run.
        waitFor(() -> menuItem(activity, title) != null);
        MenuItem item = menuItem(activity, title);
        ((MenuBuilder) shadowOf(activity).getOptionsMenu()).performItemAction(item, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The General group, which sample.user administers, opened from the groups tab. */
    static GroupPostActivity general(String user) {
        GroupPostActivity group = GroupsTest.openGroup(user, "General");
        // Callers receive a screen whose group has already loaded, so menu checks do not run
        // against an empty screen.
        waitFor(() -> group.getGroup() != null);
        return group;
    }

    @Test
    public void followingAGroupLastsUntilUnfollowed() {
        GroupPostActivity group = general("sample.user");
        clickMenu(group, "Follow group");
        waitFor(() -> menuItem(group, "Follow group").isChecked());

        // A second screen built from the same intent must show the item still checked, so the
        // follow state persists beyond the first screen's own memory.
        GroupPostActivity again = Robolectric.buildActivity(GroupPostActivity.class, group.getIntent()).setup().get();
        waitFor(() -> again.getGroup() != null && menuItem(again, "Follow group") != null && menuItem(again, "Follow group").isChecked());
        clickMenu(again, "Follow group");
        // Clicking again on the rebuilt screen must clear the check.
        waitFor(() -> !menuItem(again, "Follow group").isChecked());
    }

    @Test
    public void aMemberInvitesFromTheUsersTab() {
        GroupPostActivity group = general("sample.user");
        clickMenu(group, "Invite");
        SearchTabActivity search = next(group, SearchTabActivity.class);
        EditText field = search.findViewById(R.id.search_field);
        field.setText("Other");
        // Fires the keyboard's search action on the field, as pressing search on the keyboard
        // does.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        View root = search.getWindow().getDecorView();
        // The test waits both for the found user and for the Invite button before clicking, since
        // the button may appear after the name.
        waitFor(() -> visibleTexts(root).contains("Other User") && GroupsTest.find(root, "Invite") != null);
        clickText(root, "Invite");
        waitFor(() -> visibleTexts(root).contains("Invitation sent"));
    }

    @Test
    public void membersWhoAreNotAdminsNeitherEditNorDelete() {
        GroupPostActivity asMember = general("other.user");
        // A member who is not an admin still has Invite but neither Delete group nor Edit group.
        assertTrue(menuItem(asMember, "Invite") != null);
        assertEquals(null, menuItem(asMember, "Delete group"));
        assertEquals(null, menuItem(asMember, "Edit group"));
    }

    @Test
    public void anAdminRenamesTheGroup() {
        GroupPostActivity group = general("sample.user");
        clickMenu(group, "Edit group");
        EditGroupActivity wizard = next(group, EditGroupActivity.class);
        TextInputLayout name = wizard.findViewById(R.id.group_name);
        // The wizard pre-fills the group's current name, and the test waits for it before editing.
        waitFor(() -> "General".contentEquals(name.getEditText().getText()));
        // The name field's hint color must equal the secondary color of the session theme.
        assertEquals(SessionManager.getTheme(wizard).getSecondary(), name.getHintTextColor().getDefaultColor());
        name.getEditText().setText("General chat");
        wizard.findViewById(R.id.edit_ok).performClick();
        Intent step = shadowOf(wizard).getNextStartedActivity();
        GroupVisibilityActivity visibility = Robolectric.buildActivity(GroupVisibilityActivity.class, step).setup().get();
        // Only the public visibility page's confirm button is pressed, which chooses public
        // visibility for the renamed group.
        for (Fragment f : visibility.getSupportFragmentManager().getFragments()) {
            if (f instanceof PublicGroupVisibilityFragment) f.getView().findViewById(R.id.confirm_button).performClick();
        }
        // The wizard gets the visibility screen's result by hand, then the looper is drained so
        // the wizard handles it before `create_group` is clicked.
        shadowOf(wizard).receiveResult(step, shadowOf(visibility).getResultCode(), shadowOf(visibility).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        wizard.findViewById(R.id.create_group).performClick();
        waitFor(wizard::isFinishing);
        // The group screen does not see the rename by itself; it is reloaded and its title
        // checked.
        group.reloadGroup();
        waitFor(() -> "General chat".contentEquals(group.getTitle()));
    }

    @Test
    public void anAdminDeletesTheGroup() {
        GroupPostActivity group = general("sample.user");
        clickMenu(group, "Delete group");
        EditGroupActivity remove = next(group, EditGroupActivity.class);
        View root = remove.getWindow().getDecorView();
        waitFor(() -> visibleTexts(root).contains("You are about to delete the group General"));
        remove.findViewById(R.id.first_check).performClick();
        remove.findViewById(R.id.second_check).performClick();
        // With two of the three checks ticked the delete button stays disabled; the third enables
        // it.
        assertFalse(remove.findViewById(R.id.remove_ok).isEnabled());
        remove.findViewById(R.id.last_check).performClick();
        remove.findViewById(R.id.remove_ok).performClick();
        PostsActivity posts = next(remove, PostsActivity.class);
        // The main screen is started with the removal message's string id in its extra; 0 is only
        // the default when the extra is absent.
        assertEquals(R.string.remove_group_ok_message, posts.getIntent().getIntExtra("zalnovel.extra.MESSAGE", 0));
        assertTrue(remove.isFinishing());
    }
}
