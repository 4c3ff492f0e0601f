/*
 * Image-loader callbacks for an AttachmentView. A failed load asks the view to refresh its image
 * with true. A cancelled or completed load sets the view's progress to 100, and the start event is
 * ignored.
 */
package zalnovel.ui.view;

import android.graphics.Bitmap;
import android.view.View;

class AttachmentLoadFailListener implements com.nostra13.universalimageloader.core.listener.ImageLoadingListener {
    final AttachmentView attachmentView;

    AttachmentLoadFailListener(AttachmentView attachmentView) {
        this.attachmentView = attachmentView;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
        // Unlike the cancel and complete cases, failure leaves progress unchanged here.
        attachmentView.refreshImage(true);
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        attachmentView.setProgress(100);
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
        attachmentView.setProgress(100);
    }
}
