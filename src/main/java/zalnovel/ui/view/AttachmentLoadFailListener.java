package zalnovel.ui.view;

import android.graphics.Bitmap;
import android.view.View;

class AttachmentLoadFailListener implements b.i.a.b.f.a_2 {
    final AttachmentView attachmentView;

    AttachmentLoadFailListener(AttachmentView attachmentView) {
        this.attachmentView = attachmentView;
    }

    @Override
    public void a(String imageUri, View view) {
    }

    @Override
    public void a(String imageUri, View view, b.i.a.b.a.b_2 failReason) {
        // A failed load triggers a refresh with true; the success listener passes false instead.
        attachmentView.refreshImage(true);
    }

    @Override
    public void b(String imageUri, View view) {
        // Both cancellation and completion mark the progress as finished at 100.
        attachmentView.setProgress(100);
    }

    @Override
    public void a(String imageUri, View view, Bitmap bitmap) {
        attachmentView.setProgress(100);
    }
}
