/*
 * Feeds a picker list whose first tile is a camera preview and whose remaining tiles are device
 * media thumbnails, read once from MediaRepository when the adapter is built. Position 0 always
 * maps to the camera view type. Every later position p shows media item p-1, so the count is one
 * more than the media list. The camera holder's preview calls are driven by the attach and detach
 * callbacks. Both tile kinds report taps to the same PickerListener with the layout position and
 * either a path or null.
 */
package app.feed;

import android.Manifest;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;

import com.flurgle.camerakit.CameraView;

import app.picker.PickerSheetFragment;
import app.util.AndroidUtils;
import app.util.MediaRepository;

import java.util.List;

import zalnovel.barbosasm.R;

public class BottomPickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Filled once in the constructor and never reloaded here, so media added later appear only in
     * a newly built adapter.
     */
    private final List<MediaRepository.MediaItem> mediaItems;
    private final PickerSheetFragment.PickerListener listener;

    public BottomPickerAdapter(@NonNull Context context, PickerSheetFragment.PickerListener listener) {
        this.mediaItems = MediaRepository.getMediaItems(context);
        this.listener = listener;
    }

    /**
     * One extra slot for the camera tile: with 3 media items the count is 4, and positions 1 to 3
     * map to list indices 0 to 2.
     */
    @Override
    public int getItemCount() { return mediaItems.size() + 1; }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The camera tile needs no binding, and gallery positions are shifted down by one, so
        // position 1 binds media item 0.
        if (holder instanceof GalleryItemViewHolder) {
            ((GalleryItemViewHolder)holder).bind(mediaItems.get(position - 1));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 0 comes only from position 0 (see getItemViewType), so the camera layout is
        // inflated only for the first tile.
        return viewType == 0
                ? new CameraViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_bottom_picker_camera, parent, false))
                : new GalleryItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_gallery_bottom_picker, parent, false));
    }

    /**
     * Attaching starts the camera holder's preview and detaching (below) stops it, so the preview
     * runs only while the tile is on screen.
     */
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (holder instanceof CameraViewHolder) {
            ((CameraViewHolder) holder).startPreview();
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder instanceof CameraViewHolder) {
            ((CameraViewHolder) holder).stopPreview();
        }
    }

    @Override
    public int getItemViewType(int position) { return position == 0 ? 0 : 1; }

    class CameraViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final CameraView cameraPreview;
        /**
         * Read once when the holder is created, so a permission granted later is not seen by this
         * holder.
         */
        final boolean hasPermissions;
        final View clickableFrame;

        CameraViewHolder(View view) {
            super(view);
            cameraPreview = view.findViewById(R.id.camera_preview);
            // Both CAMERA and RECORD_AUDIO must be granted; if either is missing, the preview
            // calls are skipped.
            hasPermissions = AndroidUtils.hasPermission(view.getContext(), Manifest.permission.CAMERA)
                    && AndroidUtils.hasPermission(view.getContext(), Manifest.permission.RECORD_AUDIO);
            clickableFrame = view.findViewById(R.id.clickable_frame);
        }

        void startPreview() {
            // The preview object is touched only with both permissions. The frame still gets a
            // click listener in either case, so tapping the tile reports a camera pick even
            // without permissions.
            if (hasPermissions) {
                cameraPreview.b();

                clickableFrame.setOnClickListener(this);
            }
            // Also set when permissions are missing
            clickableFrame.setOnClickListener(this);
        }

        void stopPreview() {
            // Mirrors startPreview: without permissions nothing was started, so nothing is
            // stopped.
            if (hasPermissions)
                cameraPreview.d();
        }

        @Override
        public void onClick(View v) {
            // For the camera tile the position is 0 and the path is null, unlike gallery taps,
            // which always pass a path string.
            listener.onFilePick(getLayoutPosition(), null);
        }
    }

    class GalleryItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView thumbView, circleOutline;

        GalleryItemViewHolder(View view) {
            super(view);
            thumbView = view.findViewById(R.id.thumb);
            circleOutline = view.findViewById(R.id.circle_outline);
            view.setOnClickListener(this);
        }

        void bind(@NonNull MediaRepository.MediaItem mediaItem) {
            ImageLoader.getInstance().displayImage(mediaItem.uri, thumbView);

            String itemType = mediaItem.mimeType;
            // A MIME type starting with "video" shows the outline overlay. A null or other type
            // hides it, and the explicit GONE matters because a recycled holder may still show it
            // from an earlier video.
            if (itemType != null && itemType.startsWith("video")) {
                circleOutline.setVisibility(View.VISIBLE);
            } else {
                circleOutline.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            String path = mediaItems.get(getLayoutPosition() - 1).uri;
            // Skipping position 0, which is the camera
            listener.onFilePick(getLayoutPosition(), path.substring(7));
        }
    }
}
