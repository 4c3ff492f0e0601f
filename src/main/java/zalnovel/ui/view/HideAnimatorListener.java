/*
 * Finishes hiding the scroller's bubble: whether the animation ends or is cancelled, the bubble
 * becomes invisible and the owner's current animator is cleared.
 */
package zalnovel.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class HideAnimatorListener extends AnimatorListenerAdapter {

	private final RecyclerViewScroller owner;

	HideAnimatorListener(RecyclerViewScroller ref) {
		owner = ref;
	}

	public void onAnimationCancel(Animator animation) {
		super.onAnimationCancel(animation);
		owner.bubble.setVisibility(View.INVISIBLE);
		// A null animator tells the touch handler there is nothing left to cancel on the next
		// press.
		owner.currentAnimator = null;
	}

	public void onAnimationEnd(Animator animation) {
		super.onAnimationEnd(animation);
		owner.bubble.setVisibility(View.INVISIBLE);
		owner.currentAnimator = null;
	}
}
