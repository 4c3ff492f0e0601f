/*
 * Click handler for removing an attachment. It clears the bitmap in the owning AttachmentView's
 * image view, then passes that view's attachment to the remove callback.
 */
package zalnovel.ui.view;

import android.view.View;
import android.widget.ImageView;

class AttachmentClickListener implements View.OnClickListener {
    final AttachmentView attachmentView;
    final AttachmentView.RemoveListener callback;

    AttachmentClickListener(AttachmentView attachmentView, AttachmentView.RemoveListener callback) {
        this.attachmentView = attachmentView;
        this.callback = callback;
    }

    @Override
    public void onClick(final View view) {
        ImageView imageView = attachmentView.imageView;
        if (imageView != null) {
            imageView.setImageBitmap(null);
        }
        // A null callback is allowed; the image is still cleared and nothing is reported.
        if (callback != null) {
            callback.onRemoveClicked(attachmentView.attachment);
        }
    }
}
