/*
 * Image-loader listener for a LinkView holder. When a load completes it shows the holder's image
 * view, and when a load fails it hides the image view with GONE so it takes no layout space.
 */
package zalnovel.ui.view;

import android.graphics.Bitmap;
import android.view.View;

class VisibilityLoadListener extends com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener {
    final LinkView holder;

    VisibilityLoadListener(LinkView holder) {
        this.holder = holder;
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
        holder.imageView.setVisibility(View.GONE);
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // Made visible again on success, so a view hidden by an earlier failure reappears.
        holder.imageView.setVisibility(View.VISIBLE);
    }
}
