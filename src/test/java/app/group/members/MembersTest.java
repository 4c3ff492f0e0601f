/*
 * Robolectric tests of the member lists: the one on the main screen opened with index 2, and the
 * members tab inside a group. Each test signs in, opens a screen, and waits on conditions over the
 * rendered texts before it clicks rows, buttons or bottom-sheet entries. buttonOf finds a row's
 * button by a text in the same row, and chooseInSheet picks an entry from the option list in a
 * child fragment. load fetches a User through UserRepository, so a follow can be checked on the
 * stored user after the click.
 */
package app.group.members;

import static app.group.GroupsTest.clickText;
import static app.group.GroupsTest.confirm;
import static app.group.GroupsTest.mainScreen;
import static app.group.GroupsTest.next;
import static app.group.GroupsTest.signInAndSync;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import app.social.UserRepository;

import java.util.function.Supplier;

import zalnovel.ServerTestBase;
import zalnovel.barbosasm.R;
import zalnovel.model.User;
import zalnovel.ui.activity.GroupPostActivity;
import zalnovel.ui.activity.PostsActivity;
import zalnovel.ui.activity.UserProfileFullActivity;

public class MembersTest extends ServerTestBase {

    @Test
    public void membersTabListsMembersAndOpensAProfileWithMessengers() throws Exception {
        signInAndSync("sample.user", "sample-password");
        PostsActivity activity = mainScreen(2);
        View list = activity.findViewById(R.id.member_list);
        // The list fills in after the sign-in, so no row is touched until Other User is rendered
        // somewhere in it.
        waitFor(() -> visibleTexts(list).contains("Other User"));
        app.group.GroupsTest.removeSuggestion(activity, list, "New User");  // the suggestions are the list's first row
        // Only child 0, the suggestions row, is checked, because New User may still show further
        // down as a member.
        waitFor(() -> !visibleTexts(((RecyclerView) list).getChildAt(0)).contains("New User"));
        // The server's suggestion list is read with the same credentials, so the removal is shown
        // to have reached the server and not just the view.
        assertFalse(app.composer.ComposerTest.call(server, "sample.user", "sample-password", "GET", "members/suggestions", null).contains("New User"));
        app.group.GroupsTest.removeSuggestion(activity, list, "Other User");  // the last one: its row goes, the members stay
        // With no suggestion left, the suggestion lookup for Other User must give null while both
        // names still show as members.
        waitFor(() -> app.group.GroupsTest.suggestion(list, "Other User") == null
                && visibleTexts(list).contains("New User") && visibleTexts(list).contains("Other User"));

        clickText(list, "Other User");
        UserProfileFullActivity profile = next(activity, UserProfileFullActivity.class);
        RecyclerView messengers = profile.findViewById(R.id.user_profile_messengers);
        // The adapter is set only once the profile has loaded, so a null adapter is checked before
        // the count of exactly one messenger.
        waitFor(() -> messengers.getAdapter() != null && messengers.getAdapter().getItemCount() == 1);
        // Registers an activity that accepts https VIEW intents with the default category in the
        // shadow package manager, so the https link the row opens has an activity to resolve to.
        ComponentName browser = new ComponentName("browser.example", "browser.example.Browser");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        shadowOf(profile.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(profile.getPackageManager()).addIntentFilterForActivity(browser, web);
        messengers.getChildAt(0).performClick();
        // The shadow records each started intent, and the first one after the click must carry the
        // messenger link as its data.
        Intent open = shadowOf(profile).getNextStartedActivity();
        assertEquals(Uri.parse("https://wa.me/5511999990000"), open.getData());
    }

    /** The button of the list row (with that button) holding the text. */
    static View buttonOf(View list, String text) {
        // Uses the follow button's id, so only rows that have that button are matched.
        return buttonOf(list, text, R.id.member_follow_button);
    }

    /**
     * Scans only the children the RecyclerView has attached, so a row scrolled out of view is not
     * found. It returns the first row holding both the button id and the text, and otherwise
     * throws an AssertionError listing the visible texts.
     */
    public static View buttonOf(View list, String text, int id) {
        RecyclerView rows = (RecyclerView) list;
        for (int i = 0; i < rows.getChildCount(); i++) {
            View button = rows.getChildAt(i).findViewById(id);
            if (button != null && app.group.GroupsTest.find(rows.getChildAt(i), text) != null) return button;
        }
        throw new AssertionError("no row for " + text + " in " + visibleTexts(list));
    }

    static User load(int id) {
        // A one-element array lets the anonymous callback hand the loaded user back to this
        // method.
        User[] user = {null};
        UserRepository.fetchUser(RuntimeEnvironment.getApplication(), true, id, new UserRepository.UserLoadCallback() {
            @Override
            public void onUser(@NonNull User loaded) {
                user[0] = loaded;
            }

            @Override
            public void onError(int errorCode, @Nullable String errorMessage) {
                throw new AssertionError(errorCode);
            }
        });
        // The method returns only once onUser has set the user. An error reply throws an
        // AssertionError with its code instead.
        waitFor(() -> user[0] != null);
        return user[0];
    }

    @Test
    public void theFollowButtonFollowsAndUnfollowsAUser() {
        signInAndSync("sample.user", "sample-password");
        PostsActivity activity = mainScreen(2);
        View list = activity.findViewById(R.id.member_list);
        waitFor(() -> visibleTexts(list).contains("Other User"));
        buttonOf(list, "Other User").performClick();
        // The follow counts as done only once a broadcast carries USER_FOLLOWED set to true.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> i.getBooleanExtra("zalnovel.extras.USER_FOLLOWED", false)));
        // The remote id comes from the first broadcast on record, or 0 if that extra is absent.
        // load then refetches that user to confirm the follow was stored.
        int other = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getIntExtra("zalnovel.extras.USER_REMOTE_ID", 0);
        assertTrue(load(other).isFollowing());

        // Clearing the record means the wait below sees only broadcasts sent after the second
        // click.
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        // The second click is made only once buttonOf finds the button enabled again.
        waitFor(() -> buttonOf(list, "Other User").isEnabled());
        buttonOf(list, "Other User").performClick();
        waitFor(() -> !shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
        assertFalse(load(other).isFollowing());
    }

    /** The members tab of one of sample.user's groups, opened from the groups tab. */
    static GroupPostActivity membersTab(String title) {
        GroupPostActivity group = app.group.GroupsTest.openGroup("sample.user", title);
        // getTabAt(2) would give null before the third tab exists, so the wait comes before
        // selecting.
        waitFor(() -> ((TabLayout) group.findViewById(R.id.tab_layout)).getTabCount() == 3);
        ((TabLayout) group.findViewById(R.id.tab_layout)).getTabAt(2).select();
        return group;
    }

    @Test
    public void aGroupAdministratorPromotesAMember() {
        GroupPostActivity group = membersTab("General");
        waitFor(() -> group.findViewById(R.id.member_list) != null && visibleTexts(group.findViewById(R.id.member_list)).contains("Other User"));

        buttonOf(group.findViewById(R.id.member_list), "Other User").performClick();
        // chooseInSheet throws if the entry is not offered. The later choice of "Make regular
        // member" therefore proves the promotion changed what the sheet offers for this member.
        chooseInSheet(group, "Make administrator");
        waitFor(() -> visibleTexts(group.findViewById(R.id.member_list)).contains("Other User"));
        buttonOf(group.findViewById(R.id.member_list), "Other User").performClick();
        chooseInSheet(group, "Make regular member");
    }

    @Test
    public void aGroupAdministratorAnswersJoinRequestsAndInvitationsAndRemovesAMember() {
        GroupPostActivity group = membersTab("Design");
        // Gives "" while the list is not inflated, so the conditions below just stay false instead
        // of throwing on a null view.
        Supplier<String> rows = () -> group.findViewById(R.id.member_list) == null ? "" : visibleTexts(group.findViewById(R.id.member_list));
        // Other User asked to join and New User is invited: each shows in its section, also once no request is left.
        waitFor(() -> rows.get().matches("(?s)Waiting for approval\nOther User\n.*Invited\nNew User\n.*"));

        // Accepts Other User's join request. The accept button belongs to that row only, and
        // confirm answers the dialog that follows.
        buttonOf(group.findViewById(R.id.member_list), "Other User", R.id.accept_invite).performClick();
        confirm();
        // With the request accepted, the "Waiting for approval" section disappears and the list
        // must now begin with the Invited section.
        waitFor(() -> !rows.get().contains("Waiting for approval") && rows.get().startsWith("Invited\nNew User"));
        buttonOf(group.findViewById(R.id.member_list), "New User", R.id.reject_invite).performClick();
        confirm();
        // Other User stays listed as a member, while New User's rejected invitation removes that
        // name entirely.
        waitFor(() -> rows.get().contains("Other User") && !rows.get().contains("New User"));
        buttonOf(group.findViewById(R.id.member_list), "Other User").performClick();
        chooseInSheet(group, "Remove from group");
        // Sample User, the one signed in, must remain listed after Other User is removed.
        waitFor(() -> rows.get().contains("Sample User") && !rows.get().contains("Other User"));
    }

    /** Picks an entry of the bottom sheet on screen; fails when the sheet does not offer it. */
    static void chooseInSheet(FragmentActivity activity, String entry) {
        // Idling the main looper first lets the sheet opened by the click attach before its
        // fragments are searched.
        shadowOf(Looper.getMainLooper()).idle();
        ListView options = null;
        // Only child fragments of the top-level fragments are searched, and the last one holding
        // optionsList wins. If none holds it, options stays null and the loop below throws a
        // NullPointerException.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            for (Fragment child : f.getChildFragmentManager().getFragments()) {
                if (child.getView() != null && child.getView().findViewById(R.id.optionsList) != null) options = child.getView().findViewById(R.id.optionsList);
            }
        }
        for (int i = 0; i < options.getAdapter().getCount(); i++) {
            // Entries are matched on the toString of each adapter item.
            if (entry.equals(options.getAdapter().getItem(i).toString())) {
                options.performItemClick(null, i, i);
                // Idling again runs the click's effects before the caller checks the list.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no " + entry);
    }
}

