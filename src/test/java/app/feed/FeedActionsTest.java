/*
 * Tests the actions on a feed post card: liking and listing likers, following, pinning with its
 * limit, editing, deleting, reporting and moderating, and opening the group feed. It also covers
 * the cases where the server already holds the change: a post deleted there or a like already
 * made. Tests act through the card's overflow menu with openMenu and chooseOption. They then
 * confirm the effect on the card, by toast, or through direct server calls made with call.
 * welcomeId and generalId read the seeded post and the first group from the server.
 */
package app.feed;

import static app.composer.ComposerTest.call;
import static app.composer.ComposerTest.card;
import static app.composer.ComposerTest.chooseOption;
import static app.composer.ComposerTest.find;
import static app.composer.ComposerTest.next;
import static app.composer.ComposerTest.openFeed;
import static app.composer.ComposerTest.openFeedShowing;
import static app.composer.ComposerTest.publish;
import static app.composer.ComposerTest.runSender;
import static app.composer.ComposerTest.shows;
import static app.composer.ComposerTest.signInAndSync;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;

import server.PlatformServer;
import zalnovel.ServerTestBase;
import zalnovel.barbosasm.R;
import zalnovel.model.Post;
import zalnovel.ui.activity.GroupPostActivity;
import zalnovel.ui.activity.PostComposerActivity;
import zalnovel.ui.activity.PostDetailActivity;
import zalnovel.ui.activity.PostInteractionActivity;
import zalnovel.ui.activity.PostsActivity;
import zalnovel.ui.activity.ReportPostActivity;

public class FeedActionsTest extends ServerTestBase {
    /**
     * Text of the seeded post used to locate its card.
     */
    static final String WELCOME = "Welcome to the General group!";

    /**
     * Opens the overflow menu of the card showing the text.
     */
    static void openMenu(RecyclerView list, String text) {
        card(list, text).findViewById(R.id.post_action).performClick();
    }

    @Test
    public void likeTogglesAndTheLikerIsListed() {
        signInAndSync();
        PostsActivity feed = openFeed();
        RecyclerView list = feed.findViewById(R.id.post_list);
        card(list, WELCOME).findViewById(R.id.like_post).performClick();
        // After the first click the card shows "1 like"; after the second it shows the no-likes
        // string.
        waitFor(() -> find(card(list, WELCOME), "1 like") != null);

        card(list, WELCOME).findViewById(R.id.post_like_count).performClick();
        PostInteractionActivity likers = next(PostInteractionActivity.class);
        waitFor(() -> find(likers.getWindow().getDecorView(), "Sample User") != null);

        card(list, WELCOME).findViewById(R.id.like_post).performClick();
        waitFor(() -> find(card(list, WELCOME), feed.getString(R.string.card_action_no_likes)) != null);
    }

    @Test
    public void followingAPostFlipsTheMenuOption() throws Exception {
        signInAndSync();
        PostsActivity feed = openFeed();
        RecyclerView list = feed.findViewById(R.id.post_list);
        openMenu(list, WELCOME);
        chooseOption(feed, feed.getString(R.string.follow));
        waitFor(() -> interest().contains("\"interest\":true"));
        openMenu(list, WELCOME);
        chooseOption(feed, feed.getString(R.string.unfollow_post));
        waitFor(() -> interest().contains("\"interest\":false"));
    }

