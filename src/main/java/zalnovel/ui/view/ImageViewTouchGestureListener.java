/*
 * Double-tap handler for the ImageViewTouchHack zoom view. It flags the scale as user-chosen, asks
 * for the next zoom level, clamps that level to the min/max scale, animates to it around the tap
 * point, and then notifies any double-tap listener.
 */
package zalnovel.ui.view;

import android.view.MotionEvent;

class ImageViewTouchGestureListener extends it.sephiroth.android.library.imagezoom.ImageViewTouch.GestureListener {
    final ImageViewTouchHack hack;

    ImageViewTouchGestureListener(ImageViewTouchHack hack) {
        // GestureListener is an inner class, so it needs the hack as its enclosing instance.
        hack.super();
        this.hack = hack;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        hack.markUserScaled();

        float scale = hack.getScale();
        float targetScale = hack.doubleTapPost(scale, hack.getMaxScale(), hack.getMinScale());
        // Clamping keeps the animated zoom inside the allowed range whatever doubleTapPost
        // returns.
        targetScale = Math.min(hack.getMaxScale(), Math.max(targetScale, hack.getMinScale()));

        hack.zoomAnimated(targetScale, e.getX(), e.getY());

        if (hack.doubleTapListener != null) {
            hack.doubleTapListener.onDoubleTap();
        }

        return false;
    }
}
