/*
 * Shared base for the attachment viewer fragments. It reads the Attachment parcelable from the
 * fragment arguments, downloads it on request after checking storage-write permission, and then
 * shares or opens the file through a chooser. Button taps go through DownloadClickListener, which
 * calls requestDownload or showInfo. showInfo fetches the attachment's post, and onPostLoaded
 * builds a bottom-sheet menu whose picks are handled by PostMenuListener. pendingAction is set
 * before every download and is read both when the file already exists and when a download-complete
 * broadcast arrives, so it must be stored first. The broadcast receiver is registered in onStart
 * and unregistered in onStop.
 */
package app.attachment;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.social.PermissionLoader;
import app.social.SocialApi;
import app.composer.ChooserBottomSheet;
import app.util.Logger;
import app.util.SocialUtils;
import app.util.AndroidUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import zalnovel.barbosasm.R;
import zalnovel.model.Attachment;
import zalnovel.model.GroupDefault;
import zalnovel.model.Post;

/**
 * Base for all attachment viewers. It reads the attachment from the "zalnovel.extras.ATTACHMENT"
 * argument, downloads it, and shows a menu about its post.
 */
abstract class AttachmentFragment extends Fragment implements SocialApi.PostFetchCallback {
    /**
     * Values stored in pendingAction. DOWNLOAD_ONLY matches neither branch in downloadAttachment
     * or the receiver, so it only starts the download and runs no follow-up action.
     */
    public static final int DOWNLOAD_ONLY = 0,
            SHARE = 1,
            OPEN_WITH = 2;

    /**
     * Handles DownloadManager completion broadcasts while the fragment is started. It turns the
     * finished download's id into a content Uri and runs the pending share or open action on it.
     */
    class DownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast can arrive after the host activity has finished, and starting a
            // chooser then would not work, so the broadcast is ignored.
            if ((getActivity() == null) || (getActivity().isFinishing())) {
                return;
            }
            