    /**
     * Reads the post from the server and keeps only its interest field. The greedy pattern
     * replaces a line with the last match in it, so {"id":5,"interest":true} becomes
     * "interest":true. Failures are rethrown as AssertionError so they can be raised inside
     * waitFor.
     */
    String interest() {
        try {
            return call(server, "sample.user", "sample-password", "GET", "activities/" + welcomeId(server), null).replaceAll(".*(\"interest\":\\w+).*", "$1");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void pinnedPostIsHighlighted() throws Exception {
        String quarterly = "Quarterly results are out";
        // The body is built by string concatenation, so the text must hold no quote characters.
        call(server, "sample.user", "sample-password", "POST", "activities",
                "{\"body\":\"" + quarterly + "\",\"target\":{\"id\":" + generalId() + ",\"type\":\"group\"}}");  // the user's own post
        signInAndSync();
        PostsActivity first = openFeedShowing(quarterly);
        openMenu(first.findViewById(R.id.post_list), quarterly);
        chooseOption(first, first.getString(R.string.pin_publish));
        // Pin success is signalled by the toast, and then by the pin image on the same card.
        waitFor(() -> first.getString(R.string.publish_pin_successful).equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> card(first.findViewById(R.id.post_list), quarterly).findViewById(R.id.pin_post_image).getVisibility() == View.VISIBLE);

        // A feed opened again takes its pinned set from the pinboard: one card of it, on top, through a publish and an edit.
        PostsActivity feed = openFeedShowing(quarterly);
        RecyclerView list = feed.findViewById(R.id.post_list);
        // A reference to the adapter's own list, so the later waits and asserts see the list as
        // the adapter changes it.
        List<Post> posts = ((PostAdapter) list.getAdapter()).posts;
        waitFor(() -> card(list, quarterly).findViewById(R.id.pin_post_image).getVisibility() == View.VISIBLE);
        publish(feed, "Fresh note after the pin");
        runSender();
        // A non-zero remote id marks the note as delivered and numbered by the server, not just
        // shown locally.
        waitFor(() -> posts.stream().anyMatch(post -> post != null && post.getRemoteId() != 0 && post.getBody().contains("Fresh note")));
        // The pinned post occurs once in the list and stays first, with the new note second.
        assertEquals(1, Collections.frequency(posts, posts.get(0)));
        assertTrue(posts.get(0).getBody().contains(quarterly));
        assertTrue(posts.get(1).getBody().contains("Fresh note after the pin"));

        openMenu(list, quarterly);
        chooseOption(feed, feed.getString(R.string.edit));
        PostComposerActivity composer = next(PostComposerActivity.class);
        EditText editor = composer.findViewById(R.id.text_editor);
        waitFor(() -> editor.getText().toString().contains(quarterly));
        editor.setText("Quarterly results, corrected");
        shadowOf(composer).clickMenuItem(R.id.publish);
        waitFor(composer::isFinishing);
        runSender();
        waitFor(() -> shows(list, "Quarterly results, corrected"));
        // After the edit the pinned post is still single, first, carries the new text, and keeps
        // its pin image.
        assertEquals(1, Collections.frequency(posts, posts.get(0)));
        assertTrue(posts.get(0).getBody().contains("Quarterly results, corrected"));
        assertEquals(View.VISIBLE, card(list, "Quarterly results, corrected").findViewById(R.id.pin_post_image).getVisibility());

        openMenu(list, "Quarterly results, corrected");  // the highlight is removed from that same feed
        chooseOption(feed, feed.getString(R.string.unpin_publish));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> card(list, "Quarterly results, corrected").findViewById(R.id.pin_post_image).getVisibility() == View.GONE);
        // Unpinning must also remove the post from the server's pinboard.
        assertFalse(call(server, "sample.user", "sample-password", "GET", "pinboard-items", null).contains("Quarterly"));
    }

    @Test
    public void ownPostIsDeleted() {
        // Signs in as other.user, whose delete option this test expects on the seeded post.
        signInAndSync("other.user", "other-password");
        PostsActivity feed = openFeed();
        RecyclerView list = feed.findViewById(R.id.post_list);
        openMenu(list, WELCOME);
        chooseOption(feed, feed.getString(R.string.delete));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !shows(list, WELCOME));
    }

    /**
     * Reports the seeded post with the first reason and waits for the report screen to finish.
     */
    static void report(PostsActivity feed) {
        openMenu(feed.findViewById(R.id.post_list), WELCOME);
        chooseOption(feed, feed.getString(R.string.card_action_report));
        ReportPostActivity report = next(ReportPostActivity.class);
        report.findViewById(R.id.first_option).performClick();
        report.findViewById(R.id.next).performClick();
        waitFor(report::isFinishing);
    }

