package app.attachment;

import d.a.a.a.a.a_2;

/**
 * Forwards single taps from the image view to the fragment.
 */
class SingleTapListener implements a_2.c_2 {
    final ImageAttachmentFragment fragment;

    SingleTapListener(ImageAttachmentFragment aFragment) {
        fragment = aFragment;
    }
    
    @Override
    public void a() {
        fragment.onImageTapped();
    }
}
