package zalnovel.ui.view;

import android.view.MotionEvent;

class ImageViewTouchGestureListener extends d.a.a.a.a.a_2.a_3 {
    final ImageViewTouchHack hack;

    ImageViewTouchGestureListener(ImageViewTouchHack hack) {
        hack.super();
        this.hack = hack;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        // The flag is set before the scale is computed and the zoom starts.
        hack.f = true;

        float scale = hack.getScale();
        float targetScale = hack.c(scale, hack.getMaxScale(), hack.getMinScale());
        // The target scale is clamped into the min..max range before zooming.
        targetScale = Math.min(hack.getMaxScale(), Math.max(targetScale, hack.getMinScale()));

        hack.a(targetScale, e.getX(), e.getY(), hack.p);

        if (hack.Q != null) {
            hack.Q.a();
        }

        // Returning false does not consume the event.
        return false;
    }
}
