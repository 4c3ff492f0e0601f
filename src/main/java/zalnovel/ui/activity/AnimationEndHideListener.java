/*
 * Hides the activity's search tab layout once an animation finishes, through the AnimationUtil
 * listener callbacks. Start and cancel do nothing, and every callback returns false.
 */
package zalnovel.ui.activity;

import android.view.View;

import com.miguelcatalan.materialsearchview.utils.AnimationUtil;

class AnimationEndHideListener implements AnimationUtil.AnimationListener {
    final PostInteractionActivity activity;

    AnimationEndHideListener(PostInteractionActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onAnimationStart(View view) {
        return false;
    }

    @Override
    public boolean onAnimationEnd(View view) {
        // Only a completed animation sets GONE; a cancelled one leaves the tab layout as it was.
        activity.searchTabLayout.setVisibility(View.GONE);
        return false;
    }

    @Override
    public boolean onAnimationCancel(View view) {
        return false;
    }
}