    @Test
    public void reportedPostIsModerated() {
        signInAndSync();
        report(openFeed());
        PostsActivity feed = openFeed();
        RecyclerView list = feed.findViewById(R.id.post_list);
        openMenu(list, WELCOME);  // rejected from the feed's card, then reported again and deleted from the detail
        chooseOption(feed, feed.getString(R.string.activity_report_reject));
        waitFor(() -> feed.getString(R.string.activity_report_reject_success).equals(ShadowToast.getTextOfLatestToast()));
        // A second report after the rejection, so the detail's delete acts on a reported post.
        report(openFeed());

        card(list, WELCOME).findViewById(R.id.comment_container).performClick();
        PostDetailActivity detail = next(PostDetailActivity.class);
        waitFor(() -> find(detail.findViewById(R.id.post_container), WELCOME) != null);
        detail.findViewById(R.id.post_container).findViewById(R.id.post_action).performClick();
        chooseOption(detail, detail.getString(R.string.delete));
        // Deleting a reported post from the detail shows the accept-success toast and finishes the
        // detail. A PostsActivity is then expected as the next started activity.
        waitFor(() -> detail.getString(R.string.activity_report_accept_success).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(detail.isFinishing());
        next(PostsActivity.class);
    }

    @Test
    public void groupFeedShowsTheGroupsPosts() {
        signInAndSync();
        PostsActivity feed = openFeed();
        card(feed.findViewById(R.id.post_list), WELCOME).findViewById(R.id.post_user_target).performClick();
        GroupPostActivity group = next(GroupPostActivity.class);
        waitFor(() -> find(group.getWindow().getDecorView(), WELCOME) != null);
        // The group feed shows the welcome post but not "Kick-off notes", which the test expects
        // in another group.
        assertNull(find(group.getWindow().getDecorView(), "Kick-off notes"));
    }

    /**
     * Takes the first item of activities?limit=1 as the seeded post's id.
     */
    static String welcomeId(PlatformServer server) throws Exception {
        return new JSONObject(call(server, "sample.user", "sample-password", "GET", "activities?limit=1", null))
                .getJSONArray("items").getJSONObject(0).getString("actionId");
    }

    @Test
    public void postAlreadyGoneFromTheServerCountsAsDeleted() throws Exception {
        signInAndSync("other.user", "other-password");
        PostsActivity feed = openFeed();
        RecyclerView list = feed.findViewById(R.id.post_list);
        call(server, "sample.user", "sample-password", "DELETE", "activities/" + welcomeId(server), null);  // a moderator removed it
        openMenu(list, WELCOME);
        chooseOption(feed, feed.getString(R.string.delete));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !shows(list, WELCOME));
        // A newly opened feed, waited on until it shows another post, must not show the deleted
        // post either.
        assertFalse(shows(openFeedShowing("Kick-off notes for Project X").findViewById(R.id.post_list), WELCOME));
    }

    /**
     * Takes the first of the user's groups as General.
     */
    String generalId() throws Exception {
        return new JSONObject(call(server, "sample.user", "sample-password", "GET", "users/me/groups", null))
                .getJSONArray("items").getJSONObject(0).getString("groupId");
    }

    @Test
    public void fullPinboardShowsTheLimit() throws Exception {
        String general = generalId();
        // Pins ten new notices straight on the server. With those ten on the pinboard, pinning the
        // welcome post from the menu must give the limit toast and leave its pin image hidden.
        for (int i = 0; i < 10; i++) {
            String post = new JSONObject(call(server, "sample.user", "sample-password", "POST", "activities",
                    "{\"body\":\"Notice " + i + "\",\"target\":{\"id\":" + general + ",\"type\":\"group\"}}")).getString("actionId");
            call(server, "sample.user", "sample-password", "POST", "pinboard-items", "{\"activity\":" + post + "}");
        }
        signInAndSync();
        PostsActivity feed = openFeed();
        RecyclerView list = feed.findViewById(R.id.post_list);
        openMenu(list, WELCOME);
        chooseOption(feed, feed.getString(R.string.pin_publish));
        waitFor(() -> feed.getString(R.string.publish_pin_limit).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, card(list, WELCOME).findViewById(R.id.pin_post_image).getVisibility());
    }

    @Test
    public void likeAlreadyOnTheServerCountsAsLiked() throws Exception {
        signInAndSync();
        PostsActivity feed = openFeed();
        RecyclerView list = feed.findViewById(R.id.post_list);
        call(server, "sample.user", "sample-password", "POST", "activities/" + welcomeId(server) + "/likes", "{}");  // liked on another phone
        card(list, WELCOME).findViewById(R.id.like_post).performClick();
        // The 409 is no error: the card is bound again (its like listener back) and the like stays on the server.
        waitFor(() -> card(list, WELCOME).findViewById(R.id.like_post).hasOnClickListeners());
        // A new feed shows "1 like", so the server's single like was kept rather than undone.
        assertTrue(shows(openFeed().findViewById(R.id.post_list), "1 like"));
    }
}
