/*
 * Robolectric end-to-end tests for the post composer, run against the local platform server that
 * ServerTestBase provides along with signIn and waitFor. The public static helpers do the steps a
 * device or the system would do. They sign in and run the account sync, open the feed, start the
 * activity the app last asked for, run SenderService for every queued start, and find or click
 * views by their text. Most tests follow one path: compose or edit, close or publish, drain the
 * sender, then check that the PendingIten table is empty and that the server or a fresh feed shows
 * the result. Activity results go back to the caller by hand with receiveResult, using the intent
 * that was peeked before next consumed the start.
 */
package app.composer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.activeandroid.query.Select;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import app.attachment.ImageAttachmentFragment;
import app.attachment.VideoAttachmentFragment;
import app.attachment.WebAttachmentFragment;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import server.PlatformServer;
import zalnovel.ServerTestBase;
import zalnovel.barbosasm.R;
import zalnovel.core.sync.SocialSyncAdapter;
import zalnovel.model.PendingIten;
import zalnovel.service.SenderService;
import zalnovel.ui.activity.DraftsActivity;
import zalnovel.ui.activity.GroupPickerActivity;
import zalnovel.ui.activity.NewGalleryActivity;
import zalnovel.ui.activity.PostComposerActivity;
import zalnovel.ui.activity.PostDetailActivity;
import zalnovel.ui.activity.PostHistoryActivity;
import zalnovel.ui.activity.PostsActivity;
import zalnovel.ui.activity.SBCameraActivity;
import zalnovel.ui.view.link.LinkViewSummary;

public class ComposerTest extends ServerTestBase {

    /** Signs in and runs the account sync the feed asks for (permissions, groups, default folder), as the system would. */
    public static void signInAndSync() {
        // These are the default credentials most tests sign in with.
        signInAndSync("sample.user", "sample-password");
    }

    public static void signInAndSync(String user, String password) {
        // Signs in first, because the sync needs a session.
        signIn(user, password);
        Context context = RuntimeEnvironment.getApplication();
        // Runs the sync adapter directly and synchronously in the test thread. The account type is
        // the same one the login screen's account uses.
        new SocialSyncAdapter(context).onPerformSync(new Account(user, "zalnovel.barbosasm"), new Bundle(),
                "zalnovel.sampleclient", null, new SyncResult());
    }

    /**
     * One client shared by every call, kept apart from the app's own client and its session
     * handling.
     */
    static final OkHttpClient http = new OkHttpClient();

