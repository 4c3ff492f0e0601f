/*
 * Keeps the CircleIndicator's dots in step with the ViewPager. On each page selection it stops any
 * running scale animation, marks the previous dot unselected and scales it out, then marks the new
 * dot selected and scales it in. The indicator's lastPage field carries the selected index between
 * calls.
 */
package zalnovel.ui.view;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

class CircleIndicatorPageListener implements ViewPager.OnPageChangeListener {
    final CircleIndicator indicator;

    CircleIndicatorPageListener(CircleIndicator indicator) {
        this.indicator = indicator;
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        // With no adapter or no pages there are no dots to update, so lastPage is left as it was.
        if (indicator.viewPager.getAdapter() == null || indicator.viewPager.getAdapter().getCount() <= 0) {
            return;
        }
        // end() jumps the animator to its final values before cancel, so an interrupted dot is
        // left at its end scale rather than a partial one before the animator is retargeted.
        if (indicator.scaleOutAnimator.isRunning()) {
            indicator.scaleOutAnimator.end();
            indicator.scaleOutAnimator.cancel();
        }

        if (indicator.scaleInAnimator.isRunning()) {
            indicator.scaleInAnimator.end();
            indicator.scaleInAnimator.cancel();
        }

        // A negative lastPage means there is no earlier dot to deselect.
        if (indicator.lastPage >= 0) {
            View currentIndicator = indicator.getChildAt(indicator.lastPage);
            // getChildAt returns null for an index outside the child range, so such indices are
            // skipped.
            if (currentIndicator != null) {
                currentIndicator.setBackgroundResource(indicator.unselectedDrawable);
                currentIndicator.setSelected(false);
                indicator.scaleOutAnimator.setTarget(currentIndicator);
                indicator.scaleOutAnimator.start();
            }
        }
        View selectedIndicator = indicator.getChildAt(i);
        if (selectedIndicator != null) {
            selectedIndicator.setBackgroundResource(indicator.selectedDrawable);
            selectedIndicator.setSelected(true);
            indicator.scaleInAnimator.setTarget(selectedIndicator);
            indicator.scaleInAnimator.start();
        }
        // Recorded even when no dot exists at i, so the next selection will try to deselect that
        // index.
        indicator.lastPage = i;
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }
}
