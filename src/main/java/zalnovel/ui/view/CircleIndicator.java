/*
 * Draws one dot per ViewPager page in a LinearLayout and animates dots between selected and
 * unselected states. The constructors read XML attributes, then initDefaults sets any unset size
 * to 5 dp and loads four animators. One pair handles animated changes and the other, with zero
 * duration, sets the initial states. setViewPager builds the dots for the adapter's count,
 * re-registers the page listener and reports the current page to it. Each dot carries its page
 * index as its tag and shares one click listener.
 */
package zalnovel.ui.view;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.viewpager.widget.ViewPager;

import app.AttrStyleables;

import zalnovel.barbosasm.R;

/**
 * Circle Indicator class
 */
public class CircleIndicator extends LinearLayout {

    /**
     * -1 means not set by attributes; initDefaults replaces any negative size or margin with
     * dp(5).
     */
    private int indicatorMargin = -1;

    private int indicatorWidth = -1;

    private int indicatorHeight = -1;

    /**
     * Each loadAnimator or createAnimator call inflates a new instance, so no two of the four
     * animator fields share an object.
     */
    Animator scaleInAnimator;

    Animator scaleOutAnimator;

    private Animator selectedAnimator;

    private Animator unselectedAnimator;

    private int selectedAnimatorRes = R.animator.scale_with_alpha;

    /**
     * 0 means there is no separate unselected animation, and createAnimator then plays the
     * selected one in reverse.
     */
    private int unselectedAnimatorRes = 0;

    int selectedDrawable = R.drawable.white_radius;

    int unselectedDrawable = R.drawable.white_radius;

    /**
     * Reset to -1 each time setViewPager attaches a pager that has an adapter.
     */
    int lastPage = -1;

    ViewPager viewPager;

    private final ViewPager.OnPageChangeListener pageListener = new CircleIndicatorPageListener(this);

    private View.OnClickListener clickListener = new CircleIndicatorClickListener(this);

    public CircleIndicator(Context context) {
        super(context);
        init(context, null);
    }

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CircleIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(21)
    public CircleIndicator(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        readAttributes(context, attrs);
        initDefaults(context);
    }

    private Animator loadAnimator(Context context) {
        return AnimatorInflater.loadAnimator(context, selectedAnimatorRes);
    }

    /**
     * With unselectedAnimatorRes 0, the selected animation is inflated again and driven by
     * ReverseInterpolator, so it runs from its end state back to its start.
     */
    private Animator createAnimator(Context context) {
        Animator animator;
        if (unselectedAnimatorRes == 0) {
            animator = AnimatorInflater.loadAnimator(context, selectedAnimatorRes);
            animator.setInterpolator(new ReverseInterpolator());
        } else {
            animator = AnimatorInflater.loadAnimator(context, unselectedAnimatorRes);
        }
        return animator;
    }

    /**
     * Must run after readAttributes. dp(5) rounds to the nearest pixel, so it gives 10 at density
     * 2.0 and 8 at 1.5. The unselected drawable falls back to the selected one when unset.
     */
    private void initDefaults(Context context) {
        indicatorWidth = (indicatorWidth < 0) ? dp(5) : indicatorWidth;
        indicatorHeight = (indicatorHeight < 0) ? dp(5) : indicatorHeight;
        indicatorMargin = (indicatorMargin < 0) ? dp(5) : indicatorMargin;

        selectedAnimatorRes =
                (selectedAnimatorRes == 0) ? R.animator.scale_with_alpha : selectedAnimatorRes;

        scaleInAnimator = loadAnimator(context);

        selectedAnimator = loadAnimator(context);
        selectedAnimator.setDuration(0);

        scaleOutAnimator = createAnimator(context);

        unselectedAnimator = createAnimator(context);
        unselectedAnimator.setDuration(0);

        selectedDrawable = (selectedDrawable == 0) ? R.drawable.white_radius : selectedDrawable;
        unselectedDrawable = (unselectedDrawable == 0) ? selectedDrawable : unselectedDrawable;
    }

