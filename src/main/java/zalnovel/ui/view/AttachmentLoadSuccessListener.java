/*
 * Image-loader callbacks for an AttachmentView that set its progress to 100 whenever a load fails,
 * is cancelled or completes. On completion they first call refreshImage(false).
 */
package zalnovel.ui.view;

import android.graphics.Bitmap;
import android.view.View;

class AttachmentLoadSuccessListener implements com.nostra13.universalimageloader.core.listener.ImageLoadingListener {
    final AttachmentView attachmentView;

    AttachmentLoadSuccessListener(AttachmentView attachmentView) {
        this.attachmentView = attachmentView;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {

    }

    @Override
    public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
        attachmentView.setProgress(100);
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        attachmentView.setProgress(100);
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
        // The refresh runs before progress reaches 100, so the image update comes before the
        // finished progress state.
        attachmentView.refreshImage(false);
        attachmentView.setProgress(100);
    }
}
