/*
 * Bottom sheet for picking a photo or file, with a three-column gallery and a photo shortcut. show
 * attaches the listener and displays the sheet. onCreateView sets up the grid, and onViewCreated
 * hands the listener to BottomPickerAdapter, which fills the cells. Both ways of closing, dismiss
 * and cancel, run releaseCamera first.
 */
package app.picker;

import android.Manifest;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.flurgle.camerakit.CameraView;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import app.feed.BottomPickerAdapter;
import app.util.AndroidUtils;

import zalnovel.barbosasm.R;
import zalnovel.ui.view.GridSpacingDecoration;

public class PickerSheetFragment extends BottomSheetDialogFragment implements View.OnClickListener {
    private RecyclerView galleryView;
    /**
     * Set only by show, never saved in the arguments.
     */
    private PickerListener listener;

    public interface PickerListener {
        void onPhotoPick();

        void onFilePick(int position, String url);
    }

    public static void show(FragmentManager fragmentManager, PickerListener listener) {
        PickerSheetFragment fragment = new PickerSheetFragment();
        fragment.listener = listener;
        fragment.show(fragmentManager, PickerSheetFragment.class.getSimpleName());
    }

    // The camera preview lives in the first gallery cell and must be stopped before the sheet goes away
    private void releaseCamera() {
        // Only the first child is checked; it is null while no cell has been laid out.
        View view = galleryView.getChildAt(0);
        if (view != null) {
            CameraView cameraView = view.findViewById(R.id.camera_preview);
            // Camera and audio permission must both be granted before the preview is touched.
            if (cameraView != null && AndroidUtils.hasPermission(getContext(), Manifest.permission.CAMERA)
                    && AndroidUtils.hasPermission(getContext(), Manifest.permission.RECORD_AUDIO)) {
                cameraView.d();
            }
        }
    }

    @Override
    public void dismiss() {
        releaseCamera();
        super.dismiss();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        releaseCamera();
        super.onCancel(dialog);
    }

    @Override
    public void onClick(View view) {
        if (listener != null) {
            listener.onPhotoPick();
        } else {
            dismiss();
        }
    }

    @NonNull
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bottom_picker, container, false);
        galleryView = view.findViewById(R.id.gallery);
        galleryView.setHasFixedSize(true);
        // The three columns here must match the span count given to the spacing decoration below.
        galleryView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        int dimensionPixelSize = getResources().getDimensionPixelSize(R.dimen.bottom_picker_spacing);
        galleryView.addItemDecoration(new GridSpacingDecoration(3, dimensionPixelSize, false));
        view.findViewById(R.id.photo_shortcut).setOnClickListener(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter is created once the view exists, so it gets the context and the listener set
        // by show.
        galleryView.setAdapter(new BottomPickerAdapter(getContext(), listener));
    }
}
