/*
 * Shared helpers and tests for the groups tab. Sign-in loads permissions on a separate thread
 * while the test thread polls a flag. Screens are opened on a chosen tab, texts are searched and
 * clicked through the nearest clickable ancestor, and suggestion cards get real touch events. Each
 * started intent is followed by building the next activity from it. The tests cover the groups and
 * suggestions list, private group requests and their cancelling, leaving a screen while a cancel
 * is pending, joining a public group, the pending tab, accepting invitations, and the creation
 * wizard.
 */
package app.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.composer.ComposerTest;
import app.composer.GroupListFragment;
import app.composer.PendingGroupsFragment;
import app.group.members.MembersTest;
import app.profile.GroupsFragment;
import app.social.PermissionLoader;
import zalnovel.ServerTestBase;
import zalnovel.barbosasm.R;

import zalnovel.ui.activity.EditGroupActivity;
import zalnovel.ui.activity.GroupPostActivity;
import zalnovel.ui.activity.GroupVisibilityActivity;
import zalnovel.ui.activity.PostsActivity;
import zalnovel.ui.view.SuggestionView;

public class GroupsTest extends ServerTestBase {

    /** Signs in and loads the permissions, as the account sync the system starts after sign-in does. */
    public static void signInAndSync(String username, String password) {
        signIn(username, password);
        // The permissions load on another thread; the array flag is set once loading returns, and
        // the test thread waits for that flag.
        boolean[] done = {false};
        new Thread(() -> {
            PermissionLoader.loadPermissions(RuntimeEnvironment.getApplication());
            done[0] = true;
        }).start();
        waitFor(() -> done[0]);
    }

