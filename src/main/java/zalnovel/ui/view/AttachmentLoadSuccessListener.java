package zalnovel.ui.view;

import android.graphics.Bitmap;
import android.view.View;

class AttachmentLoadSuccessListener implements b.i.a.b.f.a_2 {
    final AttachmentView attachmentView;

    AttachmentLoadSuccessListener(AttachmentView attachmentView) {
        this.attachmentView = attachmentView;
    }

    @Override
    public void a(String imageUri, View view) {

    }

    @Override
    public void a(String imageUri, View view, b.i.a.b.a.b_2 failReason) {
        // Failure and cancellation only finish the progress at 100; they do not refresh the image.
        attachmentView.setProgress(100);
    }

    @Override
    public void b(String imageUri, View view) {
        attachmentView.setProgress(100);
    }

    @Override
    public void a(String imageUri, View view, Bitmap bitmap) {
        // The image is refreshed with false before the progress is set to 100.
        attachmentView.refreshImage(false);
        attachmentView.setProgress(100);
    }
}
