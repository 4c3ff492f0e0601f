/*
 * Drives the poll feature through its screens on the JVM. It signs in, opens the poll list from
 * the main screen's menu tab, and follows each recorded intent by building the next activity from
 * it: list to vote screen to result screen. Results are handed back to the starting screen by
 * hand, and the server is stopped to test a failed vote. The helpers search only visible views for
 * a text, then climb to the enclosing list row or refresh layout. Every test depends on the
 * `@Before` step having signed in and loaded permissions first.
 */
package app.composer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import app.social.PermissionLoader;
import zalnovel.ServerTestBase;
import zalnovel.barbosasm.R;
import zalnovel.ui.activity.PollListActivity;
import zalnovel.ui.activity.PollResultActivity;
import zalnovel.ui.activity.PollVoteActivity;
import zalnovel.ui.activity.PostsActivity;

public class PollTest extends ServerTestBase {

    /**
     * Runs before each test, so every screen the tests build starts from a signed-in session whose
     * permissions are already loaded.
     */
    @Before
    public void signInWithPermissions() {
        signIn("sample.user", "sample-password");
        PermissionLoader.loadPermissions(RuntimeEnvironment.getApplication());  // as the sync adapter does
    }

    /** The list item (the child of a RecyclerView or ListView) that shows the text, or null. */
    public static View itemWith(View root, String text) {
        // Climbs from the matching TextView until the parent is a RecyclerView or ListView, so the
        // result is the whole row rather than the label. For example, a TextView inside a
        // LinearLayout inside a RecyclerView yields that LinearLayout. If the climb reaches a
        // parent that is not a View before finding a list, the result is null.
        View found = textView(root, text);
        while (found != null && !(found.getParent() instanceof RecyclerView || found.getParent() instanceof ListView)) {
            found = found.getParent() instanceof View ? (View) found.getParent() : null;
        }
        return found;
    }

