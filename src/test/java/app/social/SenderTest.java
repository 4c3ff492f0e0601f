package app.social;

import static app.composer.ComposerTest.card;
import static app.composer.ComposerTest.chooseOption;
import static app.composer.ComposerTest.openFeed;
import static app.composer.ComposerTest.openFeedShowing;
import static app.composer.ComposerTest.publish;
import static app.composer.ComposerTest.shows;
import static app.composer.ComposerTest.signInAndSync;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.activeandroid.query.Select;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import server.LocalServerInterceptor;
import server.PlatformServer;
import zalnovel.ServerTestBase;
import zalnovel.barbosasm.R;
import zalnovel.model.PendingIten;
import zalnovel.service.SenderService;
import zalnovel.ui.activity.PostsActivity;

public class SenderTest extends ServerTestBase {

    /** Points the app at a server that is no longer there, as when the phone is offline. */
    void goOffline() throws Exception {
        PlatformServer gone = new PlatformServer().start();
        gone.shutdown();
        System.setProperty(LocalServerInterceptor.PROPERTY, gone.url());
    }

    static PendingIten only() {
        List<PendingIten> items = new Select().from(PendingIten.class).execute();
        assertEquals(1, items.size());
        return items.get(0);
    }

    /** The sender start the app asked for. */
    static Intent senderStart() {
        Intent intent;
        do intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (!intent.getComponent().getClassName().equals(SenderService.class.getName()));
        return intent;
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

        System.setProperty(LocalServerInterceptor.PROPERTY, server.url());
        RecyclerView list = feed.findViewById(R.id.post_list);
        waitFor(() -> card(list, "Sent from the train").findViewById(R.id.post_action).getVisibility() == View.VISIBLE);
        card(list, "Sent from the train").findViewById(R.id.post_action).performClick();
        chooseOption(feed, feed.getString(R.string.post_retry_try_again));
        Robolectric.buildIntentService(SenderService.class, senderStart()).create().handleIntent();
        assertEquals(0, new Select().from(PendingIten.class).execute().size());
        openFeedShowing("Sent from the train");
    }

    @Test
    public void unsentPostIsDiscarded() throws Exception {
        signInAndSync();
        PostsActivity feed = openFeed();
        goOffline();
        publish(feed, "Never mind");
        Robolectric.buildIntentService(SenderService.class, senderStart()).create().handleIntent();
        System.setProperty(LocalServerInterceptor.PROPERTY, server.url());
        RecyclerView list = openFeed().findViewById(R.id.post_list);
        card(list, "Never mind").findViewById(R.id.post_action).performClick();
        chooseOption((PostsActivity) list.getContext(), feed.getString(R.string.delete));
        waitFor(() -> !shows(list, "Never mind"));
        assertFalse(shows(openFeed().findViewById(R.id.post_list), "Never mind"));
    }
}
