/*
 * Tests the profile tab and the side menu. It checks that the profile shows, that fields the
 * server fails to return are retried at most once per three-second pause, and that edits save
 * while an empty name is refused. It also checks the avatar flow of gallery pick, crop, upload and
 * display, and an upload whose session cannot be renewed. The gallery and crop screens are never
 * run: the test writes PNG files itself and hands their results back to the main screen. Menu
 * entries are clicked one at a time, each started screen being consumed before the next click.
 */
package app.profile;

import static app.group.GroupsTest.clickText;
import static app.group.GroupsTest.mainScreen;
import static app.group.GroupsTest.next;
import static app.group.GroupsTest.signInAndSync;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.soundcloud.android.crop.CropImageActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.mockwebserver.MockResponse;

import server.LocalServerInterceptor;

import app.composer.ComposerTest;
import app.group.GroupsTest;
import zalnovel.ServerTestBase;
import zalnovel.barbosasm.R;
import zalnovel.core.SessionManager;
import zalnovel.ui.activity.MemberListActivity;
import zalnovel.ui.activity.PageListActivity;
import zalnovel.ui.activity.PostsActivity;
import zalnovel.ui.activity.UserEditActivity;
import zalnovel.ui.activity.UserProfileActivity;

public class ProfileTest extends ServerTestBase {

