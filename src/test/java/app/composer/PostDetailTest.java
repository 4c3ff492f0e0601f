/*
 * Tests the post detail screen against the test server: comments written, restored as drafts,
 * edited, deleted and liked, a view counted on opening, and a post deleted on the server closing
 * the screen. The static helpers build on each other. startDetail taps the feed card's comment
 * area and builds the detail from the intent the shadow application recorded. comment types and
 * sends, runs the sender, then waits for the row. comments, row, like and place find views in the
 * detail's layout, where the post card and the comment list share ids. ComposerTest supplies feed,
 * card, search and server-call helpers.
 */
package app.composer;

import static app.composer.ComposerTest.call;
import static app.composer.ComposerTest.card;
import static app.composer.ComposerTest.find;
import static app.composer.ComposerTest.next;
import static app.composer.ComposerTest.openFeed;
import static app.composer.ComposerTest.runSender;
import static app.composer.ComposerTest.signInAndSync;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import zalnovel.ServerTestBase;
import zalnovel.barbosasm.R;
import zalnovel.ui.activity.PostDetailActivity;
import zalnovel.ui.activity.PostInteractionActivity;
import zalnovel.ui.activity.PostsActivity;

public class PostDetailTest extends ServerTestBase {
    /**
     * Text of the seeded post; tests find its card and its detail by this text.
     */
    static final String WELCOME = "Welcome to the General group!";

    /** Opens the seeded post's detail from the feed, as a tap on its comments does. */
    static PostDetailActivity openDetail(PostsActivity feed) {
        return startDetail(feed).get();
    }

    /**
     * Returns the controller rather than the activity so a test can drive the detail's lifecycle
     * itself. setup() runs the activity up to resumed before the wait starts.
     */
    static ActivityController<PostDetailActivity> startDetail(PostsActivity feed) {
        card(feed.findViewById(R.id.post_list), WELCOME).findViewById(R.id.comment_container).performClick();
        ActivityController<PostDetailActivity> detail = Robolectric.buildActivity(PostDetailActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        waitFor(() -> find(detail.get().findViewById(R.id.post_container), WELCOME) != null);
        return detail;
    }

    /** Writes a comment in the detail and lets the sender deliver it. */
    static View comment(PostDetailActivity detail, String text) {
        detail.<EditText>findViewById(R.id.text_editor).setText(text);  // comment rows reuse the editor's id
        detail.findViewById(R.id.send_comment).performClick();
        // The send click alone does not deliver the comment in the test; runSender does that, and
        // it must come after the click.
        runSender();
        // A one-element array lets the waitFor lambda store the row it finds, since the lambda can
        // only capture effectively final locals.
        View[] row = {null};
        // Both conditions must hold: the text is shown, and the row's progress indicator is no
        // longer visible, which the test takes to mean the comment was delivered.
        waitFor(() -> (row[0] = find(comments(detail), text)) != null
                && row(row[0]).findViewById(R.id.comment_progress).getVisibility() != View.VISIBLE);
        return row(row[0]);
    }

    /** The detail's comment list (the post card above it has a view of the same id). */
    static View comments(PostDetailActivity detail) {
        // Looks among the siblings of post_container rather than calling findViewById, which could
        // return the post card's comment_container instead.
        ViewGroup column = (ViewGroup) detail.findViewById(R.id.post_container).getParent();
        // The loop has no other exit, so the column must hold a child with this id.
        for (int i = 0; ; i++) if (column.getChildAt(i).getId() == R.id.comment_container) return column.getChildAt(i);
    }

    static View like(PostDetailActivity detail) {
        // The row of the comment whose text is "Agreed"; colleaguesCommentLikeToggles posts it.
        return row(find(comments(detail), "Agreed")).findViewById(R.id.like_container);
    }

    /**
     * Climbs from a view to the first ancestor, or the view itself, that contains a
     * like_container. The loop assumes such an ancestor exists.
     */
    static View row(View view) {
        while (view.findViewById(R.id.like_container) == null) view = (View) view.getParent();
        return view;
    }

    @Test
    public void commentWrittenInTheDetailIsCounted() {
        signInAndSync();
        ActivityController<PostDetailActivity> left = startDetail(openFeed());
        // The editor is looked up inside comment_content, because comment rows reuse the
        // text_editor id.
        left.get().findViewById(R.id.comment_content).<EditText>findViewById(R.id.text_editor).setText("Unfinished thought");
        left.get().onBackPressed();
        left.pause().stop().destroy();  // as the system ends the screen left
        // A fresh detail of the same post must show the unfinished text again, so the draft
        // outlives the destroyed screen.
        PostDetailActivity detail = openDetail(openFeed());
        assertEquals("Unfinished thought", detail.findViewById(R.id.comment_content).<EditText>findViewById(R.id.text_editor).getText().toString());
        comment(detail, "Nice work");
        // Checks the count on the card inside the detail first, then on a newly opened feed, so
        // both screens count the sent comment.
        waitFor(() -> "1".equals(detail.findViewById(R.id.post_container).<TextView>findViewById(R.id.comment_count).getText().toString()));
        PostsActivity feed = openFeed();
        assertEquals("1", card(feed.findViewById(R.id.post_list), WELCOME).<TextView>findViewById(R.id.comment_count).getText().toString());
    }

    @Test
    public void editedCommentStaysWhenAnotherIsSent() throws Exception {
        signInAndSync();
        PostDetailActivity detail = openDetail(openFeed());
        // Clicking edit on the just-sent row comes before the next comment call. That call's text
        // is what the test expects to replace "First try".
        comment(detail, "First try").findViewById(R.id.edit_comment).performClick();
        comment(detail, "First, corrected");
        comment(detail, "Second thought");
        ViewGroup shown = (ViewGroup) comments(detail);
        // place returns -1 when no row shows the text, so both being at least 0 means both
        // comments are listed.
        assertTrue(place(shown, "First, corrected") >= 0 && place(shown, "Second thought") >= 0);
        // The first item of activities?limit=1 is taken as the seeded post's id.
        String post = new JSONObject(call(server, "sample.user", "sample-password", "GET", "activities?limit=1", null)).getJSONArray("items").getJSONObject(0).getString("actionId");
        String stored = call(server, "sample.user", "sample-password", "GET", "activities/" + post, null);
        assertTrue(stored, stored.contains("First, corrected") && stored.contains("Second thought"));
        // A new render of the post lists its comments in the same order.
        ViewGroup reopened = (ViewGroup) comments(openDetail(openFeed()));
        // Waits for the later comment, so that both rows are rendered before the positions are
        // compared.
        waitFor(() -> place(reopened, "Second thought") >= 0);
        // Only the relative order is compared. Absolute indexes can differ between the two
        // renders.
        assertEquals(place(shown, "First, corrected") < place(shown, "Second thought"),
                place(reopened, "First, corrected") < place(reopened, "Second thought"));
    }

    /** The index of the comment row that shows the text, or -1. */
    static int place(ViewGroup rows, String text) {
        for (int i = 0; i < rows.getChildCount(); i++) if (find(rows.getChildAt(i), text) != null) return i;
        return -1;
    }

    @Test
    public void ownCommentIsDeleted() {
        signInAndSync();
        PostDetailActivity detail = openDetail(openFeed());
        View row = comment(detail, "Typo here");
        row.findViewById(R.id.anser_comment).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> find(comments(detail), "Typo here") == null);
    }

