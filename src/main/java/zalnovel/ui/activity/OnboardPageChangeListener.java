/*
 * Turns the onboarding skip button into a confirm button on page index 2 and back again when the
 * user leaves that page, animating the button's TransitionDrawable background. isSkipMode records
 * which state the button is in, so the reverse transition only runs after a forward one.
 */
package zalnovel.ui.activity;

import android.graphics.drawable.TransitionDrawable;

import androidx.core.content.res.ResourcesCompat;
import androidx.viewpager.widget.ViewPager;

import zalnovel.barbosasm.R;

class OnboardPageChangeListener implements ViewPager.OnPageChangeListener {

    /**
     * Starts true because the button begins in skip mode.
     */
    private boolean isSkipMode;
    final OnboardActivity activity;

    OnboardPageChangeListener(OnboardActivity activity) {
        this.activity = activity;
        isSkipMode = true;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        //not interested
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        //not interested
    }

    @Override
    public void onPageSelected(int position) {
        TransitionDrawable background = (TransitionDrawable) activity.skipButton.getBackground();
        // Position 2 runs the forward 1000 ms transition each time it is selected and sets the
        // confirm text and colour.
        if (position == 2) {
            isSkipMode = false;
            background.startTransition(1000);
            activity.skipButton.setTextColor(ResourcesCompat.getColor(activity.getResources(), R.color.onboard_background, null));
            activity.skipButton.setText(R.string.onboard_ok);
        } else if (!isSkipMode) {
            isSkipMode = true;
            background.reverseTransition(500);
            activity.skipButton.setTextColor(ResourcesCompat.getColor(activity.getResources(), R.color.onboard_text_color, null));
            activity.skipButton.setText(R.string.onboard_skip);
        }
    }
}
