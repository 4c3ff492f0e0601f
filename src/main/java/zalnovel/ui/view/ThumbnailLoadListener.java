/*
 * Mirrors a thumbnail load in a ThumbView's controls. The loading bar shows while loading and the
 * reload button shows on failure. Completion hides the bar and tags the reload button, which
 * ItemClickListener requires before forwarding taps.
 */
package zalnovel.ui.view;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.FailReason;

import app.util.ImageUtils;

import zalnovel.barbosasm.R;

/**
 * Image load listener for thumbnail attachment widget
 *
 */
class ThumbnailLoadListener extends SimpleImageLoadingListener {

    final ThumbView holder;
    final boolean circleMode;

    ThumbnailLoadListener(ThumbView holder, boolean circleMode) {
        super();
        this.holder = holder;
        this.circleMode = circleMode;
    }

    // Loading started
    @Override
    public void onLoadingStarted(String imageUri, View view) {
        holder.loadingBar.setVisibility(View.VISIBLE);
        holder.reloadButton.setVisibility(View.GONE);
    }

    // Loading failed
    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        holder.loadingBar.setVisibility(View.GONE);
        holder.reloadButton.setVisibility(View.VISIBLE);
    }

    // Loading complete
    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        holder.loadingBar.setVisibility(View.GONE);
        holder.reloadButton.setTag(true);
        // In circle mode the reload button becomes a non-clickable circle outline. Otherwise it is
        // hidden and the same uri is loaded into targetImage through ImageUtils.
        if(circleMode) {
            holder.reloadButton.setImageResource(R.drawable.circle_outline);
            holder.reloadButton.setClickable(false);
            holder.reloadButton.setVisibility(View.VISIBLE);
        } else {
            holder.reloadButton.setVisibility(View.GONE);
            ImageUtils.loadImage(imageUri, holder.targetImage);
        }
    }
}