    @Test
    public void colleaguesCommentLikeToggles() throws Exception {
        String post = new JSONObject(call(server, "sample.user", "sample-password", "GET", "activities?limit=1", null)).getJSONArray("items").getJSONObject(0).getString("actionId");
        // other.user adds the comment on the server before the sample user syncs, so the detail
        // loads it as a colleague's comment.
        call(server, "other.user", "other-password", "POST", "activities/" + post + "/comments", "{\"body\":\"Agreed\"}");
        signInAndSync();
        PostDetailActivity detail = openDetail(openFeed());
        waitFor(() -> find(comments(detail), "Agreed") != null);
        like(detail).performClick();
        // Waiting for the like view to be enabled again ensures each toggle has finished before
        // the next click. After the second click the count view is hidden rather than showing 0.
        waitFor(() -> like(detail).isEnabled() && "1".equals(like(detail).<TextView>findViewById(R.id.like_count).getText().toString()));
        like(detail).performClick();
        waitFor(() -> like(detail).isEnabled() && like(detail).findViewById(R.id.like_count).getVisibility() == View.GONE);
    }

    @Test
    public void openedPostCountsAView() {
        signInAndSync();
        PostsActivity feed = openFeed();
        openDetail(feed);
        // A feed opened after the detail must show one view on the card. The viewers screen opened
        // from that count lists the sample user.
        RecyclerView list = openFeed().findViewById(R.id.post_list);
        waitFor(() -> "1".equals(card(list, WELCOME).<TextView>findViewById(R.id.view_count).getText().toString()));
        card(list, WELCOME).findViewById(R.id.view_container).performClick();
        PostInteractionActivity viewers = next(PostInteractionActivity.class);
        waitFor(() -> find(viewers.getWindow().getDecorView(), "Sample User") != null);
    }

    @Test
    public void removedPostClosesTheDetail() throws Exception {
        signInAndSync();
        PostsActivity feed = openFeed();
        String post = new JSONObject(call(server, "sample.user", "sample-password", "GET", "activities?limit=1", null)).getJSONArray("items").getJSONObject(0).getString("actionId");
        // other.user deletes the post on the server while the feed still shows its card. Opening
        // it must then finish the detail and show a toast.
        call(server, "other.user", "other-password", "DELETE", "activities/" + post, null);
        card(feed.findViewById(R.id.post_list), WELCOME).findViewById(R.id.comment_container).performClick();
        PostDetailActivity detail = next(PostDetailActivity.class);
        waitFor(detail::isFinishing);
        assertNotNull(ShadowToast.getTextOfLatestToast());
    }
}
