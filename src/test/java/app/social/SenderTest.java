package app.social;

import static app.composer.ComposerTest.card;
import static app.composer.ComposerTest.chooseOption;
import static app.composer.ComposerTest.find;
import static app.composer.ComposerTest.openFeed;
import static app.composer.ComposerTest.openFeedShowing;
import static app.composer.ComposerTest.publish;
import static app.composer.ComposerTest.shows;
import static app.composer.ComposerTest.signInAndSync;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.activeandroid.query.Select;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.feed.PostAdapter;

import server.LocalServerInterceptor;
import server.PlatformServer;
import zalnovel.ServerTestBase;
import zalnovel.barbosasm.R;
import zalnovel.model.PendingIten;
import zalnovel.model.Post;
import zalnovel.service.SenderService;
import zalnovel.ui.activity.PostsActivity;

public class SenderTest extends ServerTestBase {

    /** Points the app at a server that is no longer there, as when the phone is offline. */
    void goOffline() throws Exception {
        // Started and shut down at once, this gives a server address that nothing answers.
        PlatformServer gone = new PlatformServer().start();
        gone.shutdown();
        // The property sets where the app's requests go; setting it back to the test server ends
        // the offline spell.
        System.setProperty(LocalServerInterceptor.PROPERTY, gone.url());
    }

    /**
     * Exactly one pending item is expected; any other count fails the test.
     */
    static PendingIten only() {
        List<PendingIten> items = new Select().from(PendingIten.class).execute();
        assertEquals(1, items.size());
        return items.get(0);
    }

    /** The sender start the app asked for. */
    static Intent senderStart() {
        Intent intent;
        // Skips services started before the sender's, consuming them from the started list.
        do intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (!intent.getComponent().getClassName().equals(SenderService.class.getName()));
        return intent;
    }

    /** How many rows of the list show the text, once the loads under way have come in. */
    static int cards(RecyclerView list, String text) throws InterruptedException {
        // Gives loads already under way time to arrive before the rows are counted.
        Thread.sleep(500);
        // Counted by adapter position, so a row seen at several scroll steps counts once.
        Set<Integer> rows = new HashSet<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            // Lets the scroll lay out the newly visible rows before they are searched.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            for (int c = 0; c < list.getChildCount(); c++) {
                if (find(list.getChildAt(c), text) != null) rows.add(list.getChildAdapterPosition(list.getChildAt(c)));
            }
        }
        return rows.size();
    }

    @Test
    public void unsentPostCountsItsAttemptsAndIsSentOnRetry() throws Exception {
        signInAndSync();
        PostsActivity feed = openFeed();
        goOffline();
        publish(feed, "Sent from the train");
        // The one start the app asks for tries the post up to its ten attempts; then the card offers a retry.
        Robolectric.buildIntentService(SenderService.class, senderStart()).create().handleIntent();
        assertEquals(10, only().getRetryCount());
        publish(feed, "Second offline note");  // a second unsent post, above the first
        Robolectric.buildIntentService(SenderService.class, senderStart()).create().handleIntent();

        // Back online before the retry, so the resend can reach the server.
        System.setProperty(LocalServerInterceptor.PROPERTY, server.url());
        RecyclerView list = feed.findViewById(R.id.post_list);
        waitFor(() -> card(list, "Sent from the train").findViewById(R.id.post_action).getVisibility() == View.VISIBLE);
        assertEquals(1, cards(list, "Sent from the train"));  // each failed attempt reloads the one card
        card(list, "Sent from the train").findViewById(R.id.post_action).performClick();
        chooseOption(feed, feed.getString(R.string.post_retry_try_again));
        Robolectric.buildIntentService(SenderService.class, senderStart()).create().handleIntent();
        // After the retry one pending item is left: the second post, still unsent.
        assertEquals(1, new Select().from(PendingIten.class).execute().size());
        PostAdapter adapter = (PostAdapter) list.getAdapter();
        waitFor(() -> {  // the sent post, with its server id, reaches the open feed: one card is left unsent
            int unsent = 0;
            for (int i = 0; i < adapter.getItemCount(); i++) {
                Post post = adapter.getItem(i);
                // A remote id of 0 marks a post the server has not taken yet.
                if (post != null && post.getRemoteId() == 0) unsent++;
            }
            return unsent == 1;
        });
        assertEquals(1, cards(list, "Sent from the train"));  // the sent post takes its own unsent card
        assertEquals(1, cards(list, "Second offline note"));
        openFeedShowing("Sent from the train");
    }

    @Test
    public void unsentPostIsDiscarded() throws Exception {
        signInAndSync();
        PostsActivity feed = openFeed();
        goOffline();
        publish(feed, "Never mind");
        Robolectric.buildIntentService(SenderService.class, senderStart()).create().handleIntent();
        publish(feed, "Keep this one");  // a second unsent post, above the first
        Robolectric.buildIntentService(SenderService.class, senderStart()).create().handleIntent();
        System.setProperty(LocalServerInterceptor.PROPERTY, server.url());
        RecyclerView list = feed.findViewById(R.id.post_list);  // the feed left open through the attempts
        waitFor(() -> card(list, "Never mind").findViewById(R.id.post_action).getVisibility() == View.VISIBLE);
        card(list, "Never mind").findViewById(R.id.post_action).performClick();
        chooseOption(feed, feed.getString(R.string.delete));
        assertEquals(0, cards(list, "Never mind"));
        assertEquals(1, cards(list, "Keep this one"));
        // A freshly opened feed must also lack the discarded post, not only the open one.
        assertFalse(shows(openFeed().findViewById(R.id.post_list), "Never mind"));
    }
}