    /** Makes a request to the server stand-in as another user would (a colleague's action, for setup). */
    public static String call(PlatformServer server, String user, String password, String method, String path, String json) throws IOException {
        MediaType type = MediaType.parse("application/json");
        // The JSON is built by concatenation, so the user and password must not contain quotes or
        // backslashes.
        String login = "{\"type\":\"credentials\",\"username\":\"" + user + "\",\"password\":\"" + password + "\"}";
        try (Response auth = http.newCall(new Request.Builder().url(server.url() + "v3/authentication").post(RequestBody.create(type, login)).build()).execute()) {
            // A reply without access_token throws JSONException, which is rethrown below as
            // IOException.
            String token = new JSONObject(auth.body().string()).getString("access_token");
            // A null json sends no body, which OkHttp requires for GET.
            try (Response response = http.newCall(new Request.Builder().url(server.url() + "v3/" + path).header("Authorization", "Bearer " + token)
                    .method(method, json == null ? null : RequestBody.create(type, json)).build()).execute()) {
                // Returns the body whatever the status, so callers check the content themselves.
                return response.body().string();
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /** Opens the main screen's feed and waits for the seeded post. */
    public static PostsActivity openFeed() {
        return openFeedShowing("Welcome to the General group!");
    }

    public static PostsActivity openFeedShowing(String text) {
        // setup takes the activity through create, start and resume before the wait.
        PostsActivity activity = Robolectric.buildActivity(PostsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PostsActivity.class).putExtra("needReset", false)).setup().get();
        waitFor(() -> shows(activity.findViewById(R.id.post_list), text));
        return activity;
    }

    /** Starts the activity the app asked to start last, with that intent. */
    public static <T extends Activity> T next(Class<T> type) {
        // Consumes the recorded start, so a second call sees the next one. If nothing was started,
        // the intent is null and this throws.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Builds the activity from the app's own intent, so its extras arrive as the app sent
        // them.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the sender service for each start the app asked for, as the system would. */
    public static void runSender() {
        Intent intent;
        // Drains every queued service start. Starts for other services are dropped, not run.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(SenderService.class.getName())) {
                // handleIntent runs the work synchronously, so the work is finished on return.
                Robolectric.buildIntentService(SenderService.class, intent).create().handleIntent();
            }
        }
    }

    /** Clicks the first view under root showing the text (or its nearest clickable parent). */
    public static void clickText(View root, String text) {
        // Fails with a NullPointerException when no visible view contains the text.
        View view = find(root, text);
        while (!view.isClickable()) view = (View) view.getParent();
        view.performClick();
    }

    /** Whether a row of the list shows the text, scrolling the list through its rows to find it. */
    public static boolean shows(RecyclerView list, String text) {
        // Stops once the text is found, when there is no adapter, or when every position has been
        // tried. With the text in row 3 of 5, it scrolls to 0 through 3 and then finds it.
        for (int i = 0; find(list, text) == null && list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));  // a frame, so the row is laid out
        }
        return find(list, text) != null;
    }

    /** The feed row (the list's child) showing the text. */
    public static View card(RecyclerView list, String text) {
        // Scrolls the row into view first, so find can reach it.
        shows(list, text);
        View view = find(list, text);
        while (view.getParent() != list) view = (View) view.getParent();
        return view;
    }

    /** Picks an option of the bottom sheet the activity shows (the app's post menu and chooser sheets). */
    public static void chooseOption(FragmentActivity activity, String option) {
        DialogFragment[] sheet = {null};
        // Assigns inside the lambda through an array, and waits until the sheet exists and has a
        // view.
        waitFor(() -> (sheet[0] = sheet(activity.getSupportFragmentManager())) != null && sheet[0].getView() != null);
        ListView options = sheet[0].getView().findViewById(R.id.optionsList);
        for (int i = 0; i < options.getAdapter().getCount(); i++) {
            // Each row is built fresh with no view to reuse, then matched by its text.
            View row = options.getAdapter().getView(i, null, options);
            if (find(row, option) != null) {
                options.performItemClick(row, i, 0);
                // Idling lets the click's effects, such as closing the sheet or starting an
                // activity, run before returning.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no option " + option);
    }

    public static DialogFragment sheet(FragmentManager manager) {
        // Depth-first over added fragments, including their child managers; the first added bottom
        // sheet wins.
        for (Fragment fragment : manager.getFragments()) {
            if (fragment instanceof BottomSheetDialogFragment && fragment.isAdded()) return (DialogFragment) fragment;
            DialogFragment inner = fragment.isAdded() ? sheet(fragment.getChildFragmentManager()) : null;
            if (inner != null) return inner;
        }
        return null;
    }

    public static View find(View view, String text) {
        // Hidden or gone views and everything under them are skipped.
        if (view.getVisibility() != View.VISIBLE) return null;
        // A substring match in child order, so "General" also matches longer text that contains
        // it.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Opens the composer from a button of the feed's shortcut row. */
    public static ActivityController<PostComposerActivity> composeFrom(PostsActivity feed, int button) {
        ((RecyclerView) feed.findViewById(R.id.post_list)).findViewById(button).performClick();
        // Consumes the start the click recorded and checks that it opens the composer.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PostComposerActivity.class.getName(), intent.getComponent().getClassName());
        // Returns the controller so tests can drive the lifecycle themselves.
        return Robolectric.buildActivity(PostComposerActivity.class, intent).setup();
    }

    @Test
    public void savedDraftReopens() {
        signInAndSync();
        PostsActivity feed = openFeed();
        ActivityController<PostComposerActivity> first = composeFrom(feed, R.id.top_container);
        first.get().<EditText>findViewById(R.id.text_editor).setText("Half-written idea");
        // Closes the composer with unsent text. The test relies on this queuing a draft that
        // runSender then sends.
        first.pause().stop().destroy();
        runSender();

        PostComposerActivity composer = composeFrom(feed, R.id.drafts).get();
        // Peeked from the composer's own record, which next does not consume, to pair the result
        // with this request.
        Intent pick = shadowOf(composer).peekNextStartedActivityForResult().intent;
        DraftsActivity drafts = next(DraftsActivity.class);
        waitFor(() -> find(drafts.findViewById(R.id.draft_list), "Half-written idea") != null);
        clickText(drafts.findViewById(R.id.draft_list), "Half-written idea");
        // Robolectric does not route results by itself, so the picker's result is handed back by
        // hand.
        shadowOf(composer).receiveResult(pick, shadowOf(drafts).getResultCode(), shadowOf(drafts).getResultIntent());
        assertEquals("Half-written idea", composer.<EditText>findViewById(R.id.text_editor).getText().toString());
    }

    @Test
    public void deletedDraftLeavesTheListAndTheServer() throws IOException {
        signInAndSync();
        PostsActivity feed = openFeed();
        // Two drafts, so the test can show that only the removed one goes away.
        for (String text : new String[]{"Keep this idea", "Drop this idea"}) {
            ActivityController<PostComposerActivity> composer = composeFrom(feed, R.id.top_container);
            composer.get().<EditText>findViewById(R.id.text_editor).setText(text);
            composer.pause().stop().destroy();
            runSender();
        }

        composeFrom(feed, R.id.drafts);
        DraftsActivity drafts = next(DraftsActivity.class);
        RecyclerView list = drafts.findViewById(R.id.draft_list);
        waitFor(() -> shows(list, "Drop this idea") && shows(list, "Keep this idea"));
        card(list, "Drop this idea").findViewById(R.id.remove_draft).performClick();
        // Accepts the confirmation dialog that the remove button shows.
        app.group.GroupsTest.confirm();
        // The row is gone from the list before the sender has run.
        assertEquals(null, find(list, "Drop this idea"));
        runSender();
        // After the sender runs, nothing is left pending locally.
        assertEquals(0, new Select().from(PendingIten.class).execute().size());
        // Reads the drafts the server holds, as the same user.
        String onServer = call(server, "sample.user", "sample-password", "GET", "activities/draft?offset=0", null);
        assertFalse(onServer, onServer.contains("Drop this idea"));

        // A new drafts screen, loaded again, must still leave the deleted draft out.
        composeFrom(feed, R.id.drafts);
        RecyclerView again = next(DraftsActivity.class).findViewById(R.id.draft_list);
        waitFor(() -> shows(again, "Keep this idea"));
        assertFalse(shows(again, "Drop this idea"));
    }

    @Test
    public void sharedPostIsPublished() {
        signInAndSync();
        PostsActivity feed = openFeed();
        RecyclerView list = feed.findViewById(R.id.post_list);
        // The share action opens a group picker for a result before the composer opens.
        card(list, "Welcome to the General group!").findViewById(R.id.share_post_action).performClick();
        Intent pick = shadowOf(feed).peekNextStartedActivityForResult().intent;
        GroupPickerActivity picker = next(GroupPickerActivity.class);
        waitFor(() -> find(picker.findViewById(R.id.group_list), "General") != null);
        clickText(picker.findViewById(R.id.group_list), "General");
        shadowOf(feed).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        PostComposerActivity composer = next(PostComposerActivity.class);
        // The shared post's preview must appear before publishing.
        waitFor(() -> composer.<ViewGroup>findViewById(R.id.single_image).getChildCount() > 0);  // the shared post's preview
        composer.<EditText>findViewById(R.id.text_editor).setText("Worth reading");
        shadowOf(composer).clickMenuItem(R.id.publish);
        waitFor(composer::isFinishing);
        // The share is queued off the main thread once the composer has closed.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        runSender();
        // The same feed list picks up the new post without being reopened.
        waitFor(() -> shows(list, "Worth reading"));
        // The share is shown under the signed-in user's name.
        assertEquals("Sample User", card(list, "Worth reading").<TextView>findViewById(R.id.post_user_name).getText().toString());
        assertEquals(0, new Select().from(PendingIten.class).execute().size());
    }

    @Test
    public void mentionSuggestsColleagues() {
        signInAndSync();
        PostsActivity feed = openFeed();
        PostComposerActivity composer = composeFrom(feed, R.id.mention_add_click).get();
        EditText editor = composer.findViewById(R.id.text_editor);
        // Only "New" is typed here, unlike the "@New" typed in the comment editor below. The
        // suggestions rely on what the mention button already put in the editor.
        editor.append("New");
        waitFor(() -> find(composer.findViewById(R.id.suggestions_list), "New User") != null);
        // Colleagues whose names do not match the typed text are left out.
        assertEquals(null, find(composer.findViewById(R.id.suggestions_list), "Other User"));

        PostDetailActivity detail = PostDetailTest.openDetail(feed);
        detail.findViewById(R.id.comment_content).<EditText>findViewById(R.id.text_editor).append("@New");
        waitFor(() -> find(detail.findViewById(R.id.suggestions_list), "New User") != null);
        assertEquals(null, find(detail.findViewById(R.id.suggestions_list), "Other User"));
    }

    @Test
    public void editedPostShowsItsHistory() {
        // Signed in as the second user, who can edit the seeded post in this test.
        signInAndSync("other.user", "other-password");
        PostsActivity feed = openFeed();
        RecyclerView list = feed.findViewById(R.id.post_list);
        card(list, "Welcome to the General group!").findViewById(R.id.post_action).performClick();
        // The edit option comes from the post's bottom-sheet menu.
        chooseOption(feed, feed.getString(R.string.edit));
        PostComposerActivity composer = next(PostComposerActivity.class);
        EditText editor = composer.findViewById(R.id.text_editor);
        // The composer loads the post's current text after it opens, so the test waits before
        // replacing it.
        waitFor(() -> editor.getText().toString().contains("Welcome"));
        editor.setText("Welcome, everyone!");
        shadowOf(composer).clickMenuItem(R.id.publish);
        waitFor(composer::isFinishing);
        runSender();

        // A new feed, so the edited text comes from the server.
        RecyclerView again = openFeedShowing("Welcome, everyone!").findViewById(R.id.post_list);
        card(again, "Welcome, everyone!").findViewById(R.id.post_action).performClick();
        // The list's context is the feed activity that shows the menu sheet.
        PostsActivity host = (PostsActivity) again.getContext();
        chooseOption(host, host.getString(R.string.post_history_title));
        PostHistoryActivity history = next(PostHistoryActivity.class);
        // The history must still show the text as it was before the edit.
        waitFor(() -> find(history.getWindow().getDecorView(), "Welcome to the General group!") != null);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)  // the camera's preview decodes the picture
    public void cameraPictureIsAttached() {
        // Granted up front so the gallery and camera open without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        signInAndSync();
        PostComposerActivity composer = composeFrom(openFeed(), R.id.photo_add_click).get();
        DialogFragment[] picker = {null};
        waitFor(() -> (picker[0] = sheet(composer.getSupportFragmentManager())) != null && picker[0].getView() != null);
        RecyclerView gallery = picker[0].getView().findViewById(R.id.gallery);
        waitFor(() -> gallery.findViewHolderForAdapterPosition(0) != null);
        // The first cell of the picker's gallery opens the camera.
        gallery.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.clickable_frame).performClick();

        Intent shoot = shadowOf(composer).peekNextStartedActivityForResult().intent;
        SBCameraActivity camera = next(SBCameraActivity.class);
        // Capture is enabled only once the camera is ready.
        waitFor(() -> camera.findViewById(R.id.capture_button).isEnabled());
        camera.findViewById(R.id.capture_button).performClick();
        waitFor(() -> camera.findViewById(R.id.preview_container).getVisibility() == View.VISIBLE);
        camera.findViewById(R.id.confirm_button).performClick();
        shadowOf(composer).receiveResult(shoot, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        // Exactly one attachment is added from the returned picture.
        waitFor(() -> composer.<ViewGroup>findViewById(R.id.attachment_container).getChildCount() == 1);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)  // the uploader tries to shrink every file as a picture
    public void sharedFileIsUploadedWithThePostAndOpensInTheViewer() throws IOException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        signInAndSync();
        PostsActivity feed = openFeed();
        // A document, a picture and a video, written to the app's cache directory.
        File dir = RuntimeEnvironment.getApplication().getCacheDir(), file = new File(dir, "minutes.pdf"), image = new File(dir, "chart.png"), video = new File(dir, "clip.mp4");
        Files.write(file.toPath(), "%PDF-1.4 minutes".getBytes());
        Files.write(video.toPath(), "video".getBytes());
        try (FileOutputStream out = new FileOutputStream(image)) {
            // A real 4 by 4 PNG, so the picture decodes.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The app is reached as a multi-file share with three file URIs, not from the feed.
        Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*").setClass(RuntimeEnvironment.getApplication(), PostComposerActivity.class)
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(Arrays.asList(Uri.fromFile(file), Uri.fromFile(image), Uri.fromFile(video))));
        PostComposerActivity composer = Robolectric.buildActivity(PostComposerActivity.class, share).setup().get();
        // The document is listed by name, and the picture and video are the two children of the
        // attachment container.
        waitFor(() -> find(composer.findViewById(R.id.attachment_file_container), "minutes.pdf") != null
                && composer.<ViewGroup>findViewById(R.id.attachment_container).getChildCount() == 2);
        publishIn(composer, "Meeting minutes");
        runSender();
        assertEquals(0, new Select().from(PendingIten.class).execute().size());

        RecyclerView list = openFeedShowing("Meeting minutes").findViewById(R.id.post_list);
        View attachment = find(card(list, "Meeting minutes"), "minutes.pdf");
        while (!attachment.isClickable()) attachment = (View) attachment.getParent();
        attachment.performClick();
        NewGalleryActivity viewer = next(NewGalleryActivity.class);
        // A document opens in the web viewer (documents are shown through Google Docs), a picture and a video in their own.
        Set<Class<?>> viewers = new HashSet<>();
        ViewPager pager = viewer.findViewById(R.id.pager);
        // Each page is visited and idled so its fragment is created before the fragments are
        // collected.
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            pager.setCurrentItem(i);
            shadowOf(Looper.getMainLooper()).idle();
            viewer.getSupportFragmentManager().getFragments().forEach(f -> viewers.add(f.getClass()));
        }
        // Set equality requires exactly these three fragment types.
        assertEquals(new HashSet<>(Arrays.asList(WebAttachmentFragment.class, ImageAttachmentFragment.class, VideoAttachmentFragment.class)), viewers);
    }

    @Test
    public void emptyPostIsNotSent() {
        signInAndSync();
        PostComposerActivity composer = composeFrom(openFeed(), R.id.top_container).get();
        // Publishing with no text must only show the required-body toast.
        shadowOf(composer).clickMenuItem(R.id.publish);
        assertEquals(composer.getString(R.string.compose_insert_body_required), ShadowToast.getTextOfLatestToast());
        // No group picker or other screen was started.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(0, new Select().from(PendingIten.class).execute().size());
        assertFalse(composer.isFinishing());
    }

    /** Writes a post in the composer opened from the feed, picks the General group and publishes it. */
    public static void publish(PostsActivity feed, String text) {
        // Opens from the top shortcut, the plain text composer.
        publishIn(composeFrom(feed, R.id.top_container).get(), text);
    }

    public static void publishIn(PostComposerActivity composer, String text) {
        composer.<EditText>findViewById(R.id.text_editor).setText(text);
        LinkViewSummary link = composer.findViewById(R.id.single_link_view);
        waitFor(() -> !link.isResolving());  // publishing waits while a link in the text is looked up
        // With no group chosen yet, this first publish opens the group picker.
        shadowOf(composer).clickMenuItem(R.id.publish);

        // Peeked from the composer so the picker's result can be paired with its request.
        Intent pick = shadowOf(composer).peekNextStartedActivityForResult().intent;
        GroupPickerActivity picker = next(GroupPickerActivity.class);
        waitFor(() -> shows(picker.findViewById(R.id.group_list), "General"));
        clickText(picker.findViewById(R.id.group_list), "General");
        shadowOf(composer).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Checks that the picked group shows before the second publish.
        assertEquals("General", composer.<TextView>findViewById(R.id.group_name).getText().toString());

        shadowOf(composer).clickMenuItem(R.id.publish);
        // The second publish closes the composer once the post is queued.
        waitFor(composer::isFinishing);
    }

    @Test
    public void postTypedInTheComposerIsPublishedToThePickedGroupAndShowsInTheFeed() {
        signInAndSync();
        PostsActivity feed = openFeed();
        // Queues the post. The sender below sends it.
        publish(feed, "Lunch at noon");
        runSender();
        assertEquals(0, new Select().from(PendingIten.class).execute().size());
        openFeedShowing("Lunch at noon");  // a new feed, loaded from the server
    }

    @Test
    public void postWithALinkThatHasNoPreviewIsPublished() {
        signInAndSync();
        PostComposerActivity composer = composeFrom(openFeed(), R.id.top_container).get();
        EditText text = composer.findViewById(R.id.text_editor);
        text.append("Minutes at " + server.url() + "minutes ");  // typed, so the link is looked up
        // Passes the editor's current text, so setText keeps the typed link.
        publishIn(composer, text.getText().toString());
        runSender();
        assertEquals(0, new Select().from(PendingIten.class).execute().size());
    }
}