    /**
     * Only the children currently laid out are searched; a match clicks that child with its index
     * as both position and id. If no child matches, the error lists the list's visible texts.
     */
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
        // Tab index 5 is the profile tab.
        PostsActivity activity = mainScreen(5);
        View profile = activity.findViewById(R.id.posts_container);
        waitFor(() -> visibleTexts(profile).contains("Communications"));
    }

    @Test
    public void fieldsTheServerFailsToGiveAreAskedForAgainAfterAPause() throws IOException {
        signInAndSync("sample.user", "sample-password");
        // The returned counter is read as the number of failed attempts for requests matching the
        // given query text.
        AtomicInteger failed = failing("badge=true");
        long start = SystemClock.uptimeMillis();
        PostsActivity activity = mainScreen(5);
        int[] steps = {0};
        // After the first failure the wait runs 60 more rounds, giving any retries time to happen.
        waitFor(() -> failed.get() > 0 && ++steps[0] > 60);
        // At most one request each pause of 3 s.
        assertTrue(failed.get() + " requests", failed.get() <= 1 + (SystemClock.uptimeMillis() - start) / 3000);

        // After this property is set, the same open tab must go on to show the profile without
        // being reopened.
        System.setProperty(LocalServerInterceptor.PROPERTY, server.url());
        waitFor(() -> visibleTexts(activity.findViewById(R.id.posts_container)).contains("Communications"));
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
        // The form's first field is the name and its second the department.
        EditText name = form.getChildAt(0).findViewById(R.id.text_input_edit_text);
        EditText department = form.getChildAt(1).findViewById(R.id.text_input_edit_text);
        name.setText("");
        shadowOf(edit).clickMenuItem(R.id.ready);
        // An emptied name gets the required-field error, and the editor stays open instead of
        // saving.
        waitFor(() -> name.getError() != null);
        assertEquals("This field is required", name.getError().toString());
        assertTrue(!edit.isFinishing());

        name.setText("Samantha Bars");
        department.setText("Treasury");
        shadowOf(edit).clickMenuItem(R.id.ready);
        waitFor(edit::isFinishing);
        // The editor's result goes back to the profile tab, which shows the saved values and edits them next.
        shadowOf(activity).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), null);
        waitFor(() -> visibleTexts(activity.findViewById(R.id.posts_container)).contains("Treasury"));
        // The saved name also updates the session's current user.
        assertEquals("Samantha Bars", SessionManager.getCurrentUser(activity).getDisplayName());
        shadowOf(activity).clickMenuItem(R.id.profile_edit);
        View again = next(activity, UserEditActivity.class).findViewById(R.id.user_fields_container);
        waitFor(() -> visibleTexts(again).contains("Samantha Bars") && visibleTexts(again).contains("Treasury"));
    }

    static File picture(String name, int width, int height) throws IOException {
        // Files go to the app's cache folder under a fixed name, so a second call with the same
        // name overwrites the first.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (OutputStream out = new FileOutputStream(file)) {
            // Writes a blank bitmap of the given size as PNG; PNG is lossless, so the quality
            // argument has no effect.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The profile tab of the sample user, who may write pictures. */
    private static PostsActivity myProfile() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ComposerTest.signInAndSync();  // the account sync sets the upload folder
        PostsActivity activity = mainScreen(5);
        waitFor(() -> visibleTexts(activity.findViewById(R.id.posts_container)).contains("Communications"));
        return activity;
    }

    /** Changes the photo from the profile's menu: a picture from the gallery, then cropped. */
    private static void pickNewPhoto(PostsActivity activity) throws IOException {
        // The photo menu opens a bottom sheet, whose view must exist before its gallery shortcut
        // can be clicked.
        shadowOf(activity).clickMenuItem(R.id.profile_change_photo);
        DialogFragment[] picker = {null};
        waitFor(() -> (picker[0] = ComposerTest.sheet(activity.getSupportFragmentManager())) != null && picker[0].getView() != null);
        picker[0].getView().findViewById(R.id.photo_shortcut).performClick();
        Intent gallery = shadowOf(activity).peekNextStartedActivityForResult().intent;
        // The started intent is a chooser whose wrapped intent asks for content.
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getAction());
        // The picked picture is 64 by 48, so the crop step has a non-square image to square.
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture("picked.png", 64, 48))));

        // Peeking leaves the intent in the queue; the crop screen is the next one started for a
        // result.
        Intent crop = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        // The crop writes the square picture to the output the app asked for (a new MediaStore picture).
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The square picture is written straight into the output the crop intent names, and that
        // same output is returned in the result.
        try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
            out.write(Files.readAllBytes(picture("cropped.png", 48, 48).toPath()));
        }
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)  // the picture is decoded, shrunk for the upload and shown
    public void newAvatarFromTheGalleryIsCroppedUploadedAndShown() throws Exception {
        PostsActivity activity = myProfile();
        pickNewPhoto(activity);

        // The member's server path is built from the session user's remote id.
        String me = "members/" + SessionManager.getCurrentUser(activity).getRemoteId();
        waitFor(() -> SessionManager.getCurrentUser(activity).getPhoto() != null);
        String photo = new JSONObject(ComposerTest.call(server, "sample.user", "sample-password", "GET", me, null)).getString("photo");
        // The uploaded photo is stored on the test server under its uploads path.
        assertTrue(photo, photo.startsWith(server.url() + "uploads/"));
        ImageView avatar = activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ProfileFragment).findFirst().get().getView().findViewById(R.id.user_image);
        waitFor(() -> avatar.getDrawable() instanceof LayerDrawable);
        // The first layer of the shown avatar is 48 wide, the width of the cropped picture rather
        // than the 64-wide original.
        assertEquals(48, ((BitmapDrawable) ((LayerDrawable) avatar.getDrawable()).getDrawable(0)).getBitmap().getWidth());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void avatarUploadEndsWithAnErrorWhenTheSessionCannotBeRenewed() throws Exception {
        PostsActivity activity = myProfile();
        // The upload finds the session expired, and renewing it fails.
        proxy(request -> request.getPath().contains("/files?tags") ? new MockResponse().setResponseCode(401)
                : request.getPath().startsWith("/authentication") ? new MockResponse().setResponseCode(500) : null);
        // With those answers in place, the same pick-and-crop flow must end in the error message
        // instead of a new photo.
        pickNewPhoto(activity);
        waitFor(() -> visibleTexts(activity.getWindow().getDecorView()).contains("Could not update the profile picture"));
    }

    @Test
    public void sideMenuShowsMeAndOpensItsEntries() {
        signInAndSync("sample.user", "sample-password");
        // Tab index 4 is the side menu.
        PostsActivity activity = mainScreen(4);
        View menu = activity.findViewById(R.id.posts_container);
        waitFor(() -> visibleTexts(menu).contains("Sample User"));
        ListView entries = menu.findViewById(R.id.new_menu_item_list);
        // Each entry click starts a screen that `next` consumes, so the following click is checked
        // against its own started intent.
        clickItem(entries, "Members");
        next(activity, MemberListActivity.class);
        clickItem(entries, "Pages");
        next(activity, PageListActivity.class);
        // The my-profile button opens the user's profile screen, which shows the same profile data
        // as the tab.
        menu.findViewById(R.id.button_my_profile).performClick();
        UserProfileActivity me = next(activity, UserProfileActivity.class);
        waitFor(() -> visibleTexts(me.getWindow().getDecorView()).contains("Communications"));
    }
}
