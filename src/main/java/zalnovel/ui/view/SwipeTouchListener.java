/*
 * Classifies a touch gesture as a swipe in one of four directions by comparing the press point
 * with the release point. The usual setup is attach, which registers a listener that expects an
 * upward swipe and calls the ConfirmListener only when the swipe matches. When both an expected
 * direction and a ConfirmListener are set, that check is the only outcome, and the per-direction
 * SwipeListener calls run only when one of the two is null. onTouch returns true for every event,
 * so the view consumes the whole gesture.
 */
package zalnovel.ui.view;

import android.view.MotionEvent;
import android.view.View;

public class SwipeTouchListener implements View.OnTouchListener {

    /**
     * The only creator is attach, which fills in the fields that create leaves empty.
     */
    private static SwipeTouchListener create() {
        return new SwipeTouchListener();
    }

    View view;
    /**
     * The press and release coordinates are stored between ACTION_DOWN and ACTION_UP in view-local
     * coordinates.
     */
    float downX, downY, upX, upY;

    public enum Direction {
        TOP,
        RIGHT,
        BOTTOM,
        LEFT
    }

    private Direction direction;
    private ConfirmListener confirmListener;
    private SwipeListener listener;

    @Override
    public boolean onTouch(final View v, MotionEvent event) {

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;

            case MotionEvent.ACTION_UP:

                upX = event.getX();
                upY = event.getY();

                float deltaX = upX - downX;
                float deltaY = upY - downY;

                final Direction direction;

                // For example, a press at (100,200) released at (130,50) gives dx 30 and dy -150;
                // the vertical move is larger and y decreased, so the swipe is TOP. Ties go to the
                // vertical branch, and a tap with no movement is BOTTOM.
                if (Math.abs(deltaX) > Math.abs(deltaY)) {
                    if (downX < upX) {
                        direction = Direction.RIGHT;
                    } else {
                        direction = Direction.LEFT;
                    }
                } else {
                    if (downY > upY) {
                        direction = Direction.TOP;
                    } else {
                        direction = Direction.BOTTOM;
                    }
                }

                // A swipe in the wrong direction is still consumed, but it triggers nothing.
                if (this.direction != null && confirmListener != null) {
                    if (direction == this.direction) {
                        confirmListener.onConfirm();
                    }
                    return true;
                }

                if (direction == Direction.RIGHT) listener.onRightSwipe();
                if (direction == Direction.LEFT) listener.onLeftSwipe();
                if (direction == Direction.TOP) listener.onTopSwipe();
                if (direction == Direction.BOTTOM) listener.onBottomSwipe();


                return true;

        }
        // Moves and every other action are also consumed, so the view never sees these events as
        // clicks.
        return true;
    }

    public interface ConfirmListener {
        void onConfirm();
    }

    public void setConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    public interface SwipeListener {
        void onTopSwipe();

        void onRightSwipe();

        void onBottomSwipe();

        void onLeftSwipe();
    }

    /**
     * Sets the view before setDirection, which registers this listener on that view; a later call
     * on the same view replaces the earlier listener.
     */
    public static void attach(View view, ConfirmListener confirmListener) {
        SwipeTouchListener listener = SwipeTouchListener.create();
        listener.confirmListener = confirmListener;
        listener.view = view;
        listener.setDirection(Direction.TOP);
    }

    /**
     * Needs view to be non-null, so it must only be called after view has been assigned.
     */
    private void setDirection(Direction direction) {
        this.direction = direction;
        view.setOnTouchListener(this);
    }

}