            try {
                // A missing extra yields id 0. Any failure in the lookup or the action is caught
                // below and logged, so the receiver does not throw.
                final long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                DownloadManager service =
                        (DownloadManager) context.getSystemService(
                                Context.DOWNLOAD_SERVICE);
                Uri uri = service.getUriForDownloadedFile(downloadId);
                
                if (pendingAction == SHARE) {
                    shareFile(uri);
                } else if (pendingAction == OPEN_WITH) {
                    openFile(uri);
                }
                
            } catch (Exception ex) {
                Logger.logException(ex);
            }
        }
    }
    
    /**
     * Created lazily in registerDownloadReceiver and reused across start and stop cycles.
     */
    private DownloadReceiver downloadReceiver;
    protected View.OnClickListener clickListener = new DownloadClickListener(this);
    /**
     * Set by downloadAttachment. shareFile and openFile read its path to get the MIME type, so
     * they depend on a download having been requested first.
     */
    private File downloadFile;
    /**
     * Holds one of DOWNLOAD_ONLY, SHARE or OPEN_WITH across the permission prompt, so
     * onRequestPermissionsResult can resume the same action.
     */
    private int pendingAction;
    /**
     * Built in onViewCreated from a localized pattern and used by onPostLoaded for the menu title.
     */
    private SimpleDateFormat dateFormat;

    /**
     * The MIME type comes from the local file's path rather than from the Uri, so a content Uri
     * from the receiver still gets a type.
     */
    private void shareFile(Uri uri) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.setType(AndroidUtils.getMimeType(downloadFile.getAbsolutePath()));
        startActivity(Intent.createChooser(shareIntent,
                getText(R.string.attachment_share_with_intent_title)));
    }
    
    /**
     * Stores the action first, then either downloads at once or asks for storage permission. In
     * the second case onRequestPermissionsResult continues the download.
     */
    final void requestDownload(int action) {
        pendingAction = action;
        Context context = getContext();
        
        if (AndroidUtils.hasPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            downloadAttachment();
        } else {
            requestPermissions(new String[] {android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    273);
        }
    }
    
    /**
     * Any exception from unregistering is logged rather than thrown, so onStop still reaches
     * super.onStop.
     */
    private void unregisterDownloadReceiver() {
        if (downloadReceiver != null) {
            try {
                getActivity().unregisterReceiver(downloadReceiver);
            } catch (Exception ex) {
                Logger.logException(ex);
            }
        }
    }
    
    /**
     * Asks SocialUtils for the local file. If that file already exists, the pending action runs
     * immediately with a file Uri. Otherwise nothing more happens here, and only the
     * DownloadReceiver can run the action when a completion broadcast arrives.
     */
    private void downloadAttachment() {
        Attachment attachment = getArguments().getParcelable("zalnovel.extras.ATTACHMENT");
        downloadFile = SocialUtils.downloadAttachment(attachment, getContext());
        
        if (downloadFile.exists()) {
            if (pendingAction == SHARE) {
                shareFile(Uri.fromFile(downloadFile));
            } else if (pendingAction == OPEN_WITH) {
                openFile(Uri.fromFile(downloadFile));
            }
        }
    }
    
    /**
     * The result comes back through onPostLoaded or onError, because this fragment is passed as
     * the callback.
     */
    final void showInfo() {
        Attachment attachment = getArguments().getParcelable("zalnovel.extras.ATTACHMENT");
        SocialApi.fetchActivity(getContext(), attachment.getRemoteId(), this);
    }
    
    /**
     * Registers for DownloadManager's completion action each time the fragment starts; onStop
     * undoes it.
     */
    private void registerDownloadReceiver() {
        if (downloadReceiver == null) {
            downloadReceiver = new DownloadReceiver();
        }
        
        getActivity().registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    @Override
    public void onPostLoaded(@Nullable Post post) {
        // A null post and a finished activity are both ignored, so no menu is shown in those
        // cases.
        if (post == null) {
            return;
        }
        
        if ((getActivity() == null) || (getActivity().isFinishing())) {
            return;
        }
        
        String title;
        
        // Announcements show only the group title and the date. Other posts show the display name,
        // the localized "to" text and the group title on one line, with the formatted date on the
        // next.
        if (post.getType().equals("announcement")) {
            title = post.getGroup().getTitle() + '\n' + dateFormat.format(post.getDate());
        } else {
            title = post.getUser().getDisplayName() + ' ' +
                    getString(R.string.to_relative) + ' ' +
                    post.getGroup().getTitle() + '\n' +
                    dateFormat.format(post.getDate());
        }

        GroupDefault group = post.getGroup();
        // && binds tighter than ||, so this is true when the group type is ANNOUNCEMENT in any
        // letter case, or when the post type is announcement in any letter case.
        boolean announcement = (group != null) && ("ANNOUNCEMENT".equalsIgnoreCase(group.getType())) ||
                ("announcement".equalsIgnoreCase(post.getType()));
        
        // The base order is see post, see group, cancel. For non-announcements the owner entry is
        // inserted at index 1, giving see post, see owner, see group, cancel.
        ArrayList<ChooserBottomSheet.ChoiceItem> items = new ArrayList<>();
        items.add(new ChooserBottomSheet.ChoiceItem(R.id.attachment_see_post, getText(R.string.see_post)));
        items.add(new ChooserBottomSheet.ChoiceItem(R.id.attachment_see_origin_group, getText(R.string.see_origin_group)));
        items.add(new ChooserBottomSheet.ChoiceItem(R.id.attachment_cancel, getText(R.string.cancel)));
        
        if (!announcement) {
            items.add(1, new ChooserBottomSheet.ChoiceItem(R.id.attachment_see_owner, getText(R.string.see_attachment_owner)));
        }
        
        // PostMenuListener keeps the post so the chosen entry can open the matching screen.
        ChooserBottomSheet.newInstance(items, title, new PostMenuListener(AttachmentFragment.this, post))
                .show(getChildFragmentManager(), ChooserBottomSheet.class.getName());
    }

    @Override
    public void onError() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        
        // When AndroidUtils.allGranted accepts the results, the download continues with the action
        // saved by requestDownload; otherwise nothing happens.
        if (AndroidUtils.allGranted(grantResults)) {
            downloadAttachment();
        }
    }
    
    @Override
    public void onStart() {
        super.onStart();
        registerDownloadReceiver();
    }

    @Override
    public void onStop() {
        unregisterDownloadReceiver();
        super.onStop();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        dateFormat = new SimpleDateFormat(getString(R.string.view_date_pattern), Locale.getDefault());
        int hide;
        
        // The download button is shown only when PermissionLoader grants "file.download". The info
        // button is wired to the same listener in every case.
        if (PermissionLoader.hasPermission("file.download") ) {
            hide = View.VISIBLE;
        } else {
            hide = View.GONE;
        }
        
        view.findViewById(R.id.attachment_action_download).setVisibility(hide);
        view.findViewById(R.id.attachment_action_download).setOnClickListener(clickListener);
        view.findViewById(R.id.attachment_action_info).setOnClickListener(clickListener);
    }

    /**
     * Uses the same path-based MIME type as shareFile and lets the user pick the viewer through a
     * chooser.
     */
    private void openFile(Uri uri) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, AndroidUtils.getMimeType(downloadFile.getAbsolutePath()));
        startActivity(Intent.createChooser(intent, getText(R.string.attachment_open_with_menu_title)));
    }

    /**
     * Hook that SingleTapListener calls on image taps. It does nothing here, and subclasses may
     * override it.
     */
    protected void onImageTapped() {
        // Nothing to do here.
    }
}
