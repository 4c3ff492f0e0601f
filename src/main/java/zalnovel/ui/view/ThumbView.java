/*
 * A thumbnail tile that inflates thumb_view into itself and shows an attachment's image through
 * Universal Image Loader, reporting taps on the whole tile to one TapListener. setTarget stores
 * the attachment and starts the load, deciding from the MIME type of getUrl whether it is a video.
 * The reload button repeats the load for the stored attachment, deciding instead by whether its
 * type contains Attachment.VIDEO.
 */
package zalnovel.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.util.AndroidUtils;
import zalnovel.barbosasm.R;
import zalnovel.model.Attachment;

public class ThumbView extends FrameLayout {
    Attachment attachment;
    ProgressBar loadingBar;
    ImageView targetImage;
    ImageButton reloadButton;
    TapListener tapListener;

    /**
     * Taps before setTarget, or with no TapListener set, are ignored.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (tapListener != null && attachment != null) {
                tapListener.onTap(ThumbView.this, attachment);
            }
        }
    };

    /**
     * Hides the bar and the button before loading again. attachment must already be set by
     * setTarget, since it is used here without a null check.
     */
    private OnClickListener reloadClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            loadingBar.setVisibility(GONE);
            reloadButton.setVisibility(GONE);
            loadImage(attachment.getRealUrl(),
                    attachment.getType().contains(Attachment.VIDEO)
            );
        }
    };

    public ThumbView(@NonNull Context context) {
        super(context);
        init();
    }

    public Attachment getAttachment() {
        return attachment;
    }

    public void setCropTargetImage(ImageView.ScaleType scaleType) {
        targetImage.setScaleType(scaleType);
    }

    /**
     * init registers itemClickListener through super.setOnClickListener; replacing it would bypass
     * the TapListener, so callers are sent to setTapListener.
     */
    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        throw new UnsupportedOperationException("Use setTapListener instead");
    }

    public void setTapListener(@Nullable TapListener l){
        tapListener = l;
    }

    public void setTarget(@NonNull Attachment attachment) {
        this.attachment = attachment;
        String type = AndroidUtils.getMimeType(attachment.getUrl());
        loadImage(attachment.getRealUrl(),
                type != null && type.startsWith("video")
        );
    }

    private void init() {
        // attachToRoot true adds the layout's views as children of this FrameLayout, so the
        // findViewById calls below can find them.
        LayoutInflater.from(getContext()).inflate(R.layout.thumb_view, this, true);
        loadingBar = findViewById(R.id.target_load);
        targetImage = findViewById(R.id.target_image);
        reloadButton = findViewById(R.id.reload_button);
        reloadButton.setOnClickListener(reloadClickListener);
        super.setOnClickListener(itemClickListener);
    }

    private void loadImage(@NonNull String target, boolean isVideo) {
        // The load listener is given this view and the video flag.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(target, targetImage, new ThumbnailLoadListener(this, isVideo));
    }
    public interface TapListener{
        void onTap(@NonNull ThumbView view, @NonNull Attachment attachment);
    }
}