    /**
     * Without attrs the field defaults stay. Values are read by index: 8 is width, 5 height, 6
     * margin, 0 and 1 the selected and unselected animators, 2 and 3 the two drawables, 7
     * orientation and 4 gravity. Orientation is vertical only for exactly VERTICAL, gravity
     * defaults to CENTER when absent, and the TypedArray is recycled after the reads.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs == null) {
            return;
        }

        TypedArray typedArray =
                context.obtainStyledAttributes(attrs, AttrStyleables.CircleIndicator);

        indicatorWidth =
                typedArray.getDimensionPixelSize(8, -1);
        indicatorHeight =
                typedArray.getDimensionPixelSize(5, -1);
        indicatorMargin =
                typedArray.getDimensionPixelSize(6, -1);

        selectedAnimatorRes =
                typedArray.getResourceId(0, R.animator.scale_with_alpha);
        unselectedAnimatorRes =
                typedArray.getResourceId(1, 0);

        selectedDrawable = typedArray.getResourceId(2, R.drawable.white_radius);
        unselectedDrawable = typedArray.getResourceId(3, selectedDrawable);

        int orientation = typedArray.getInt(7, -1);
        setOrientation(orientation == VERTICAL ? VERTICAL : HORIZONTAL);

        int gravity = typedArray.getInt(4, -1);
        gravity = gravity < 0 ? Gravity.CENTER : gravity;
        setGravity(gravity);

        typedArray.recycle();
    }

    /**
     * A null pager, or one without an adapter, is stored but builds nothing. Removing the listener
     * before adding it means repeated calls never register it twice, and the final onPageSelected
     * call tells the listener which item is current.
     */
    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        if (this.viewPager != null && this.viewPager.getAdapter() != null) {
            lastPage = -1;
            createIndicators();
            this.viewPager.removeOnPageChangeListener(pageListener);
            this.viewPager.addOnPageChangeListener(pageListener);
            pageListener.onPageSelected(this.viewPager.getCurrentItem());
        }
    }

    /**
     * Clears the existing dots first, and a count of 0 leaves the layout empty. The current item
     * gets the selected drawable and zero-duration selected animator; every other page gets the
     * unselected pair.
     */
    private void createIndicators() {
        removeAllViews();
        int count = viewPager.getAdapter().getCount();
        if (count <= 0) {
            return;
        }
        int currentItem = viewPager.getCurrentItem();

        int i = 0;
        while (i < count) {
            if (currentItem == i) {
                addIndicator(selectedDrawable, i, selectedAnimator);
            } else {
                addIndicator(unselectedDrawable, i, unselectedAnimator);
            }
            i++;
        }
    }

    /**
     * One animator instance serves every dot, so a run still in progress is ended and cancelled
     * before it is retargeted. Each dot gets 12 dp padding on the left, top and right, 14 dp at
     * the bottom, the configured size, and the margin on both sides.
     */
    private void addIndicator(
            @DrawableRes int indicatorBackgroundResId, int indicatorTag, Animator animator) {
        if (animator.isRunning()) {
            animator.end();
            animator.cancel();
        }

        ImageView indicator = new ImageView(getContext());
        indicator.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        int padding = com.facebook.rebound.ui.Util.dpToPx(12.0F, getResources());
        indicator.setPadding(padding, padding, padding, com.facebook.rebound.ui.Util.dpToPx(14.0F, getResources()));
        indicator.setBackgroundResource(indicatorBackgroundResId);
        addView(indicator, indicatorWidth, indicatorHeight);
        LayoutParams params = (LayoutParams) indicator.getLayoutParams();
        params.leftMargin = indicatorMargin;
        params.rightMargin = indicatorMargin;
        indicator.setLayoutParams(params);
        indicator.setTag(indicatorTag);
        indicator.setOnClickListener(clickListener);

        animator.setTarget(indicator);
        animator.start();
    }

    /**
     * Requires a pager with an adapter. Positions at or beyond the page count are ignored, while a
     * negative one has no child and the call throws. The resource is set as the dot's image, drawn
     * above its background, and tinted with colorStateList.
     */
    public void setIndicatorDrawable(
            int position, @DrawableRes int backgroundDrawableId, @Nullable ColorStateList colorStateList) {
        if (position >= viewPager.getAdapter().getCount()) return;

        ImageView indicator = (ImageView) getChildAt(position);
        indicator.setImageResource(backgroundDrawableId);
        DrawableCompat.setTintList(indicator.getDrawable(), colorStateList);
    }

    public int dp(float value) {
        return (int) ((value * getResources().getDisplayMetrics().density) + 0.5F);
    }

    /**
     * Maps t to |1 - t|, so 0 becomes 1 and 0.25 becomes 0.75, which plays an animation backwards.
     */
    private class ReverseInterpolator implements Interpolator {
        @Override
        public float getInterpolation(float value) {
            return Math.abs(1.0f - value);
        }
    }
}
