/*
 * Turns the image loader's progress counts into a whole percentage for the AttachmentView.
 */
package zalnovel.ui.view;

import android.view.View;

class AttachmentProgressListener implements com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener {
    final AttachmentView attachmentView;

    AttachmentProgressListener(AttachmentView attachmentView) {
        this.attachmentView = attachmentView;
    }

    @Override
    public void onProgressUpdate(String imageUri, View view, int current, int total) {

        // Float division keeps the fraction; for example, 512 of 2048 gives 25. With a total of 0,
        // the result is NaN when current is 0 (cast to 0) or infinity (cast to Integer.MAX_VALUE).
        int progress = (int) (current / (float) total * 100);
        attachmentView.setProgress(progress);
    }
}
