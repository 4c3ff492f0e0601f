/*
 * Shows one folder's contents in a RecyclerView: subfolders first, then files loaded in pages,
 * with create-folder and upload buttons shown only when uploading is allowed. onViewCreated reads
 * the folder and the upload flag from the arguments that newInstance stores, then refresh requests
 * the folder details and the first page. ListLoadCallback, FolderDetailsCallback and
 * ListScrollListener read and write the package fields page, list, folder and canUpload. Creating
 * a folder or uploading a file shows a progress dialog, and the matching callback dismisses it
 * before calling onRefresh. A broadcast receiver registered in onResume refreshes the list when a
 * deleted folder is among its rows.
 */
package app.files;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.feed.LoadingAdapter;
import app.social.AttachmentManager;
import app.social.SocialApi;
import app.util.AndroidUtils;
import app.util.FileExtensionUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import zalnovel.barbosasm.R;
import zalnovel.model.ItemList;
import zalnovel.model.MediaFile;
import zalnovel.model.Tag;
import zalnovel.model.result.Outcome;
import zalnovel.model.result.TextOutcome;
import zalnovel.model.result.ValueOutcome;
import zalnovel.ui.view.SBButton;

public class FilesFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private SBButton createFolderButton;
    private SBButton uploadFileButton;

    SwipeRefreshLayout refreshLayout;
    RecyclerView list;
    View emptyView;

    /**
     * The folder on screen. Its id scopes every fetch, create and upload call here, and
     * FolderDetailsCallback fills in its subtags.
     */
    Tag folder;
    boolean canUpload;
    /**
     * An offset passed to fetchList, not a page number: 0 means a first load, and
     * ListScrollListener adds 20 for each further load, so successive calls use 0, 20, 40.
     */
    int page;

    private ProgressDialog progressDialog;
    private EditText folderNameInput;

    private BroadcastReceiver deleteReceiver = new RefreshReceiver(this);

    /**
     * Used only before a first-page load. Clearing the old listeners keeps an earlier
     * ListScrollListener from still firing, and the loading adapter stands in until
     * ListLoadCallback installs the real one.
     */
    private void resetList() {
        refreshLayout.setRefreshing(false);
        list.clearOnScrollListeners();
        list.setAdapter(LoadingAdapter.createMemberLoading());
        list.addOnScrollListener(new ListScrollListener(this, (LinearLayoutManager) list.getLayoutManager()));
    }

    private void showCreateFolderDialog() {
        View view = getLayoutInflater().inflate(R.layout.text_input, null, false);
        folderNameInput = view.findViewById(R.id.input);
        folderNameInput.setHint(getString(R.string.folder_name));

        new AlertDialog.Builder(getContext())
                .setTitle(R.string.create_folder)
                .setView(view)
                .setNegativeButton(R.string.cancel, (dialog, which) -> {
                    hideKeyboard();
                })
                .setPositiveButton(R.string.create, (dialog, which) -> createFolder())
                .show();

        showKeyboard();
    }

    /**
     * Reads the name from the field that showCreateFolderDialog set, so that dialog must have run
     * first. The progress dialog stays open until CreateFolderCallback dismisses it on success or
     * error.
     */
    private void createFolder() {
        hideKeyboard();

        showProgress();
        String folderName = folderNameInput.getText().toString();

        SocialApi.createFolder(getContext(), folder.getId(), folderName, new CreateFolderCallback(this));
    }

    /**
     * With no folder in the arguments nothing loads. Details and list are requested back to back
     * without waiting, so either can answer first; FolderDetailsCallback reloads page 0 if the
     * list was built before the subtags came.
     */
    private void refresh() {
        if (folder == null) {
            return;
        }

        loadFolderDetails();
        loadPage();
    }

    /**
     * Pull-to-refresh is disabled while a request is out, and ListLoadCallback enables it again on
     * both outcomes. The list is shown up front; the callback hides it again if the first page has
     * no rows.
     */
    final void loadPage() {
        if (page == 0) {
            resetList();
        }

        refreshLayout.setEnabled(false);
        list.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        SocialApi.fetchList(getContext(), folder.getId(), page, "", new ListLoadCallback(this));
    }

    private void loadFolderDetails() {
        SocialApi.fetchFile(getContext(), folder.getId(), new FolderDetailsCallback(this));
    }

    private void hideKeyboard() {
        AndroidUtils.hideKeyboard(getContext(), folderNameInput);
    }

    /**
     * The field is cleared after dismissing, so a second call does nothing.
     */
    final void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void showKeyboard() {
        AndroidUtils.showKeyboard(getContext(), folderNameInput);
    }

    private void showProgress() {
        // The dialog is indeterminate and cannot be cancelled, so only dismissProgress closes it.
        // It replaces any dialog reference already held.
        progressDialog = ProgressDialog.show(getContext(), "", getString(R.string.loading_message), true, false);
    }

    /**
     * Opens the picker at once when write permission is held. Otherwise it asks for the
     * permission, and onRequestPermissionsResult opens the picker if every permission under this
     * request code is granted.
     */
    private void checkStoragePermission() {
        if (AndroidUtils.hasPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            openFilePicker();
            return;
        }

        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 7462);

    }

    private void openFilePicker() {
        Intent i = Intent.createChooser(FileExtensionUtils.createPickIntent(), getString(R.string.pictureSelection));
        startActivityForResult(i, 7529);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result for the picker's request code is handled. A null Uri is ignored
        // before any progress dialog appears.
        if (requestCode == 7529 && resultCode == Activity.RESULT_OK) {
            Uri selectedFile = data.getData();

            if (selectedFile != null) {
                showProgress();

                // The Uri is turned into a file path for the upload. UploadCallback later closes
                // the dialog and either refreshes or shows an error.
                String path = AttachmentManager.getFilePathFromUri(getContext(), selectedFile);

                SocialApi.uploadFile(getContext(), new File(path), folder.getId(), new UploadCallback(this));
            }
        }
    }

    @Override
    public @NonNull
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_files_list, container, false);

        createFolderButton = v.findViewById(R.id.create_folder_button);
        uploadFileButton = v.findViewById(R.id.upload_file_button);
        refreshLayout = v.findViewById(R.id.files_list_refresh);
        list = v.findViewById(R.id.files_list);
        emptyView = v.findViewById(R.id.empty_view);

        refreshLayout.setOnRefreshListener(this);
        list.setHasFixedSize(true);
        list.setLayoutManager(new LinearLayoutManager(getContext()));

        createFolderButton.setOnClickListener(v1 -> {
            showCreateFolderDialog();
        });

        uploadFileButton.setOnClickListener(v1 -> {
            checkStoragePermission();
        });

        return v;
    }

    @Override
    public void onDestroy() {
        // The receiver is registered in onResume, so it may not be registered here. Any exception
        // from unregistering is ignored, and super.onDestroy still runs.
        try {
            getActivity().unregisterReceiver(deleteReceiver);
        } catch (Exception ex) {

        }

        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        // Resetting the offset to 0 makes loadPage rebuild the list from scratch, and refresh also
        // reloads the folder details. Swipe, create, upload and the delete broadcast all come
        // through here.
        page = 0;
        refresh();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (AndroidUtils.allGranted(grantResults)) {
            if (requestCode == 7462) {
                openFilePicker();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // RefreshReceiver acts only when the deleted folder's id is in the current adapter.
        getActivity().registerReceiver(deleteReceiver, new IntentFilter("zalnovel.actionDeleteFolder"));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both arguments are optional. A missing folder leaves it null so nothing loads, and a
        // missing flag leaves canUpload false, which hides both action buttons.
        if (getArguments().containsKey("zalnovel.extras.TAG")) {
            folder = getArguments().getParcelable("zalnovel.extras.TAG");
        }

        if (getArguments().containsKey("zalnovel.extras.CAN_UPLOAD_FILES")) {
            canUpload = getArguments().getBoolean("zalnovel.extras.CAN_UPLOAD_FILES");
        }

        createFolderButton.setVisibility(canUpload ? View.VISIBLE : View.GONE);
        uploadFileButton.setVisibility(canUpload ? View.VISIBLE : View.GONE);

        refresh();
    }

    /**
     * Builds the first-page rows. A "folders" header and one row per subtag, tagged 1, come first
     * when there are subtags; a "files" header and the file rows follow when the result is
     * non-empty. Example: 2 subfolders and 3 files give 7 rows. Subtags are absent until
     * FolderDetailsCallback has run.
     */
    final List<Outcome> buildItems(List<MediaFile> result) {
        List<Outcome> items = new ArrayList<>();
        ItemList<Tag> subtags = folder.getSubtags();

        if (subtags != null && subtags.getItems() != null && ((Tag[]) subtags.getItems()).length > 0) {
            items.add(new TextOutcome(getString(R.string.folders)));

            for (Tag subfolder : (Tag[]) subtags.getItems()) {
                items.add(new ValueOutcome(subfolder, 1));
            }
        }

        if (result != null && result.size() > 0) {
            items.add(new TextOutcome(getString(R.string.files)));
            items.addAll(buildFileItems(result));
        }

        return items;
    }

    /**
     * File rows only, each tagged 2, with no header. Later pages use this alone and append it to
     * the existing adapter.
     */
    final List<Outcome> buildFileItems(List<MediaFile> result) {
        List<Outcome> items = new ArrayList<>();

        for (MediaFile file : result) {
            items.add(new ValueOutcome(file, 2));
        }

        return items;
    }

    /**
     * Stores the folder and upload flag under the keys that onViewCreated reads back.
     */
    public static FilesFragment newInstance(Tag folder, boolean upload) {
        Bundle args = new Bundle();
        args.putParcelable("zalnovel.extras.TAG", folder);
        args.putBoolean("zalnovel.extras.CAN_UPLOAD_FILES", upload);

        FilesFragment fragment = new FilesFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