    /** The main screen on one of its tabs. */
    public static PostsActivity mainScreen(int tab) {
        PostsActivity activity = Robolectric.buildActivity(PostsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PostsActivity.class).putExtra("needReset", false)).setup().get();
        ((TabLayout) activity.findViewById(R.id.posts_tabs)).getTabAt(tab).select();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Clicks the nearest clickable view holding the visible text. */
    public static void clickText(View root, String text) {
        View view = find(root, text);
        // On failure the message lists every visible text, so a wrong or missing label shows what
        // was on screen instead.
        if (view == null) throw new AssertionError("no \"" + text + "\" in " + visibleTexts(root));
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        // Unlike PollTest's search, this compares the full text without trimming, so the label
        // must match exactly.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    public static View suggestion(View view, String name) {
        // A SuggestionView is a match only if it holds the name; one that does not returns null
        // without its children being searched for further suggestions.
        if (view instanceof SuggestionView) return find(view, name) != null ? view : null;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = suggestion(((ViewGroup) view).getChildAt(i), name);
            if (found != null) return found;
        }
        return null;
    }

    /** Taps the remove part of the named suggestion, as a finger does, through the screen's window. */
    public static void removeSuggestion(Activity activity, View list, String name) {
        View[] card = {null};
        // The one-element array lets the lambda keep the card it found for use after the wait.
        waitFor(() -> (card[0] = suggestion(list, name)) != null);  // the suggestions load apart from the list
        View remove = find(card[0], "Remove");
        int[] at = new int[2];
        remove.getLocationInWindow(at);
        // Aims at the center of the Remove view in window coordinates: a view at (100, 200) that
        // is 80 wide and 40 high gives x 140 and y 220.
        float x = at[0] + remove.getWidth() / 2f, y = at[1] + remove.getHeight() / 2f;
        // Sending DOWN and then UP to the decor view makes the window's hit testing pick the
        // target, unlike calling `performClick` on the view.
        activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the next activity the given one starts and builds it. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        return nextScreen(from, type).get();
    }

    /** As next, with the controller that drives the activity's life. */
    static <T extends Activity> ActivityController<T> nextScreen(Activity from, Class<T> type) {
        Intent[] next = {null};
        // The activity may be started after a delay, so the recorded intent is polled until one
        // appears. The class it names must then match the expected type before the activity is
        // built.
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, next[0]).setup();
    }

    /** Presses the positive button of the dialog on screen. */
    public static void confirm() {
        // The first idle lets the dialog finish showing before its button is read; the second runs
        // what the click posted.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The groups tab's first list, refreshed with a pull as the user does. */
    public static View myGroupsList(FragmentActivity activity) {
        // The groups fragment is looked up by its class name as tag, and its child pages are
        // waited for before being searched.
        Fragment groups = activity.getSupportFragmentManager().findFragmentByTag(GroupsFragment.class.getName());
        waitFor(() -> !groups.getChildFragmentManager().getFragments().isEmpty());
        for (Fragment f : groups.getChildFragmentManager().getFragments()) {
            // The list whose arguments turn suggestions on is the one returned; calling
            // `onRefresh` directly stands in for the pull gesture.
            if (f.getArguments().getBoolean("zalnovel.groups.extras.SHOW_SUGGESTIONS")) {
                ((GroupListFragment) f).onRefresh();
                return f.getView();
            }
        }
        throw new AssertionError("no list with suggestions");
    }

    /** One of the user's groups, opened from the main screen's groups tab. */
    public static GroupPostActivity openGroup(String username, String title) {
        return openGroupScreen(username, title).get();
    }

    static ActivityController<GroupPostActivity> openGroupScreen(String username, String title) {
        // Passwords follow the username, so "sample.user" signs in with "sample-password" and
        // "other.user" with "other-password".
        signInAndSync(username, username.replace(".user", "-password"));
        // Tab index 1 is the groups tab.
        PostsActivity activity = mainScreen(1);
        View list = myGroupsList(activity);
        waitFor(() -> visibleTexts(list).contains(title));
        clickText(list, title);
        return nextScreen(activity, GroupPostActivity.class);
    }

    @Test
    public void groupsTabListsMyGroupsAndSuggestionsAndOpensAGroup() throws Exception {
        signInAndSync("sample.user", "sample-password");
        PostsActivity activity = mainScreen(1);
        View list = myGroupsList(activity);
        waitFor(() -> visibleTexts(list).contains("General") && visibleTexts(list).contains("Project X"));
        String tabs = visibleTexts(activity.findViewById(R.id.pager_tab));
        assertTrue(tabs, tabs.contains("Groups") && tabs.contains("Announcements") && tabs.contains("Pending"));
        // The suggestion must disappear on screen, and the server's own suggestions list must no
        // longer contain it either.
        removeSuggestion(activity, list, "Project X");
        waitFor(() -> !visibleTexts(list).contains("Project X"));
        assertFalse(ComposerTest.call(server, "sample.user", "sample-password", "GET", "groups/suggestions", null).contains("Project X"));

        clickText(list, "General");
        GroupPostActivity group = next(activity, GroupPostActivity.class);
        waitFor(() -> visibleTexts(group.findViewById(R.id.view_pager)).contains("Welcome to the General group!"));
        // A group the user belongs to shows three tabs.
        assertEquals(3, ((TabLayout) group.findViewById(R.id.tab_layout)).getTabCount());
    }

    @Test
    public void aPrivateGroupAsksForARequestThatCanBeCancelled() {
        GroupPostActivity group = openGroup("sample.user", "Project X");
        View pager = group.findViewById(R.id.view_pager);
        waitFor(() -> visibleTexts(pager).contains("Project X is a private group. Request access to see its posts"));
        assertFalse(visibleTexts(pager).contains("Kick-off notes for Project X"));

        clickText(pager, "Request to join");
        waitFor(() -> visibleTexts(pager).contains("Request sent. Wait for an administrator"));
        // After a request is sent the private group still shows only one tab, since access has not
        // been granted.
        assertEquals(1, ((TabLayout) group.findViewById(R.id.tab_layout)).getTabCount());

        clickText(pager, "Cancel");
        confirm();
        waitFor(() -> visibleTexts(pager).contains("Request to join"));
    }

    @Test
    public void aRequestCancelledAsTheUserLeavesEndsQuietly() {
        ActivityController<GroupPostActivity> group = openGroupScreen("sample.user", "Project X");
        View pager = group.get().findViewById(R.id.view_pager);
        waitFor(() -> find(pager, "Request to join") != null);
        clickText(pager, "Request to join");
        waitFor(() -> visibleTexts(pager).contains("Request sent. Wait for an administrator"));

        clickText(pager, "Cancel");
        // As confirm, but the screen is left before the main thread runs again.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The screen is torn down right after the confirm click, before the main thread handles
        // the answer.
        group.pause().stop().destroy();
        int[] steps = {0};
        // Incrementing the counter makes the wait run at least 61 rounds, leaving time for the
        // late answer to reach the destroyed screen; the test passes as long as nothing throws.
        waitFor(() -> ++steps[0] > 60);  // the answer comes meanwhile
    }

    @Test
    public void aPublicGroupIsJoinedAtOnceAndShowsItsPosts() {
        GroupPostActivity group = openGroup("other.user", "Company news");
        View pager = group.findViewById(R.id.view_pager);
        waitFor(() -> visibleTexts(pager).contains("Do you want to join Company news?"));
        clickText(pager, "Join group");
        // Joining a public group takes effect at once, without approval, and the screen then shows
        // three tabs.
        waitFor(() -> ((TabLayout) group.findViewById(R.id.tab_layout)).getTabCount() == 3);
    }

    @Test
    public void aSentRequestWaitsInThePendingTabUntilCancelled() {
        signInAndSync("sample.user", "sample-password");
        PostsActivity activity = mainScreen(1);
        View list = myGroupsList(activity);
        waitFor(() -> visibleTexts(list).contains("Project X"));
        clickText(list, "Project X");
        GroupPostActivity group = next(activity, GroupPostActivity.class);
        waitFor(() -> find(group.findViewById(R.id.view_pager), "Request to join") != null);
        clickText(group.findViewById(R.id.view_pager), "Request to join");
        waitFor(() -> visibleTexts(group.findViewById(R.id.view_pager)).contains("Request sent. Wait for an administrator"));

        PendingGroupsFragment pending = pendingTab(activity);
        // The pending page loads with the main screen, and this refresh picks up the request just
        // sent.
        pending.onRefresh();
        View page = pending.getView();
        waitFor(() -> visibleTexts(page).contains("Project X"));
        assertTrue(visibleTexts(page).contains("Waiting for approval"));
        // The pending tab's label carries the number of pending entries.
        assertTrue(visibleTexts(activity.findViewById(R.id.pager_tab)).contains("Pending (2)"));

        // The row's reject button cancels the sent request after the confirmation dialog.
        MembersTest.buttonOf(page.findViewById(R.id.pending_group_list), "Project X", R.id.reject_invite).performClick();
        confirm();
        waitFor(() -> !visibleTexts(page).contains("Project X"));
        assertTrue(visibleTexts(activity.findViewById(R.id.pager_tab)).contains("Pending"));
    }

    /** The groups tab's pending page (loaded with the main screen; a refresh must wait for that load). */
    static PendingGroupsFragment pendingTab(PostsActivity activity) {
        ((TabLayout) activity.findViewById(R.id.pager_tab)).getTabAt(2).select();
        // Selecting index 2 shows the pending page; the page is found among the groups fragment's
        // children by type.
        Fragment groups = activity.getSupportFragmentManager().findFragmentByTag(GroupsFragment.class.getName());
        for (Fragment f : groups.getChildFragmentManager().getFragments()) {
            if (f instanceof PendingGroupsFragment) return (PendingGroupsFragment) f;
        }
        throw new AssertionError("no pending page");
    }

    @Test
    public void anInvitationIsAcceptedFromThePendingTab() {
        signInAndSync("sample.user", "sample-password");
        PostsActivity activity = mainScreen(1);
        View page = pendingTab(activity).getView();
        waitFor(() -> visibleTexts(page).contains("Sales"));
        assertTrue(visibleTexts(page).contains("Invitations received"));
        // One received invitation counts as one pending entry in the tab label.
        assertTrue(visibleTexts(activity.findViewById(R.id.pager_tab)).contains("Pending (1)"));

        page.findViewById(R.id.accept_invite).performClick();
        waitFor(() -> !visibleTexts(page).contains("Sales"));
        // The tab label followed directly by a line break means no count is shown once the last
        // entry is accepted.
        assertTrue(visibleTexts(activity.findViewById(R.id.pager_tab)).contains("Pending\n"));
        ((TabLayout) activity.findViewById(R.id.pager_tab)).getTabAt(0).select();
        // Switching back to the first tab and refreshing its list shows the newly joined group.
        View list = myGroupsList(activity);
        waitFor(() -> ComposerTest.shows(list.findViewById(R.id.group_list), "Sales"));
        clickText(list, "Sales");
        GroupPostActivity group = next(activity, GroupPostActivity.class);
        waitFor(() -> ((TabLayout) group.findViewById(R.id.tab_layout)).getTabCount() == 3);
    }

    @Test
    public void theWizardCreatesAPrivateGroupAndRefusesAShortName() {
        signInAndSync("sample.user", "sample-password");
        PostsActivity main = mainScreen(1);
        GroupMenuTest.clickMenu(main, "New group");
        EditGroupActivity wizard = next(main, EditGroupActivity.class);
        TextInputLayout name = wizard.findViewById(R.id.group_name);
        name.getEditText().setText("QA");
        wizard.findViewById(R.id.edit_ok).performClick();
        // A two-letter name like "QA" is refused with an error on the field, and the wizard starts
        // no next step.
        assertEquals("The name needs at least 3 characters", String.valueOf(name.getError()));
        assertEquals(null, shadowOf(wizard).getNextStartedActivity());

        name.getEditText().setText("Design team");
        wizard.findViewById(R.id.edit_ok).performClick();
        Intent[] step = {shadowOf(wizard).getNextStartedActivity()};
        GroupVisibilityActivity visibility = Robolectric.buildActivity(GroupVisibilityActivity.class, step[0]).setup().get();
        ((ViewPager) visibility.findViewById(R.id.view_pager)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : visibility.getSupportFragmentManager().getFragments()) {
            if (f instanceof PrivateGroupVisibilityFragment) f.getView().findViewById(R.id.confirm_button).performClick();
        }
        shadowOf(wizard).receiveResult(step[0], shadowOf(visibility).getResultCode(), shadowOf(visibility).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        wizard.findViewById(R.id.create_group).performClick();
        // After the private visibility is confirmed, the wizard opens the new group and finishes
        // itself. The group screen's title and loaded group must then show the name and a private
        // group.
        GroupPostActivity group = next(wizard, GroupPostActivity.class);
        waitFor(wizard::isFinishing);
        waitFor(() -> "Design team".contentEquals(group.getTitle()) && group.getGroup() != null);
        assertTrue(group.getGroup().isPrivacy());
    }
}
