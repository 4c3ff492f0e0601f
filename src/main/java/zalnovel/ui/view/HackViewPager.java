/*
 * A ViewPager that never drags pages by itself: onTouchEvent always returns false, and
 * interception is handed to a SwipeTouchListener that setSwipeEvent builds around the given
 * ConfirmListener. Until setSwipeEvent has run, no touch is ever intercepted.
 */
package zalnovel.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class HackViewPager extends ViewPager {
    private SwipeTouchListener swipeDetector;

    public HackViewPager(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (swipeDetector != null)
            return swipeDetector.onTouch(this, ev);
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }

    /**
     * Each call replaces the detector with a fresh one.
     */
    public void setSwipeEvent(SwipeTouchListener.ConfirmListener swipeDetector) {
        this.swipeDetector = new SwipeTouchListener();
        this.swipeDetector.setConfirmListener(swipeDetector);
    }

    public HackViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
