/*
 * Edits the photo, name and description of the group held by GroupStepFragment, in one of two
 * modes chosen by the arguments. With a remote id the fields are filled from the group; without
 * one the create-step texts show and confirm starts disabled. Picking a photo runs the source
 * dialog, a permission check, the camera or gallery, then a square crop into photoUri. The cropped
 * result is copied to a file and shown. Confirm checks the name, writes the fields into the group
 * and calls saveHost, while removing the image clears both photo fields.
 */
package app.group;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import app.util.AndroidUtils;
import app.util.AnalyticsTracker;
import app.util.CameraCapture;
import app.util.FileExtensionUtils;
import app.util.Logger;
import app.util.SocialUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

import com.soundcloud.android.crop.Crop;

import java.io.IOException;

import zalnovel.barbosasm.R;
import zalnovel.model.GroupDefault;
import zalnovel.ui.activity.SBCameraActivity;
import zalnovel.ui.view.SBTextInputLayout;

public class EditGroupFragment extends GroupStepFragment implements View.OnClickListener {

    Button confirmButton;
    SBTextInputLayout nameLayout;
    SBTextInputLayout descriptionLayout;
    /**
     * Destination of the current crop. It is set in cropImage and read back when the
     * Crop.REQUEST_CROP result arrives, so it links those two steps.
     */
    private Uri photoUri;
    private View removeImageView;
    private ImageView groupImageView;
    private View addImageView;
    private View innerButtonsView;
    private TextView superTitleView;
    private TextView subTitleView;
    /**
     * Each is built once per fragment. The watcher is attached in setupListeners, but the focus
     * listener only in fillGroupData, so it is attached only when an existing group is edited.
     */
    private final TextWatcher nameTextWatcher = new NameTextWatcher(this);
    private final View.OnFocusChangeListener focusChangeListener = new NameFocusListener(this);

    /**
     * Edit mode: onViewCreated checks for the REMOTE_ID key and then fills the fields from the
     * existing group.
     */
    public static EditGroupFragment newInstance(int remoteId) {
        Bundle args = new Bundle();
        args.putInt("zalnovel.extra.group.REMOTE_ID", remoteId);
        EditGroupFragment fragment = new EditGroupFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Create mode: the arguments are an empty bundle rather than null, so the containsKey check in
     * onViewCreated still runs and picks the create defaults.
     */
    public static EditGroupFragment createEmpty() {
        EditGroupFragment fragment = new EditGroupFragment();
        fragment.setArguments(Bundle.EMPTY);
        return fragment;
    }

    private void showImageSourceDialog() {
        // setItems reports the tapped index to ImageChoiceListener: 0 for camera and 1 for
        // gallery, following this array's order.
        final CharSequence[] albumOriginItems = new CharSequence[]{getText(R.string.camera), getText(R.string.gallery)};
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setItems(albumOriginItems, new ImageChoiceListener(this));
        builder.show();
    }

    private void saveChanges() {
        // Names shorter than three characters are rejected before the group is touched. For
        // example, a two-letter name shows the error, and nothing is saved or tracked.
        if (nameLayout.getEditText().getText().length() < 3) {
            nameLayout.setError(getText(R.string.create_group_name_error));
            return;
        }

        // Title and description are copied as typed, without trimming, so saveHost sees the
        // updated group.
        requireGroup().setTitle(nameLayout.getEditText().getText().toString());
        requireGroup().setDescription(descriptionLayout.getEditText().getText().toString());
        saveHost();
        AnalyticsTracker.trackAction(getContext(), "Salvar alterações");
    }

    private void setupListeners() {
        nameLayout.applyTheme();
        descriptionLayout.applyTheme();

        // The counters show the current length against 64 for the name and 200 for the
        // description.
        nameLayout.setCounterEnabled(true);
        nameLayout.setCounterMaxLength(64);

        descriptionLayout.setCounterEnabled(true);
        descriptionLayout.setCounterMaxLength(200);

        nameLayout.getEditText().addTextChangedListener(nameTextWatcher);
        confirmButton.setOnClickListener(this);
        removeImageView.setOnClickListener(this);
        addImageView.setOnClickListener(this);
    }

    /**
     * The camera needs both storage and camera permission. If either is missing, both are
     * requested under code 132, and onRequestPermissionsResult opens the camera for any code other
     * than 129.
     */
    final void checkCameraPermissions() {
        if (AndroidUtils.hasPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && AndroidUtils.hasPermission(getActivity(), Manifest.permission.CAMERA)) {
            openCamera();
        } else {
            ActivityCompat.requestPermissions(getActivity(), new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 132);
        }
    }

    private void openCamera() {
        SBCameraActivity.launchFromFragmentWithOptions(this, false, false);
    }

    final void checkStoragePermission() {
        if (AndroidUtils.hasPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            openGallery();
        } else {
            // Code 129 is shared with the gallery pick request. Here it tells
            // onRequestPermissionsResult to open the gallery once permission is granted.
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 129);
        }
    }

    private void openGallery() {
        // The chooser result returns to onActivityResult under code 129, which passes the picked
        // URI to cropImage.
        startActivityForResult(Intent.createChooser(FileExtensionUtils.createPickIntent("image/*"), getString(R.string.create_group_find_images_gallery)), 129);
    }