    /**
     * Depth-first search that returns the first visible TextView whose trimmed text equals the
     * given text, so " Park " matches "Park". A hidden view returns before its children are
     * visited, so nothing under a GONE or INVISIBLE parent is ever found.
     */
    private static View textView(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) return view;
        // The `instanceof` check sits in the loop condition, so a plain View ends the loop before
        // any cast is tried.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = textView(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** The main screen as the app opens it after the login. */
    public static PostsActivity mainScreen() {
        // `setup()` takes the activity through create, start and resume, so its views exist when
        // the caller reads them.
        return Robolectric.buildActivity(PostsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PostsActivity.class).putExtra("needReset", false)).setup().get();
    }

    /**
     * Selects the main screen's tab at index 4, waits for its menu list, clicks the first entry,
     * and checks that the started intent names PollListActivity before building that screen.
     */
    private PollListActivity openPollsFromTheMenu() {
        PostsActivity main = mainScreen();
        ((TabLayout) main.findViewById(R.id.posts_tabs)).getTabAt(4).select();
        waitFor(() -> main.findViewById(R.id.new_menu_item_list) != null);
        ListView menu = main.findViewById(R.id.new_menu_item_list);
        // Position 0 and id 0 pick the first menu entry; the row view passed is built fresh from
        // the adapter rather than taken from the list's children.
        menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
        // The shadow only records started intents and launches nothing, so the test builds the
        // next screen itself from the recorded intent.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(PollListActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(PollListActivity.class, next).setup().get();
    }

    /** The poll's card, once its list has stopped loading (the list ignores clicks while it loads a page). */
    private static View card(Activity polls, String title) {
        // A one-element array lets the lambda store the found card, since a lambda may only
        // capture effectively final locals.
        View[] card = new View[1];
        // The search covers the whole pager, so a card on any attached page counts; the card is
        // accepted only once its list is no longer refreshing.
        waitFor(() -> (card[0] = itemWith(polls.findViewById(R.id.pager), title)) != null && !loading(card[0]));
        return card[0];
    }

    /**
     * Walks up to the nearest SwipeRefreshLayout ancestor; a view with no such ancestor counts as
     * not loading.
     */
    private static boolean loading(View view) {
        while (view != null && !(view instanceof SwipeRefreshLayout)) view = view.getParent() instanceof View ? (View) view.getParent() : null;
        return view != null && ((SwipeRefreshLayout) view).isRefreshing();
    }

    private static void pick(PollVoteActivity voteScreen, String option) {
        View list = voteScreen.findViewById(R.id.poll_vote_list);
        // The option rows may appear after the screen is built, so the test waits for the row
        // before clicking the row itself rather than its label.
        waitFor(() -> itemWith(list, option) != null);
        itemWith(list, option).performClick();
    }

    @Test
    public void userVotesInAPollFromTheListAndSeesTheResults() {
        PollListActivity polls = openPollsFromTheMenu();
        View card = card(polls, "Where should the summer party be?");
        card.findViewById(R.id.vote).performClick();                                               // J1 -> J2

        // The vote screen is started for a result, so the list screen expects an answer back from
        // it.
        ShadowActivity.IntentForResult vote = shadowOf(polls).getNextStartedActivityForResult();
        assertEquals(PollVoteActivity.class.getName(), vote.intent.getComponent().getClassName());
        PollVoteActivity voteScreen = Robolectric.buildActivity(PollVoteActivity.class, vote.intent).setup().get();
        pick(voteScreen, "Park");
        voteScreen.findViewById(R.id.anser).performClick();
        // A successful vote makes the vote screen finish itself with RESULT_OK; the test waits for
        // the finish before reading the result code.
        waitFor(voteScreen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(voteScreen).getResultCode());

        // The list screen receives no result on its own, so the vote screen's result intent is
        // delivered by hand; only then does the list start the result screen.
        shadowOf(polls).receiveResult(vote.intent, Activity.RESULT_OK, shadowOf(voteScreen).getResultIntent());
        Intent results = shadowOf(polls).getNextStartedActivity();                                  // J2 -> J3
        assertEquals(PollResultActivity.class.getName(), results.getComponent().getClassName());
        PollResultActivity resultScreen = Robolectric.buildActivity(PollResultActivity.class, results).setup().get();
        View resultList = resultScreen.findViewById(R.id.poll_result_list);
        // The picked option and its share must appear as consecutive visible texts in the result
        // list.
        waitFor(() -> visibleTexts(resultList).contains("Park\n100%"));
    }

    @Test
    public void expiredPollOffersOnlyItsResults() {
        PollListActivity polls = openPollsFromTheMenu();
        ViewPager pager = polls.findViewById(R.id.pager);
        card(polls, "Where should the summer party be?");
        // Checked after the first card has loaded, so the expired poll's absence from the first
        // page is not just a page that has not loaded yet.
        assertNull(itemWith(polls.getSupportFragmentManager().getFragments().get(0).getView(), "Which day for the kick-off?"));
        ((TabLayout) polls.findViewById(R.id.tabs)).getTabAt(1).select();
        View card = card(polls, "Which day for the kick-off?");
        // On that card the vote button is gone entirely while the results button stays visible.
        assertEquals(View.GONE, card.findViewById(R.id.vote).getVisibility());
        assertEquals(View.VISIBLE, card.findViewById(R.id.see_results).getVisibility());
    }

    @Test
    public void voteThatCannotReachTheServerKeepsTheVoteScreen() {
        PollListActivity polls = openPollsFromTheMenu();
        card(polls, "Where should the summer party be?").findViewById(R.id.vote).performClick();
        PollVoteActivity voteScreen = Robolectric.buildActivity(PollVoteActivity.class,
                shadowOf(polls).getNextStartedActivityForResult().intent).setup().get();
        pick(voteScreen, "Beach");
        // The server is stopped only after the option has been picked, so the options loaded
        // normally and only the submitted vote fails.
        server.shutdown();
        voteScreen.findViewById(R.id.anser).performClick();
        waitFor(() -> visibleTexts(voteScreen.getWindow().getDecorView()).contains(voteScreen.getString(R.string.error_default)));
        // After the error text appears the vote screen must not have finished, so the user can try
        // again.
        assertFalse(voteScreen.isFinishing());
    }
}
