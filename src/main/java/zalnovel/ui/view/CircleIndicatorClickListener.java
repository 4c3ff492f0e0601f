/*
 * Smooth-scrolls the indicator's ViewPager to the page index stored as the clicked dot's tag,
 * which must be an Integer or the cast throws.
 */
package zalnovel.ui.view;

import android.view.View;

class CircleIndicatorClickListener implements View.OnClickListener {

    final CircleIndicator indicator;

    CircleIndicatorClickListener(CircleIndicator indicator) {
        this.indicator = indicator;
    }

    @Override
    public void onClick(View v) {
        int i = (int) v.getTag();
        indicator.viewPager.setCurrentItem(i, true);
    }
}
