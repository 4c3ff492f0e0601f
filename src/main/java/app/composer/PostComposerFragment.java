/*
 * Runs a post composer screen. It offers a rich-text editor with mentions, hashtags, link cards
 * and inline formatting, takes attachments from the phone, camera, keyboard, share intents or
 * Google Drive, and then publishes a new post, saves an edit or shares an existing post. The
 * fragment arguments choose the mode: no post id means a new post, a post id alone means editing a
 * stored post, and the share flag means wrapping another post. Attachment requests pass through
 * permission checks, come back in onActivityResult or onRequestPermissionsResult, and end as views
 * in the single-preview slot or the two horizontal strips. The tag on groupNameView carries the
 * chosen group id between group selection, draft saving and PublishTask, which builds the HTML
 * body on a background thread; a draft is written when the screen is destroyed unless publishing
 * switched that off.
 */
package app.composer;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.activeandroid.Model;
import com.activeandroid.query.Select;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.f_2;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.linkedin.android.spyglass.ui.MentionsEditText;
import com.linkedin.android.spyglass.ui.PasteMentionsEditText;
import com.linkedin.android.spyglass.ui.SuggestionsRichEditorView;

import app.social.AttachmentManager;
import app.social.DraftManager;
import app.social.GroupRepository;
import app.social.PermissionLoader;
import app.social.PostHelper;
import app.social.SearchService;
import app.picker.ChooserSheetFragment;
import app.picker.PickerSheetFragment;
import app.util.AnalyticsTracker;
import app.util.AndroidUtils;
import app.util.FileExtensionUtils;
import app.util.KeyboardVisibilityListener;
import app.util.SocialUtils;
import app.util.SpanUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import zalnovel.barbosasm.R;
import zalnovel.core.SessionManager;
import zalnovel.model.Attachment;
import zalnovel.model.Draft;
import zalnovel.model.FileLink;
import zalnovel.model.GroupDefault;
import zalnovel.model.LinkPreview;
import zalnovel.model.Post;
import zalnovel.model.Theme;
import zalnovel.model.User;
import zalnovel.model.search.GroupSummary;
import zalnovel.ui.activity.DraftsActivity;
import zalnovel.ui.activity.GroupPickerActivity;
import zalnovel.ui.activity.NewGalleryActivity;
import zalnovel.ui.activity.PostsActivity;
import zalnovel.ui.activity.SBCameraActivity;
import zalnovel.ui.view.AttachmentView;
import zalnovel.ui.view.CompactAttachmentView;
import zalnovel.ui.view.PostShareView;
import zalnovel.ui.view.link.FileLinkView;
import zalnovel.ui.view.link.HashtagWatcher;
import zalnovel.ui.view.link.LinkViewSummary;
import zalnovel.ui.view.link.MentionWatcher;

/**
 * Implements the click, picker-sheet, paste/content and Google API callback interfaces itself, and
 * passes this to each view, sheet and client it creates.
 */
