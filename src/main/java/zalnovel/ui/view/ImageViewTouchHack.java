/*
 * A zoomable image view, built on the imagezoom library's ImageViewTouch, that shares drags with a
 * scrolling parent. onDown first asks the parent not to intercept. Each later onScroll keeps that
 * request only while three things hold: the superclass consumed the scroll, the bitmap can still
 * pan that way, and the gesture did not start within edgeSlop of the edge it is moving away from.
 * Otherwise it releases the request, so the parent can take over. Zoom stays between 1 and at
 * least 2, and the package-level helpers near the end expose protected zoom state to the custom
 * gesture listener.
 */
package zalnovel.ui.view;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class ImageViewTouchHack extends it.sephiroth.android.library.imagezoom.ImageViewTouch {
    /**
     * Scaled edge slop in pixels, from the system ViewConfiguration; isEdgeTouch uses it as the
     * width of the edge band.
     */
    private final int edgeSlop;
    /**
     * Stored here with package access instead of being passed on to the superclass.
     */
    it.sephiroth.android.library.imagezoom.ImageViewTouch.OnImageViewTouchDoubleTapListener doubleTapListener;

    public ImageViewTouchHack(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageViewTouchHack(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        edgeSlop = ViewConfiguration.get(context).getScaledEdgeSlop();
        this.setDisplayType(it.sephiroth.android.library.imagezoom.ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        this.setQuickScaleEnabled(true);
    }

    @Override
    protected void onViewPortChanged(float x, float y, float velocityX, float velocityY) {
        super.onViewPortChanged(0, y, velocityX - x, velocityY);
    }

    @Override
    public float getMinScale() {
        // Fixing the minimum at 1 means the image cannot be zoomed out below scale 1.
        return 1;
    }

    @Override
    public float getMaxScale() {
        // The library's computed maximum is raised to at least 2, e.g. a computed 1.3 becomes 2
        // and a computed 3 stays 3.
        return Math.max(2f, super.getMaxScale());
    }

    /**
     * Only the dominant axis is checked. For example, distanceX = -12 and distanceY = 3 is a
     * horizontal drag showing more of the left side, so this reports an edge once the bitmap's
     * left is at or right of the viewport's left.
     */
    private boolean isAtEdge(float distanceX, float distanceY) {
        RectF r = getBitmapRect();
        if (Math.abs(distanceX) > Math.abs(distanceY))
            return (distanceX < 0 && r.left >= mViewPort.left) ||
                    (distanceX > 0 && r.right <= mViewPort.right);
        return (distanceY < 0 && r.top >= mViewPort.top) ||
                (distanceY > 0 && r.bottom <= mViewPort.bottom);
    }

    @Override
    public void setDoubleTapListener(it.sephiroth.android.library.imagezoom.ImageViewTouch.OnImageViewTouchDoubleTapListener listener) {
        this.doubleTapListener = listener;
    }

    // Keeps the parent from intercepting while the image itself can still scroll
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (super.onScroll(e1, e2, distanceX, distanceY)) {
            // The parent keeps the gesture blocked only while the image itself can still pan and
            // the drag did not start at the view edge.
            if (!isAtEdge(distanceX, distanceY) && !isEdgeTouch(e1, distanceX, distanceY)) {
                disallowParentIntercept(true);
                return true;
            }
        }
        disallowParentIntercept(false);
        return false;
    }

    @Override
    public boolean onDown(MotionEvent e1) {
        // Claims the gesture at its start, so the parent cannot take it before onScroll decides;
        // onScroll hands it back when it returns false.
        disallowParentIntercept(true);
         return super.onDown(e1);
    }

    /**
     * Returns false for a null start event. For example, with edgeSlop 24 and width 1080, a drag
     * with distanceX > 0 counts as an edge touch only when it began at x > 1056.
     */
    private boolean isEdgeTouch(MotionEvent ev, float distanceX, float distanceY) {
        if (ev == null)
            return false;
        boolean result = false;
        if (Math.abs(distanceX) > Math.abs(distanceY)) {
            if (distanceX < 0)
                result = ev.getX() < edgeSlop;
            else if (distanceX > 0)
                result = ev.getX() > getWidth() - edgeSlop;
        } else {
            if (distanceY < 0)
                result = ev.getY() < edgeSlop;
            else if (distanceY > 0)
                result = ev.getY() > getHeight() - edgeSlop;
        }

        return result;
    }

    /**
     * For disable scroll parent
     */
    private void disallowParentIntercept(boolean disallow) {
        if (getParent() != null)
            getParent().requestDisallowInterceptTouchEvent(disallow);
    }

    // Reach the protected zoom state of ImageViewTouchBase for ImageViewTouchGestureListener.
    void markUserScaled() { mUserScaled = true; }

    float doubleTapPost(float scale, float maxZoom, float minScale) { return onDoubleTapPost(scale, maxZoom, minScale); }

    /**
     * Animates with the library's default duration.
     */
    void zoomAnimated(float scale, float centerX, float centerY) { zoomTo(scale, centerX, centerY, mDefaultAnimationDuration); }

    @Override
    protected GestureDetector.OnGestureListener getGestureListener() {
        // Supplies the package's own listener, constructed with this view, in place of the
        // library's listener.
        return new ImageViewTouchGestureListener(this);
    }
}
