/*
 * Moves the shimmer mask on each animation frame by mapping the animated fraction onto an offset
 * range, and redraws the owner once the mask can be on screen.
 */
package zalnovel.ui.view;

import android.animation.ValueAnimator;

class ShimmerAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    final ShimmerFrameLayout owner;
    final float[] values;
    final int startOffset;
    final int distance;
    final int size;

    ShimmerAnimatorListener(ShimmerFrameLayout ref, float[] vals, int start, int dist, int s) {
        owner = ref;
        values = vals;
        startOffset = start;
        distance = dist;
        size = s;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The shared array gives the latest fraction to any other holder of the same array.
        values[0] = (float) animation.getAnimatedValue();
        // For example, a start of -100, a distance of 300 and a fraction of 0.5 give an offset of
        // 50.
        owner.maskOffset = (int) (startOffset + distance * values[0]);
        // Skips redrawing while the mask's far edge is still left of zero; an offset of -120 with
        // a size of 100 gives -20, so nothing is drawn.
        if (owner.maskOffset + size >= 0) {
            owner.invalidate();
        }
    }
}