    private void removeGroupImage() {
        // Restores the add-image buttons and clears both the photo id (set to 0) and the photo
        // path, so the next save carries no image.
        removeImageView.setVisibility(View.INVISIBLE);
        innerButtonsView.setVisibility(View.VISIBLE);
        groupImageView.setVisibility(View.GONE);
        requireGroup().setPhotoId(0);
        requireGroup().setPhoto(null);
        AnalyticsTracker.trackAction(getContext(), "Remover imagem grupo");
    }

    private void showCreateDefaults() {
        superTitleView.setText(R.string.create_group_step_two_super_title);
        subTitleView.setText(R.string.create_group_step_two_sub_title);
        confirmButton.setText(R.string.confirm);
        confirmButton.setEnabled(false);
    }

    private void fillGroupData() {
        GroupDefault group = requireGroup();
        if (group != null) {
            // A photo replaces the add-image buttons with the image view and its remove control.
            // An empty or null photo leaves the layout's defaults in place.
            if (!TextUtils.isEmpty(group.getPhoto())) {
                ImageLoader.getInstance().displayImage(group.getPhoto(), groupImageView);
                removeImageView.setVisibility(View.VISIBLE);
                groupImageView.setVisibility(View.VISIBLE);
                innerButtonsView.setVisibility(View.GONE);
            }

            // Announcement groups get generic name and description hints; the type comparison
            // ignores case.
            if (group.getType().equalsIgnoreCase("ANNOUNCEMENT")) {
                nameLayout.setHint(getText(R.string.name));
                descriptionLayout.setHint(getText(R.string.description));
            }

            nameLayout.getEditText().setText(group.getTitle());
            descriptionLayout.getEditText().setText(group.getDescription());
            nameLayout.getEditText().setOnFocusChangeListener(focusChangeListener);
            descriptionLayout.getEditText().setOnFocusChangeListener(focusChangeListener);

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results that are not RESULT_OK are ignored, so photoUri and the shown image stay as they
        // were.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 129:
                    // Gallery result: the picked URI goes straight to cropping.
                    cropImage(data.getData());
                    break;
                case 9218:
                    // The result may carry a plain file path instead of a URI
                    Uri sourceUri = data.getDataString().startsWith("/") ? Uri.parse("file://" + data.getDataString()) : data.getData();
                    cropImage(sourceUri);
                    break;
                case Crop.REQUEST_CROP:
                    // Crop wrote its output to the photoUri chosen in cropImage, which is read
                    // back here.
                    setPhotoFromFile(photoUri);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id; the three ids are the views that setupListeners registers with
        // this fragment.
        switch (v.getId()) {
            case R.id.remove_image:
                removeGroupImage();
                break;
            case R.id.group_add_image:
                showImageSourceDialog();
                break;
            case R.id.edit_ok:
                saveChanges();
                break;
        }
    }

    @NonNull
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View parent = inflater.inflate(R.layout.fragment_edit_group, container, false);
        nameLayout = parent.findViewById(R.id.group_name);
        descriptionLayout = parent.findViewById(R.id.group_description);
        confirmButton = parent.findViewById(R.id.edit_ok);
        removeImageView = parent.findViewById(R.id.remove_image);
        groupImageView = parent.findViewById(R.id.group_image);
        addImageView = parent.findViewById(R.id.group_add_image);
        innerButtonsView = parent.findViewById(R.id.group_inner_btns);
        superTitleView = parent.findViewById(R.id.group_super_title);
        subTitleView = parent.findViewById(R.id.group_sub_two);
        TextView indicator = parent.findViewById(R.id.step_create_indicator);
        // Fills the step label with 1 and 3 as its two format arguments.
        indicator.setText(getString(R.string.create_group_step, "1", "3"));
        return parent;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Nothing happens if any permission is denied. Code 129 opens the gallery, and every other
        // code, such as 132 from the camera check, opens the camera.
        if (AndroidUtils.allGranted(grantResults)) {
            if (requestCode == 129) {
                openGallery();
            } else {
                openCamera();
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Listeners are attached before the fields are filled, so the setText calls in
        // fillGroupData already pass through the name watcher.
        setupListeners();

        // getArguments is expected to be non-null here; both factory methods set a bundle.
        if (getArguments().containsKey("zalnovel.extra.group.REMOTE_ID")) {
            fillGroupData();
        } else {
            showCreateDefaults();
        }
    }

    private void cropImage(@NonNull Uri sourceUri) {
        try {
            // Each crop writes to a new URI from CameraCapture. If that URI cannot be created, an
            // error dialog shows, the exception is logged and no crop starts.
            photoUri = CameraCapture.createImageUri(getContext());
            Crop crop = Crop.of(sourceUri, photoUri);
            // asSquare makes the crop 1:1.
            crop.asSquare();
            startActivityForResult(crop.getIntent(getActivity()), Crop.REQUEST_CROP);
        } catch (IOException e) {
            SocialUtils.showErrorDialog(getActivity(), getString(R.string.error_handleFile));
            Logger.logException(e);
        }
    }

    private void setPhotoFromFile(@NonNull Uri croppedUri) {
        String path = FileExtensionUtils.copyUriToFile(getContext(), croppedUri);
        String uriRaw = "file://" + path;
        innerButtonsView.setVisibility(View.GONE);
        groupImageView.setVisibility(View.VISIBLE);
        requireGroup().setPhoto(path);
        ImageLoader.getInstance().displayImage(uriRaw, groupImageView);
        removeImageView.setVisibility(View.VISIBLE);
    }
}