public class PostComposerFragment extends Fragment
        implements View.OnClickListener, PickerSheetFragment.PickerListener,
        PasteMentionsEditText.g_2, PasteMentionsEditText.h_2,
        GoogleApiClient.OnConnectionFailedListener,
        GoogleApiClient.ConnectionCallbacks {
    /**
     * Request codes go out through startActivityForResult, requestPermissions and
     * startIntentSenderForResult and are matched again in onActivityResult and
     * onRequestPermissionsResult; the upload permission code 334 and the Drive resolution code 445
     * are written as literals further down.
     */
    private final static int PHOTO_REQUEST_CODE = 1339;
    private final static int PHOTO_PERMISSION_CODE = 229;
    private final static int CAMERA_PERMISSION_CODE = 335;
    private final static int FILE_PERMISSION_CODE = 987;
    private final static int CAMERA_INTENT = 9218;
    private final static int DRIVE_PICKER_REQUEST_CODE = 446;
    private final static int PUBLISH_REQUEST_CODE = 86;
    private final static int DRAFTS_REQUEST_CODE = 273;

    /**
     * Besides the label, its tag holds the target group id as an Integer: -2 until a group is
     * chosen, -1 for public, otherwise the group's remote id; saveDraft and publishing read it
     * back.
     */
    private TextView groupNameView;
    /**
     * The rich editor view; the actual text field inside it is looked up each time with
     * R.id.text_editor.
     */
    SuggestionsRichEditorView editor;
    /**
     * Strip for image and video attachment views; exactly one child here with an empty file strip
     * marks the single-preview layout (see showAttachmentPreview).
     */
    LinearLayout attachmentContainer;
    private FrameLayout singleImageContainer;
    private HorizontalScrollView attachmentWrapper;
    private HorizontalScrollView attachmentFileWrapper;
    /**
     * Strip for attachments of other types and for Drive file links.
     */
    LinearLayout attachmentFileContainer;
    private View bottomBar;
    private View publishGroupContainer;
    /**
     * Card for a URL found in the text; the publish button refuses while it is resolving, and
     * PublishTask attaches its resolved preview.
     */
    LinkViewSummary singleLinkView;
    private MentionWatcher mentionsHelper;
    private TextView publishInLabel;
    private SearchService userSearcher;
    /**
     * The post being composed; it is assigned on background threads in loadExistingPost and stays
     * null in edit mode until that load finishes.
     */
    Post post;
    /**
     * Draft tied to this session; created on the first save or replaced by loadDraft, and handed
     * to DraftsActivity.
     */
    private Draft draft;
    private GoogleApiClient googleApiClient;
    /**
     * Set when the user picks Drive, so the first onConnected resets the account instead of
     * opening the picker.
     */
    private boolean pickingFromDrive;
    /**
     * Insert buttons, swapped with the formatting buttons below by ComposerAccessibilityDelegate.
     */
    private View fileAddButton;
    private View photoAddButton;
    private View mentionAddButton;
    private View draftsButton;
    private View boldButton;
    private View italicButton;
    private View underlineButton;
    private View h1Button;
    private View hyperlinkButton;
    /**
     * Drive metadata fetches in flight: incremented in addDriveFile and decremented on a worker
     * thread; publishing is refused while it is above zero.
     */
    transient int pendingUploadCount = 0;
    /**
     * Turned off by PublishTask when it publishes without a draft, so the save in onDestroy does
     * not store the published text as a new draft.
     */
    private boolean draftSavingEnabled = true;

    /**
     * Uses selection-change accessibility events to swap the toolbar: while text is selected the
     * formatting buttons show and the insert buttons hide, and the reverse happens when the
     * selection collapses.
     */
    private class ComposerAccessibilityDelegate extends View.AccessibilityDelegate {
        @Override
        public void sendAccessibilityEvent(View host, int eventType) {
            // The base call keeps the normal accessibility dispatch; the toolbar swap only adds to
            // it.
            super.sendAccessibilityEvent(host, eventType);

            if (eventType == AccessibilityEvent.TYPE_VIEW_TEXT_SELECTION_CHANGED) {
                boolean hasSelection = editor.<MentionsEditText>findViewById(R.id.text_editor).hasSelection();
                int edit = hasSelection ? View.GONE : View.VISIBLE;
                int format = hasSelection ? View.VISIBLE : View.GONE;

                fileAddButton.setVisibility(edit);
                photoAddButton.setVisibility(edit);
                mentionAddButton.setVisibility(edit);
                draftsButton.setVisibility(edit);
                boldButton.setVisibility(format);
                italicButton.setVisibility(format);
                underlineButton.setVisibility(format);
                hyperlinkButton.setVisibility(format);
            }
        }
    }

    /**
     * Shared by every FileLinkView added in addDriveFileLink; the handler is built with this
     * fragment.
     */
    private FileLinkView.OnFileLinkRemovedListener fileLinkRemovedListener = new FileLinkRemover(this);

    /**
     * One handler for every clickable view, dispatched by view id. attachment_view and
     * single_image open the gallery only when the clicked view is an AttachmentView, so a tap on
     * the plain single-image container does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.attachment_view:
            case R.id.single_image: {
                if (v instanceof AttachmentView) {
                    NewGalleryActivity.start(v.getContext(), ((AttachmentView) v).getAttachment().getUrl());
                }
            }
            break;
            // The photo button opens the same permission-checked picker sheet as the file flow,
            // not the system photo chooser.
            case R.id.photo_add: {
                openFilePickerWithPermission();
            }
            break;
            case R.id.mention_add: {
                // Appends the mention trigger and raises the keyboard so the user can type the
                // name right away.
                editor.<MentionsEditText>findViewById(R.id.text_editor).append("@");
                AndroidUtils.showKeyboard(v.getContext(), editor.<MentionsEditText>findViewById(R.id.text_editor));
            }
            break;
            case R.id.file_add: {
                AnalyticsTracker.trackAction(getContext(), "Clique em enviar arquivos");
                showAttachmentOptions();
            }
            break;
            case R.id.drafts: {
                // The current text is saved first, so the drafts screen receives the draft now
                // tied to this session.
                saveDraft(false);
                DraftsActivity.start(PostComposerFragment.this, draft);
            }
            break;
            // Formatting buttons toggle: applyStyle removes a matching span in the selection or
            // else adds this new one.
            case R.id.bold: {
                applyStyle(new StyleSpan(Typeface.BOLD));
            }
            break;
            // Italic uses the androidx.core resource id, matching the lookup in onCreateView.
            case androidx.core.R.id.italic: {
                applyStyle(new StyleSpan(Typeface.ITALIC));
            }
            break;
            case R.id.underline: {
                applyStyle(new UnderlineSpan());
            }
            break;
            case R.id.h1: {
                // The heading is a 24 absolute size span; the true argument makes the size
                // density-independent.
                applyStyle(new AbsoluteSizeSpan(24, true));
            }
            break;
            case R.id.hyperlink: {
                insertHyperlink();
            }
            break;
            // Tapping the target group opens the group picker to change where the post goes.
            case R.id.publish_group_container: {
                GroupPickerActivity.start(PostComposerFragment.this, false);
            }
        }
    }

    /**
     * Built with this fragment and installed on the editor in setupEditor, together with the
     * mention watcher below.
     */
    private final com.linkedin.android.spyglass.tokenization.interfaces.QueryTokenReceiver queryTokenReceiver =
            new MentionTokenHandler(this);

    private final MentionsEditText.MentionWatcher mentionsListener =
            new MentionTracker(this);

    @Override
    public void onConnectionSuspended(int cause) {

    }

    /**
     * Packs the launch options into arguments. The post id is stored only when positive and the
     * group name only when non-null, because later code tests containsKey: a present post id means
     * edit or share mode, and a name plus an id lets onViewCreated preselect the group. Example:
     * newInstance(0, null, 5, 0, false) stores OPEN_MODE 0, GROUP_REMOTE_ID 5 and SHARE_POST
     * false, which gives a new post with no preselected group.
     */
    public static PostComposerFragment newInstance(int openMode, @Nullable String groupName,
                                                   int groupRemoteId, int postRemoteId, boolean shared) {
        Bundle args = new Bundle();
        args.putInt("zalnovel.extra.newPost.OPEN_MODE", openMode);
        args.putInt("zalnovel.extra.newPost.GROUP_REMOTE_ID", groupRemoteId);
        if (postRemoteId > 0) {
            args.putInt("zalnovel.extra.newPost.POST_REMOTE_ID", postRemoteId);
        }
        if (groupName != null) {
            args.putString("zalnovel.extra.newPost.GROUP_DISPLAY_NAME", groupName);
        }
        args.putBoolean("zalnovel.extra.newPost.SHARE_POST", shared);
        final PostComposerFragment composerFragment = new PostComposerFragment();
        composerFragment.setArguments(args);
        return composerFragment;
    }

    /**
     * Each hashtag that the watcher reports gets a hashtag span over its bounds in the editor.
     */
    private void setupEditorSpanListener() {
        // noinspection Convert2Lambda
        editor.addTextChangedListener(new HashtagWatcher(new HashtagWatcher.OnHashtagListener() {
            @Override
            public void onHashtag(int spanStart, int spanEnd) {
                SpanUtils.applyHashtagSpan(editor, spanStart, spanEnd);
            }
        }));
    }

    /**
     * Creates the link watcher once and reuses it. URLs matching AndroidUtils.URL_PATTERN are
     * reported to LinkAddedListener, and the watcher has to be added as a text listener before it
     * sees any edits.
     */
    private void setupMentionsHelper() {
        if (mentionsHelper == null) {
            mentionsHelper = new MentionWatcher(editor.<MentionsEditText>findViewById(R.id.text_editor));
        }
        mentionsHelper.setMentionPattern(new MentionWatcher.MentionPattern(AndroidUtils.URL_PATTERN, new LinkAddedListener(this)));
        editor.addTextChangedListener(mentionsHelper);
    }

    /**
     * The camera screen needs both camera and microphone access; if either is missing, both are
     * requested and onRequestPermissionsResult starts the camera once all are granted.
     */
    private void openCameraWithPermission() {
        if (AndroidUtils.hasPermission(getContext(), Manifest.permission.CAMERA) &&
                AndroidUtils.hasPermission(getContext(), Manifest.permission.RECORD_AUDIO)) {
            SBCameraActivity.start(PostComposerFragment.this);
        } else {
            requestPermissions(
                    new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},
                    CAMERA_PERMISSION_CODE);
        }
    }

    /**
     * Without storage permission the request goes out with PHOTO_PERMISSION_CODE, and
     * onRequestPermissionsResult opens the chooser after the grant.
     */
    private void pickPhotoWithPermission() {
        if (AndroidUtils.hasPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            launchPhotoChooser();
        } else {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    PHOTO_PERMISSION_CODE);
        }
    }

    /**
     * The result comes back to onActivityResult under PHOTO_REQUEST_CODE, where its data URI is
     * attached.
     */
    private void launchPhotoChooser() {
        startActivityForResult(Intent.createChooser(FileExtensionUtils.createPickIntent(), getString(R.string.pictureSelection)), PHOTO_REQUEST_CODE);
    }

    /**
     * Same storage check, but after a grant the sheet is shown through tryShowFilePicker, with one
     * delayed retry.
     */
    private void openFilePickerWithPermission() {
        if (AndroidUtils.hasPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            showFileSourcePicker();
        } else {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    FILE_PERMISSION_CODE);
        }
    }

    /**
     * The sheet reports back through the PickerListener methods onPhotoPick and onFilePick.
     */
    private void showFileSourcePicker() {
        PickerSheetFragment.show(getChildFragmentManager(), this);
    }

    /**
     * Returns false instead of throwing, so the permission callback can schedule a delayed retry.
     */
    private boolean tryShowFilePicker() {
        try {
            showFileSourcePicker();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Does nothing until connectDrive has built the client. The picked file comes back to
     * onActivityResult under DRIVE_PICKER_REQUEST_CODE, and a failure to start the sender is only
     * printed.
     */
    private void launchDrivePicker() {
        if (googleApiClient != null) {
            AnalyticsTracker.trackAction(getContext(), "Enviar arquivo do drive");
            IntentSender intentSender =
                    com.google.android.gms.drive.b_2.l.a().a(googleApiClient);
            try {
                startIntentSenderForResult(intentSender, DRIVE_PICKER_REQUEST_CODE, null, 0, 0, 0, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Colors mentions from the session theme: primary for the text, secondary as the background
     * when selected. With no theme the editor keeps its default mention style.
     */
    private void applyMentionTheme() {
        Theme theme = SessionManager.getTheme(getContext());
        if (theme != null) {
            com.linkedin.android.spyglass.mentions.MentionSpanConfig.Builder spanBuilder = new com.linkedin.android.spyglass.mentions.MentionSpanConfig.Builder();
            spanBuilder.setMentionTextColor(theme.getPrimary());
            spanBuilder.setSelectedMentionTextColor(theme.getPrimary());
            spanBuilder.setSelectedMentionTextBackgroundColor(theme.getSecondary());
            com.linkedin.android.spyglass.mentions.MentionSpanConfig mentionsSpanConfig = spanBuilder.build();
            editor.<MentionsEditText>findViewById(R.id.text_editor).setMentionSpanConfig(mentionsSpanConfig);
        }
    }

    /**
     * Toggles a link on the selection: if a URLSpan already overlaps the range it is removed,
     * otherwise a dialog asks for the address. The range is read before the dialog opens, so the
     * link goes on the selection made when the button was tapped.
     */
    private void insertHyperlink() {
        // Only the class of this template matters to removeMatchingSpan, so any existing link in
        // the range matches, whatever its URL.
        URLSpan spanTemplate = new URLSpan("");
        final int[] range = getSelectionRange();
        int spanStart = range[0];
        int spanEnd = range[1];
        if (!removeMatchingSpan(spanStart, spanEnd, spanTemplate)) {
            final View v = getLayoutInflater().inflate(R.layout.text_input, null, false);
            final EditText input = v.findViewById(R.id.input);
            input.setHint(getString(R.string.composer_posting_add_hyperlink_hint));
            new AlertDialog.Builder(getContext())
                    .setTitle(R.string.composer_posting_add_hyperlink_title)
                    .setView(v)
                    .setNegativeButton(R.string.cancel, (d, w) -> AndroidUtils.hideKeyboard(getContext(), getView()))
                    .setPositiveButton(R.string.composer_posting_add_hyperlink_button, (d, w) -> {
                        String text = input.getText().toString();
                        if (!text.startsWith("http://") && !text.startsWith("https://")) {
                            text = "http://" + text;
                        }
                        // Exclusive bounds keep text typed at either edge of the selection out of
                        // the link.
                        editor.<MentionsEditText>findViewById(R.id.text_editor).getMentionsText().setSpan(new URLSpan(text), spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }).show();
        }
    }

    /**
     * Fetches the stored post by the argument id on a single worker thread, then fills the editor
     * on the UI thread and disables the group selector, so the target group cannot be changed
     * while editing.
     */
    private void loadExistingPost() {
        // post stays null until this background load finishes. Publishing in the meantime is
        // ignored.
        Executors.newSingleThreadExecutor().execute(() -> {
            post = Post.getPost(getArguments().getInt("zalnovel.extra.newPost.POST_REMOTE_ID"), false);
            getActivity().runOnUiThread(() -> {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                publishGroupContainer.setEnabled(false);
                PostHelper.setRichText(post.getBody(), editor);
            });
        });

        // Runs at once on the calling thread. Edit mode does not register the keyboard listener
        // that adjusts this padding in onViewCreated, so the padding stays at 0.
        editor.setPadding(editor.getPaddingLeft(), editor.getPaddingTop(),
                editor.getPaddingRight(), 0);
    }

    /**
     * Sets up sharing of another post. A fresh draft post replaces the one made in onViewCreated,
     * the argument group is loaded asynchronously, and the toolbar is hidden. The shared post is
     * then looked up on a worker thread, shown as a card and set as the new post's parent.
     */
    private void prepareSharedPost() {
        post = PostHelper.createDraftPost(getContext());

        final Bundle args = getArguments();
        // newInstance always stores this key, so the group lookup runs for every share built
        // through it; GroupSelectListener receives the result.
        if (args.containsKey("zalnovel.extra.newPost.GROUP_REMOTE_ID")) {
            GroupRepository.loadLocalGroupAsync(args.getInt("zalnovel.extra.newPost.GROUP_REMOTE_ID"),
                    new GroupSelectListener(PostComposerFragment.this));
        }

        publishInLabel.setText(R.string.new_composer_publish_in_share);
        bottomBar.setVisibility(View.GONE);
        editor.setPadding(editor.getPaddingLeft(), editor.getPaddingTop(),
                editor.getPaddingRight(), 0);

        Executors.newCachedThreadPool().execute(() -> {
            // Several local rows can share one actionId; ordering by _id descending makes
            // executeSingle return the most recently inserted one.
            final Post sharedPost = new Select()
                    .from(Post.class)
                    .where("actionId = ?", args.getInt("zalnovel.extra.newPost.POST_REMOTE_ID"))
                    .orderBy("_id DESC")
                    .executeSingle();
            // With no matching local row there is no card and the new post gets no parent.
            if (sharedPost != null) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                // Attachments come from their own table and are loaded here on the worker thread,
                // before the card binds them.
                sharedPost.setAttachments(AttachmentManager.getPostAttachments(sharedPost.getId()));
                getActivity().runOnUiThread(() -> {
                    PostShareView postShareView = new PostShareView(getContext());
                    postShareView.bindPost(sharedPost, false);
                    post.setParent(sharedPost);
                    singleImageContainer.addView(postShareView);
                    // With the keyboard up the card starts hidden. The keyboard listener shows it
                    // again when the keyboard closes, because share mode always takes its
                    // single-container branch.
                    if (KeyboardVisibilityListener.isVisible()) {
                        singleImageContainer.setVisibility(View.GONE);
                    }
                });
            }
        });
    }

    /**
     * Bottom sheet for the attachment source. Drive sets pickingFromDrive before connecting, so
     * onConnected resets the account first; phone goes to the photo chooser. The sheet closes
     * after any choice, including ids that neither case handles.
     */
    private void showAttachmentOptions() {
        final BottomSheetDialogFragment dialogFragment = ChooserSheetFragment.newInstance(
                (id, sheet) -> {
                    switch (id) {
                        case R.id.pick_from_drive:
                            pickingFromDrive = true;
                            connectDrive();
                            break;
                        case R.id.pick_from_phone:
                            pickPhotoWithPermission();
                            break;
                    }
                    sheet.dismiss();
                });
        dialogFragment.show(getChildFragmentManager(), ChooserSheetFragment.class.getName());
    }

    /**
     * Bounds are ordered because a selection dragged backwards reports its start after its end:
     * start 12 and end 4 give [4, 12]. With no selection both bounds equal the cursor position.
     */
    private int[] getSelectionRange() {
        int start = editor.<MentionsEditText>findViewById(R.id.text_editor).getSelectionStart();
        int end = editor.<MentionsEditText>findViewById(R.id.text_editor).getSelectionEnd();
        if (start > end) {
            int tmp = start;
            start = end;
            end = tmp;
        }
        return new int[]{start, end};
    }

    /**
     * Closes the picker sheet if one is found under PickerSheetFragment's simple class name;
     * called on pause and before a pick is handled.
     */
    private void dismissAttachmentSheet() {
        final BottomSheetDialogFragment pickerSheetFragment =
                (BottomSheetDialogFragment) getChildFragmentManager().findFragmentByTag(PickerSheetFragment.class.getSimpleName());
        if (pickerSheetFragment != null) {
            pickerSheetFragment.dismiss();
        }
    }

    /**
     * Refreshes the attachment areas after a change. One media child and no files is the
     * single-preview state set by showAttachmentPreview, so it is left alone. Otherwise both
     * strips show and the big preview hides, and the link card shows only when both strips are
     * empty and a link is present, for example after the last attachment is removed while the text
     * still holds a link.
     */
    final void updateAttachmentVisibility() {
        if (attachmentContainer.getChildCount() == 1 &&
                attachmentFileContainer.getChildCount() == 0) {
            // keep current visibility
        } else {
            attachmentWrapper.setVisibility(View.VISIBLE);
            attachmentFileWrapper.setVisibility(View.VISIBLE);
            singleImageContainer.setVisibility(View.GONE);
            if (attachmentContainer.getChildCount() == 0 &&
                    attachmentFileContainer.getChildCount() == 0 &&
                    singleLinkView.getCurrentLink() != null) {
                singleLinkView.setVisibility(View.VISIBLE);
            } else {
                singleLinkView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Wires mention queries, link detection and hashtag spans into the editor. onViewCreated calls
     * it before open mode 3 or an incoming intent can append text.
     */
    private void setupEditor() {
        editor.setQueryTokenReceiver(queryTokenReceiver);
        editor.addMentionWatcher(mentionsListener);
        setupMentionsHelper();
        setupEditorSpanListener();
    }

    /**
     * Dispatches returned results by request code; every branch acts only on RESULT_OK, so a
     * cancel leaves the composer unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case PUBLISH_REQUEST_CODE: {
                if (resultCode == Activity.RESULT_OK) {
                    // The group id defaults to -1 when missing. setGroupTarget runs first and the
                    // tag is then set again, so the returned id is kept even when the name is null
                    // and setGroupTarget had written -1.
                    final String groupName = data.getStringExtra("zalnovel.result.extra.GROUP_REMOTE_NAME");
                    final int groupRemoteId = data.getIntExtra("zalnovel.result.extra.GROUP_REMOTE_ID", -1);
                    setGroupTarget(groupName, groupRemoteId);
                    groupNameView.setTag(groupRemoteId);
                }
            }
            break;
            case PHOTO_REQUEST_CODE: {
                if (resultCode == Activity.RESULT_OK) {
                    Uri uri = data.getData();
                    // A chooser result without a data URI is dropped.
                    if (uri != null) {
                        attachUri(uri, true, "Zalnovel");
                    }
                }
            }
            break;
            case CAMERA_INTENT: {
                if (resultCode == Activity.RESULT_OK) {
                    // Camera results are attached with the same keep flag and source as gallery
                    // picks.
                    attachUri(data.getData(), true, "Zalnovel");
                }
            }
            break;
            case DRIVE_PICKER_REQUEST_CODE: {
                if (resultCode == Activity.RESULT_OK) {
                    // addDriveFile shows an error toast when the id extra is missing.
                    addDriveFile(data.<DriveId>getParcelableExtra("response_drive_id"));
                }
            }
            break;
            case DRAFTS_REQUEST_CODE: {
                if (resultCode == Activity.RESULT_OK) {
                    // The chosen draft replaces the editor content and becomes this session's
                    // draft.
                    loadDraft((Draft) data.getParcelableExtra("zalnovel.extras.DRAFT"));
                }
            }
            break;
        }
    }

    /**
     * Resumes a flow that was waiting for permissions, but only when every requested permission
     * was granted. After any denial nothing happens, and URIs queued by attachUri stay queued for
     * a later grant.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean result = AndroidUtils.allGranted(grantResults);
        if (result) {
            switch (requestCode) {
                case CAMERA_PERMISSION_CODE: {
                    SBCameraActivity.start(PostComposerFragment.this);
                }
                break;
                case PHOTO_PERMISSION_CODE: {
                    launchPhotoChooser();
                }
                break;
                case FILE_PERMISSION_CODE: {
                    if (!tryShowFilePicker()) {
                        // If the sheet cannot be shown right away, it is tried once more 2000 ms
                        // later; the outcome of that retry is not checked.
                        retryFilePickerLater(2000);
                    }
                }
                break;
                // 334 is the code used by attachUri. The queued uploads run in the order they were
                // added, and the list is then emptied so a later grant does not upload them twice.
                case 334: {
                    for (Runnable upload : pendingUploads) {
                        upload.run();
                    }
                    pendingUploads.clear();
                }
                break;
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called, which adds the publish item.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // In edit mode the same publish item is relabelled as save; its handler stays the same.
        inflater.inflate(R.menu.publish, menu);
        if (getArguments().containsKey("zalnovel.extra.newPost.POST_REMOTE_ID")) {
            final MenuItem publish = menu.findItem(R.id.publish);
            publish.setTitle(R.string.composer_save_menu_item);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.publish) {
            AndroidUtils.hideKeyboard(getContext(), getView());

            if (singleLinkView.isResolving()) {
                Toast.makeText(getContext(), R.string.composer_sending_link, Toast.LENGTH_SHORT).show();
                return true;
            }

            if (post == null) {
                return true;
            }

            // Fresh attachments alone are enough to publish with empty text.
            if (!TextUtils.isEmpty(editor.getText()) || post.getFreshAttachments().size() > 0) {
                if (pendingUploadCount > 0) {
                    Toast.makeText(getContext(), R.string.composer_posting_file, Toast.LENGTH_LONG).show();
                    return true;
                }

                // The tag is always an Integer here, set by onCreateView, setGroupTarget or
                // onActivityResult.
                int selectedGroup = (Integer) groupNameView.getTag();
                if (selectedGroup == -2) {
                    GroupPickerActivity.start(PostComposerFragment.this, false);
                    return true;
                }

                item.setEnabled(false);
                new PublishTask().executeOnExecutor(Executors.newCachedThreadPool(), selectedGroup);
            } else {
                Toast.makeText(getContext(), R.string.compose_insert_body_required, Toast.LENGTH_SHORT).show();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @NonNull
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_post_composer, container, false);
        groupNameView = view.findViewById(R.id.group_name);
        editor = view.findViewById(R.id.newpost_message);
        attachmentContainer = view.findViewById(R.id.attachment_container);
        singleImageContainer = view.findViewById(R.id.single_image);
        attachmentWrapper = view.findViewById(R.id.attachment_wrapper);
        attachmentFileContainer = view.findViewById(R.id.attachment_file_container);
        bottomBar = view.findViewById(R.id.bottom_bar);
        attachmentFileWrapper = view.findViewById(R.id.attachment_file_wrapper);
        singleLinkView = view.findViewById(R.id.single_link_view);
        publishGroupContainer = view.findViewById(R.id.publish_group_container);
        publishInLabel = view.findViewById(R.id.publish_in_label);
        fileAddButton = view.findViewById(R.id.file_add);
        photoAddButton = view.findViewById(R.id.photo_add);
        mentionAddButton = view.findViewById(R.id.mention_add);
        draftsButton = view.findViewById(R.id.drafts);
        boldButton = view.findViewById(R.id.bold);
        italicButton = view.findViewById(androidx.core.R.id.italic);
        underlineButton = view.findViewById(R.id.underline);
        h1Button = view.findViewById(R.id.h1);
        hyperlinkButton = view.findViewById(R.id.hyperlink);

        // -2 means no target has been chosen yet; publishing sends the user to the group picker
        // until setGroupTarget or a picker result replaces it.
        groupNameView.setTag(-2);

        publishGroupContainer.setOnClickListener(this);

        // Both attachment buttons start hidden without the file.upload permission.
        boolean hasFilePermission = PermissionLoader.hasPermission("file.upload");
        int permissionVisibility = hasFilePermission ? View.VISIBLE : View.GONE;
        photoAddButton.setVisibility(permissionVisibility);
        fileAddButton.setVisibility(permissionVisibility);

        fileAddButton.setOnClickListener(this);
        photoAddButton.setOnClickListener(this);
        mentionAddButton.setOnClickListener(this);
        draftsButton.setOnClickListener(this);
        boldButton.setOnClickListener(this);
        italicButton.setOnClickListener(this);
        underlineButton.setOnClickListener(this);
        h1Button.setOnClickListener(this);
        hyperlinkButton.setOnClickListener(this);

        // The delegate swaps the insert and format buttons when the selection changes.
        editor.<MentionsEditText>findViewById(R.id.text_editor).setAccessibilityDelegate(new ComposerAccessibilityDelegate());
        editor.<PasteMentionsEditText>findViewById(R.id.text_editor).setOnTextPasted(this);

        if (!getArguments().containsKey("zalnovel.extra.newPost.POST_REMOTE_ID")) {
            // content inserted from the keyboard is only accepted for new posts
            editor.<PasteMentionsEditText>findViewById(R.id.text_editor).setContentAvailableListener(this);
        }

        // This is needed to focus back on editor after clicking in non-editable
        // parts of the dashboard
        view.findViewById(R.id.content_container_focusable).setOnClickListener((v) -> AndroidUtils.showKeyboard(v.getContext(), editor.<MentionsEditText>findViewById(R.id.text_editor)));

        applyMentionTheme();

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (!PermissionLoader.hasPermission("composer.view")) {
            getActivity().finish();
            return;
        }

        userSearcher = new SearchService(getContext());

        setupEditor();

        if (getArguments().containsKey("zalnovel.extra.newPost.POST_REMOTE_ID") &&
                !getArguments().getBoolean("zalnovel.extra.newPost.SHARE_POST")) {
            // if there is a remote id try to retrieve it
        } else {
            post = PostHelper.createDraftPost(getContext());

            // Keyboard up: the previews hide and 68dp of bottom padding is reserved. Keyboard
            // down: after 250 ms the layout is rebuilt from the current state. One media
            // attachment, or share mode, shows the single container with 16dp. More media or any
            // file shows both strips. Otherwise a resolved link shows its card over 300dp. If none
            // of these applies, the padding stays as the keyboard left it.
            KeyboardVisibilityListener.register(getActivity(), (visible) -> {
                        // The callback can arrive after the screen has closed, so it returns early
                        // in that case.
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }
                        if (visible) {
                            editor.setPadding(editor.getPaddingLeft(), editor.getPaddingTop(), editor.getPaddingRight(), com.facebook.rebound.ui.Util.dpToPx(68, getResources()));
                            singleImageContainer.setVisibility(View.GONE);
                            attachmentWrapper.setVisibility(View.GONE);
                            attachmentFileWrapper.setVisibility(View.GONE);
                            singleLinkView.setVisibility(View.GONE);
                        } else {
                            singleImageContainer.postDelayed(() -> {
                                if ((attachmentContainer.getChildCount() == 1 && attachmentFileContainer.getChildCount() == 0) || getArguments().getBoolean("zalnovel.extra.newPost.SHARE_POST")) {
                                    editor.setPadding(editor.getPaddingLeft(), editor.getPaddingTop(), editor.getPaddingRight(), com.facebook.rebound.ui.Util.dpToPx(16, getResources()));
                                    singleImageContainer.setVisibility(View.VISIBLE);
                                } else if (attachmentContainer.getChildCount() > 1 || attachmentFileContainer.getChildCount() > 0) {
                                    editor.setPadding(editor.getPaddingLeft(), editor.getPaddingTop(), editor.getPaddingRight(), com.facebook.rebound.ui.Util.dpToPx(16, getResources()));
                                    attachmentWrapper.setVisibility(View.VISIBLE);
                                    attachmentFileWrapper.setVisibility(View.VISIBLE);
                                } else if ((singleLinkView.getResolvedLink() != null)) {
                                    singleLinkView.setVisibility(View.VISIBLE);
                                    editor.setPadding(editor.getPaddingLeft(), editor.getPaddingTop(), editor.getPaddingRight(), com.facebook.rebound.ui.Util.dpToPx(300, getResources()));
                                }
                            }, 250);
                        }
            });

            singleLinkView.setOnLinkRemoved((v) -> {
                singleLinkView.setVisibility(View.GONE);
                editor.setPadding(editor.getPaddingLeft(), editor.getPaddingTop(), editor.getPaddingRight(), com.facebook.rebound.ui.Util.dpToPx(68, getResources()));
                AnalyticsTracker.trackAction(getContext(), "Link card removido");
            });
        }

        // Open modes: 1 opens the file picker sheet, 2 the source chooser, 3 starts a mention by
        // appending '@', and 4 opens the drafts list while no draft exists yet; any other value
        // just shows the composer.
        if (getArguments().containsKey("zalnovel.extra.newPost.OPEN_MODE")) {
            switch (getArguments().getInt("zalnovel.extra.newPost.OPEN_MODE")) {
                case 1:
                    openFilePickerWithPermission();
                    break;
                case 2:
                    showAttachmentOptions();
                    break;
                case 4:
                    DraftsActivity.start(PostComposerFragment.this, draft);
                    break;
                case 3:
                    editor.<MentionsEditText>findViewById(R.id.text_editor).append("@");
                    break;
            }
        }

        ListView mentionsAutocompleteView = view.findViewById(R.id.suggestions_list);
        View autocompleteContainerView = view.findViewById(R.id.suggestion_container);
        editor.a(mentionsAutocompleteView, autocompleteContainerView);

        // Preselecting a group needs both the id and the name.
        if (getArguments().containsKey("zalnovel.extra.newPost.GROUP_REMOTE_ID") &&
                getArguments().containsKey("zalnovel.extra.newPost.GROUP_DISPLAY_NAME")) {
            final Bundle args = getArguments();
            setGroupTarget(args.getString("zalnovel.extra.newPost.GROUP_DISPLAY_NAME"),
                    args.getInt("zalnovel.extra.newPost.GROUP_REMOTE_ID"));
        } else if (getArguments().containsKey("zalnovel.extra.newPost.POST_REMOTE_ID")) {
            // target group will be filled from json property later
            setGroupTarget(null, -1);
        }

        // The launching share or camera intent is applied after the editor is wired, so appended
        // text gets mention and hashtag handling.
        if (getActivity().getIntent() != null) {
            handleIncomingIntent(getActivity().getIntent());
        }

        // The share flag is checked first, so a share that carries a post id is not treated as an
        // edit.
        if (getArguments().getBoolean("zalnovel.extra.newPost.SHARE_POST")) {
            prepareSharedPost();
        } else if (getArguments().containsKey("zalnovel.extra.newPost.POST_REMOTE_ID")) {
            loadExistingPost();
        }
    }

    /**
     * Saves the text as a draft on the way out; passing true also hands drafts not yet linked to a
     * published post to DraftManager.
     */
    @Override
    public void onDestroy() {
        KeyboardVisibilityListener.unregister();

        saveDraft(true);

        super.onDestroy();
    }

    @Override
    public void onStop() {
        // The Drive client is disconnected whenever the screen stops, and connectDrive connects it
        // again on the next Drive pick.
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
        super.onStop();
    }

    @Override
    public void onPause() {
        dismissAttachmentSheet();
        super.onPause();
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        if (pickingFromDrive) {
            pickingFromDrive = false;
            googleApiClient.clearDefaultAccountAndReconnect();
        } else {
            launchDrivePicker();
        }
    }

    @Override
    public void a(@NonNull Uri contentUri) {
        attachUri(contentUri, true, "Keyboard");
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult result) {
        if (!result.hasResolution()) {
            GoogleApiAvailability.getInstance().getErrorDialog(getActivity(), result.getErrorCode(), 0).show();
            return;
        }
        try {
            result.startResolutionForResult(getActivity(), 445);
        } catch (Exception ignore) {
        }
    }

    @Override
    public void onPhotoPick() {
        dismissAttachmentSheet();
        pickPhotoWithPermission();
    }

    @Override
    public void onFilePick(int position, String path) {
        dismissAttachmentSheet();
        // the first entry of the picker opens the camera
        if (position == 0) {
            openCameraWithPermission();
            return;
        }
        attachUri(Uri.fromFile(new File(path)), false, "Zalnovel");
    }

    /**
     * Turns the launching intent into composer content. The camera action opens the camera;
     * ACTION_SEND with text/plain appends the text; ACTION_SEND with another type attaches its
     * stream URI; ACTION_SEND_MULTIPLE attaches each URI in order. A send without a MIME type is
     * ignored.
     */
    public void handleIncomingIntent(Intent intent) {
        String action = intent.getAction();
        String type = intent.getType();

        if ("zalnovel.COMPOSER_CAMERA_ACTION".equals(action)) {
            openCameraWithPermission();
            return;
        }

        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if ("text/plain".equals(type)) {
                String text = intent.getStringExtra(Intent.EXTRA_TEXT);
                if (text != null) {
                    editor.<MentionsEditText>findViewById(R.id.text_editor).append(text);
                    AnalyticsTracker.trackAction(getActivity(), "Compartilhar conteudo externo");
                }
            } else {
                Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                if (uri != null) {
                    attachUri(uri, true, "App Externo");
                }
            }
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
            // A missing extra gives a null list and attaches nothing.
            ArrayList<Uri> uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            if (uris != null) {
                for (Uri uri : uris) {
                    attachUri(uri, true, "Zalnovel");
                }
            }
        }
    }

    /**
     * Uploads waiting for storage permission; attachUri fills the list and
     * onRequestPermissionsResult drains it.
     */
    private final List<Runnable> pendingUploads = new ArrayList<>();

    /**
     * Entry point for every attachment URI. With storage permission the upload starts at once.
     * Otherwise it is queued and permission is requested again, so three URIs shared while
     * ungranted queue three uploads, and the first grant runs all of them.
     */
    public void attachUri(Uri uri, boolean keep, String source) {
        // Without storage permission, the URI is queued and uploaded once the permission
        // requested with code 334 is granted.
        if (AndroidUtils.hasPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            uploadUri(uri, keep, source);
        } else {
            pendingUploads.add(() -> uploadUri(uri, keep, source));
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    334);
        }
    }

    /**
     * A null name means public: the label reads to_public, the tag becomes -1 and analytics logs
     * 0. Otherwise the name and the id are shown and logged. The id is ignored when the name is
     * null, so setGroupTarget(null, 7) still stores -1.
     */
    void setGroupTarget(String groupName, int groupRemoteId) {
        if (groupName == null) {
            groupNameView.setText(getString(R.string.to_public));
            groupNameView.setTag(-1);
            AnalyticsTracker.trackActionWithValue(getContext(), "Selecionar para", "Onde ser\u00e1 postado", 0);
        } else {
            groupNameView.setText(groupName);
            groupNameView.setTag(groupRemoteId);
            AnalyticsTracker.trackActionWithValue(getContext(), "Selecionar para", "Onde ser\u00e1 postado", groupRemoteId);
        }
    }

    /**
     * Adds a picked Drive file as a link. It switches to the strip layout with the editor above
     * the strips, saves a FileLink tied to the current post and adds it to the post's link list.
     * It then shows the link in the file strip and logs the file details.
     */
    private void addDriveFileLink(@NonNull final DriveId driveId,
                                  @NonNull final com.google.android.gms.drive.h_2 metadata) {
        singleImageContainer.setVisibility(View.GONE);
        singleLinkView.setVisibility(View.GONE);

        attachmentWrapper.setVisibility(View.VISIBLE);
        attachmentFileWrapper.setVisibility(View.VISIBLE);
        ((RelativeLayout.LayoutParams) editor.getLayoutParams()).addRule(RelativeLayout.ABOVE, attachmentWrapper.getId());
        editor.setPadding(editor.getPaddingLeft(), editor.getPaddingTop(), editor.getPaddingRight(), com.facebook.rebound.ui.Util.dpToPx(10, getResources()));

        FileLinkView fileLinkView = new FileLinkView(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.rightMargin = (int) getResources().getDimension(R.dimen.file_separator_width);
        fileLinkView.setLayoutParams(layoutParams);

        FileLink fileLink = new FileLink(driveId, metadata);
        fileLink.setPost(post);
        fileLink.save();
        post.getFileLinks().add(fileLink);

        fileLinkView.setFileLink(fileLink);
        fileLinkView.setOnFileLinkRemovedListener(fileLinkRemovedListener);
        attachmentFileContainer.addView(fileLinkView);

        final Map<String, Object> properties = new HashMap<>(3);
        // A null from metadata.d() is logged as an empty string.
        properties.put("Extens\u00e3o", metadata.d() != null ? metadata.d() : "");
        properties.put("Tamanho", metadata.e());
        properties.put("Link do arquivo", metadata.a());
        AnalyticsTracker.trackActionWithProperties(getContext(), "Arquivo do drive anexado", properties);
    }

    /**
     * Each upload runs as its own AttachmentUploadTask on a new cached thread pool.
     */
    private void uploadUri(Uri uri, boolean keep, String source) {
        new AttachmentUploadTask(PostComposerFragment.this, keep, uri, source).executeOnExecutor(Executors.newCachedThreadPool());
    }

    /**
     * Local user search for mentions: only enabled users, optionally filtered by a
     * case-insensitive substring of the display name, sorted by name and capped at 10. The first
     * bound argument always fills enabled = ?, and a token adds the LIKE clause and its argument.
     * Example: token ana gives enabled = ? AND UPPER(displayName) LIKE UPPER(?) with arguments
     * true and %ana%; an empty token returns the first 10 enabled users.
     */
    final List<lib.social.ui.editor.mention.Mention> searchUsers(String token) {
        final StringBuilder where = new StringBuilder();
        final List<Object> whereArgs = new ArrayList<>();
        whereArgs.add(true);
        if (!TextUtils.isEmpty(token)) {
            where.append(" AND UPPER(displayName) LIKE UPPER(?)");
            whereArgs.add("%" + token + "%");
        }

        final List<lib.social.ui.editor.mention.Mention> mentionables = new ArrayList<>();
        for (User u : new Select().from(User.class).where("enabled = ?" + where.toString(), whereArgs.toArray()).orderBy("displayName").limit(10).<User>execute()) {
            mentionables.add(new lib.social.ui.editor.mention.Mention(u.getDisplayName(), u.getPhoto(), u.getRemoteId()));
        }

        return mentionables;
    }

    private void saveDraft(boolean addToCenter) {
        // Nothing is stored once the post was published without a draft,
        // when the editor is empty, or while an existing post is being edited
        if (!draftSavingEnabled || editor.getText().length() <= 0 || getArguments().containsKey("zalnovel.extra.newPost.POST_REMOTE_ID")) {
            return;
        }

        // The draft is created on the first save, then its time, plain-text body and group id are
        // refreshed; the group id can be -2 if nothing was chosen.
        if (draft == null) {
            draft = new Draft();
        }

        draft.setLastUpdate(new Date());
        draft.setBody(SocialUtils.toPlainText(editor.getText()));

        final int selectedGroup = (Integer) groupNameView.getTag();

        draft.setGroupId(selectedGroup);

        // When the draft has a positive id but Model.load finds no stored row, its internal id is
        // cleared before save.
        if (draft.getId() != null && draft.getId() > 0 && Model.load(Draft.class, draft.getId()) == null) {
            draft.setInternalId(null);
        }

        draft.save();

        // addToCenter is true only from onDestroy. A draft whose activity id is positive has been
        // linked to a post by PublishTask and is not handed to DraftManager.
        if (addToCenter && draft.getActivityId() <= 0) {
            DraftManager.saveDraftLocally(getContext(), draft);
        }
    }

    /**
     * Fetches metadata for a picked Drive file on a worker thread, waiting at most 10 seconds,
     * then adds the link on the UI thread. pendingUploadCount rises before the fetch and falls
     * when it returns, so publishing is blocked in between; a null id only shows a failure toast.
     */
    private void addDriveFile(@Nullable final DriveId driveId) {
        if (driveId != null) {
            pendingUploadCount++;

            Executors.newCachedThreadPool().execute(() -> {
                final f_2.a_2 metadataResult =
                        driveId.u().a(googleApiClient)
                                .a(10, TimeUnit.SECONDS);

                pendingUploadCount--;

                // When this result check fails, nothing is added and no message is shown.
                if (!metadataResult.t().y()) {
                    return;
                }

                // The screen may have closed during the wait, in which case the UI step is
                // skipped.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }

                getActivity().runOnUiThread(() -> addDriveFileLink(driveId, metadataResult.getMetadata()));
            });
        } else {
            Toast.makeText(PostComposerFragment.this.getContext(), R.string.compose_add_drive_file_fail, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Logs the share on a worker thread. A post without a user or group logs 0 for those fields,
     * and any exception goes to Crashlytics instead of the caller.
     */
    private void sendShareAnalytics(final @NonNull Post p) {
        Executors.newCachedThreadPool().execute(() -> {
            try {
                Map<String, Object> properties = new HashMap<>(4);
                properties.put("ID do post compartilhado", p.getRemoteId());
                properties.put("Usu\u00e1rio criador do post compartilhado", p.getUser() == null ? 0 : p.getUser().getRemoteId());
                properties.put("Onde foi postado", p.getGroup() == null ? 0 : p.getGroup().getGroupId());
                properties.put("Onde foi compartilhado", p.getGroup() != null ? p.getGroup().getGroupId() : 0);
                AnalyticsTracker.trackActionWithProperties(getContext(), "Compartilhar", properties);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        });
    }

    @Override
    public String e() {
        // This returns the selected text as plain text. The bounds are ordered first, since
        // subSequence requires start <= end.
        final int[] range = getSelectionRange();
        // With no selection both bounds equal the cursor, so the result is an empty string.
        return SocialUtils.toPlainText(new SpannableStringBuilder(editor.getText().subSequence(range[0], range[1]))).toString();
    }

    @Override
    public void k() {
        String text = SocialUtils.toPlainSpannable(editor.getText()).toString();
        text = PostHelper.formatContent(getContext(), text);
        PostHelper.setRichText(text, editor);
    }

    /**
     * Builds the Drive client once, with this fragment as both connection and failure callback. A
     * client that is already connected opens the picker at once; otherwise connect() leads to
     * onConnected or onConnectionFailed.
     */
    public void connectDrive() {
        if (googleApiClient == null) {
            GoogleApiClient.Builder builder = new GoogleApiClient.Builder(getContext());
            builder.addApi(com.google.android.gms.drive.b_2.i);
            builder.addScope(com.google.android.gms.drive.b_2.e);
            builder.addConnectionCallbacks(this);
            builder.addOnConnectionFailedListener(this);
            googleApiClient = builder.build();
        }

        if (googleApiClient.isConnected()) {
            launchDrivePicker();
        } else {
            googleApiClient.connect();
        }
    }

    /**
     * Shows a new attachment. The first media item (image, video or unknown type) arriving while
     * both strips are empty goes into the large single preview; anything else switches to the
     * strip layout. Either way addAttachmentView also puts it in a strip, so after the first image
     * attachmentContainer holds one child, which updateAttachmentVisibility and the keyboard
     * listener read as the single-preview state.
     */
    void showAttachmentPreview(Attachment attachment) {
        String mimeType = AndroidUtils.getMimeType(attachment.getUrl());
        // A null MIME type counts as media, here and in addAttachmentView.
        if ((mimeType == null || mimeType.startsWith("image") || mimeType.startsWith("video"))
                && attachmentContainer.getChildCount() == 0
                && attachmentFileContainer.getChildCount() == 0) {
            singleImageContainer.setVisibility(View.VISIBLE);
            singleImageContainer.setOnClickListener(PostComposerFragment.this);
            singleLinkView.setVisibility(View.GONE);

            attachmentWrapper.setVisibility(View.GONE);
            attachmentFileWrapper.setVisibility(View.GONE);
            ((RelativeLayout.LayoutParams) editor.getLayoutParams()).addRule(RelativeLayout.ABOVE, singleImageContainer.getId());
            editor.setPadding(editor.getPaddingLeft(), editor.getPaddingTop(), editor.getPaddingRight(), com.facebook.rebound.ui.Util.dpToPx(16, getResources()));

            final AttachmentView attachmentView = new AttachmentView(getContext());
            attachmentView.setFixAttachment(attachment);
            attachmentView.setRemoveAction(true, attachmentListener);
            singleImageContainer.addView(attachmentView);
        } else {
            singleImageContainer.setVisibility(View.GONE);
            singleLinkView.setVisibility(View.GONE);

            attachmentWrapper.setVisibility(View.VISIBLE);
            attachmentFileWrapper.setVisibility(View.VISIBLE);
            ((RelativeLayout.LayoutParams) editor.getLayoutParams()).addRule(RelativeLayout.ABOVE, attachmentWrapper.getId());
            editor.setPadding(editor.getPaddingLeft(), editor.getPaddingTop(), editor.getPaddingRight(), com.facebook.rebound.ui.Util.dpToPx(10, getResources()));
        }
        addAttachmentView(attachment);
    }

    /**
     * Shared remove handler for every AttachmentView, built with this fragment.
     */
    private AttachmentView.RemoveListener attachmentListener = new AttachmentRemover(this);

    /**
     * Type 0 is a known MIME type that is neither image nor video, such as application/pdf: it
     * becomes a compact view sized to its content (-2 is WRAP_CONTENT) in the file strip. Type 1,
     * media or unknown, such as image/png, becomes a new_composer_square view in the media strip.
     * The attachment id goes in the view tag, and the strip scrolls to its right end 300 ms later
     * so the newest item is in view after layout.
     */
    private void addAttachmentView(Attachment attachment) {
        String mimeType = AndroidUtils.getMimeType(attachment.getUrl());
        int type = (mimeType != null && !mimeType.startsWith("image") && !mimeType.startsWith("video")) ? 0 : 1;
        final AttachmentView attachmentView = type != 0 ? new AttachmentView(getContext()) : new CompactAttachmentView(getContext());
        int dimen = type != 0 ? (int) getResources().getDimension(R.dimen.new_composer_square) : -2;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dimen, dimen);
        layoutParams.rightMargin = (int) (type != 0 ? getResources().getDimension(R.dimen.image_separator_width) : getResources().getDimension(R.dimen.file_separator_width));
        attachmentView.setLayoutParams(layoutParams);
        attachmentView.setFixAttachment(attachment);
        attachmentView.setRemoveAction(true, attachmentListener);
        attachmentView.setTag(attachment.getId());
        attachmentView.setId(R.id.attachment_view);
        attachmentView.setOnClickListener(PostComposerFragment.this);
        if (type != 0) {
            attachmentContainer.addView(attachmentView);
            attachmentWrapper.postDelayed(() -> attachmentWrapper.fullScroll(View.FOCUS_RIGHT), 300);
        } else {
            attachmentFileContainer.addView(attachmentView);
            attachmentFileWrapper.postDelayed(() -> attachmentFileWrapper.fullScroll(View.FOCUS_RIGHT), 300);
        }
    }

    /**
     * Posts a single retry on the main looper; its boolean result is discarded.
     */
    private void retryFilePickerLater(long delay) {
        new Handler(Looper.getMainLooper()).postDelayed(PostComposerFragment.this::tryShowFilePicker, delay);
    }

    // Removes a span of the same kind inside the range; returns whether one was removed
    private boolean removeMatchingSpan(int spanStart, int spanEnd, CharacterStyle style) {
        // getSpans returns spans that overlap the range, so a span only partly inside the
        // selection is removed whole.
        CharacterStyle[] spans = editor.<MentionsEditText>findViewById(R.id.text_editor).getMentionsText().getSpans(spanStart, spanEnd, CharacterStyle.class);
        CharacterStyle match = null;
        // StyleSpans match on their style value, because bold and italic share a class. Other
        // spans match on class alone, so any AbsoluteSizeSpan or URLSpan counts. If several match,
        // the last one from getSpans is removed and the others stay.
        for (CharacterStyle span : spans) {
            if (style instanceof StyleSpan && span instanceof StyleSpan
                    ? ((StyleSpan) span).getStyle() == ((StyleSpan) style).getStyle()
                    : span.getClass() == style.getClass()) {
                match = span;
            }
        }
        if (match != null) {
            editor.<MentionsEditText>findViewById(R.id.text_editor).getMentionsText().removeSpan(match);
            return true;
        }
        return false;
    }

    /**
     * Toggles a style on the selection: a matching span there is removed, otherwise the given span
     * covers the selection with exclusive bounds so typing at the edges is not styled. Example:
     * selecting a bold word and tapping bold removes its bold span, while tapping italic adds
     * italic and keeps the bold.
     */
    private void applyStyle(CharacterStyle style) {
        final int[] range = getSelectionRange();
        int spanStart = range[0];
        int spanEnd = range[1];
        if (!removeMatchingSpan(spanStart, spanEnd, style)) {
            editor.<MentionsEditText>findViewById(R.id.text_editor).getMentionsText().setSpan(style, spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Replaces the composer content with a draft. It clears the link card, selects the draft's
     * group (public if it has none), formats the body, sets it as rich text and rescans it through
     * mentionsHelper when that exists. Keeping the draft in this.draft makes later saves update it
     * instead of creating another.
     */
    public void loadDraft(@NonNull Draft draft) {
        singleLinkView.removeLink();

        if (draft.getGroup() == null) {
            setGroupTarget(null, -1);
        } else {
            setGroupTarget(draft.getGroup().getTitle(), draft.getGroup().getGroupId());
        }

        String text = draft.getBody();
        text = PostHelper.formatContent(getContext(), text);
        PostHelper.setRichText(text, editor);
        if (mentionsHelper != null) {
            mentionsHelper.findMentions(editor.getText(), true);
        }

        this.draft = draft;
    }

    /**
     * Answers a mention query asynchronously. Remote results become suggestions with name, image
     * and id; with no remote results, the first 10 enabled local users are offered whatever the
     * query. The query returned by the search is passed back with the result.
     */
    void showMentionSuggestions(com.linkedin.android.spyglass.tokenization.QueryToken queryToken, String query) {
        userSearcher.searchListAsync(query, (resultQuery, results) -> {
            List<lib.social.ui.editor.mention.Mention> suggestions;
            if (results.isEmpty()) {
                // fall back to the locally stored users
                suggestions = searchUsers("");
            } else {
                suggestions = new ArrayList<>(results.size());
                for (GroupSummary result : results) {
                    suggestions.add(new lib.social.ui.editor.mention.Mention(result.getName(), result.getImage(), result.getId()));
                }
            }
            editor.onReceiveSuggestionsResult(new com.linkedin.android.spyglass.suggestions.SuggestionsResult(queryToken, suggestions), resultQuery);
        });
    }

    /**
     * Publishes off the main thread, with the group id as its only parameter, and then closes the
     * screen; onOptionsItemSelected has already checked the post, content, uploads and group
     * before starting it.
     */
    class PublishTask extends AsyncTask<Integer, Void, Void> {
        /**
         * Pauses 100 ms before the editor is read; an interrupt only ends the pause early.
         */
        private void waitBriefly() {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // continue
            }
        }

        @Override
        protected Void doInBackground(Integer... groupRemoteId) {
            waitBriefly();

            // A resolved link card becomes the post's link preview; a card still resolving was
            // already refused at the publish button.
            if ((singleLinkView.getResolvedLink() != null)) {
                final LinkPreview linkPreview = singleLinkView.getResolvedLink();
                post.setLinkList(linkPreview);
            }

            // The editor text is flattened twice with toPlainSpannable and converted to HTML with
            // one paragraph per line. Newlines are then stripped and escaped h1 tags restored, so
            // a literal <h1> in the flattened text, which toHtml writes as &lt;h1&gt;, becomes a
            // real heading tag.
            String body = Html.toHtml(SocialUtils.toPlainSpannable(SocialUtils.toPlainSpannable(editor.<MentionsEditText>findViewById(R.id.text_editor).getMentionsText())), Html.TO_HTML_PARAGRAPH_LINES_INDIVIDUAL);
            body = body.replaceAll("\n", "");
            body = body.replaceAll("&lt;h1&gt;", "<h1>");
            body = body.replaceAll("&lt;/h1&gt;", "</h1>");

            // A post without a body is new, and the target group is logged; an existing body means
            // an edit, and the old and new bodies are logged. This check has to run before setBody
            // overwrites the body.
            if (post.getBody() == null) {
                AnalyticsTracker.trackActionWithValue(getContext(), "Postar", "Onde foi postado", groupNameView.getTag() == null ? 0 : (int) groupNameView.getTag());
            } else {
                final Map<String, Object> properties = new HashMap<>(2);
                properties.put("original", post.getBody());
                properties.put("editado", body);
                AnalyticsTracker.trackActionWithProperties(getContext(), "Salvar edi\u00e7\u00e3o", properties);
            }

            post.setBody(body);

            GroupDefault targetGroup = null;
            // A null or empty parameter array leaves targetGroup null.
            if (groupRemoteId != null && groupRemoteId.length != 0 && groupRemoteId[0] != null) {
                targetGroup = GroupRepository.findLocalGroup(groupRemoteId[0]);
            }

            // Linking the draft to the post id keeps the save in onDestroy from handing it to
            // DraftManager. With no draft, saving is switched off so the published text is not
            // stored as a new draft.
            if (draft != null) {
                draft.setActivityId(post.getId());
                draft.save();
            } else {
                draftSavingEnabled = false;
            }

            // Shares go through PostHelper.loadPost with the local group id, or 0 when there is no
            // group; other posts go through publishPost with the group itself, which may be null.
            if (getArguments().getBoolean("zalnovel.extra.newPost.SHARE_POST")) {
                sendShareAnalytics(post);
                PostHelper.loadPost(post, targetGroup != null ? targetGroup.getId() : 0L, getContext(), null);
            } else {
                PostHelper.publishPost(post, targetGroup, getContext());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            // Nothing is done once the fragment is no longer attached to an activity.
            if (getActivity() == null) {
                return;
            }
            AndroidUtils.hideKeyboardFromWindow(getContext(), getActivity().getWindow());
            // Only launches made through the composer actions, the camera shortcut included, open
            // the posts list before closing; other launches just finish.
            if (getActivity() != null && !getActivity().isFinishing() && getActivity().getIntent() != null &&
                    getActivity().getIntent().getAction() != null &&
                    ("zalnovel.COMPOSER_ACTION".equals(getActivity().getIntent().getAction()) ||
                            "zalnovel.COMPOSER_CAMERA_ACTION".equals(getActivity().getIntent().getAction()))) {
                PostsActivity.start(getContext());
            }
            getActivity().finish();
        }
    }
}
