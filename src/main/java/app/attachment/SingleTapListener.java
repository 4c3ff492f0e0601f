/*
 * Forwards confirmed single taps on the zoomable image to the fragment's onImageTapped hook.
 */
package app.attachment;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

class SingleTapListener implements ImageViewTouch.OnImageViewTouchSingleTapListener {
    final ImageAttachmentFragment fragment;

    SingleTapListener(ImageAttachmentFragment aFragment) {
        fragment = aFragment;
    }
    
    @Override
    public void onSingleTapConfirmed() {
        fragment.onImageTapped();
    }
}
