/*
 * Drives the fast scroller from touches on its track. A press at or right of the handle cancels
 * any running animation, shows the bubble if it is hidden and selects the handle. Presses and
 * moves then place the bubble and handle and scroll the list to the touch y. Release or cancel
 * deselects the handle and hides the bubble.
 */
package zalnovel.ui.view;

import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.ViewCompat;

class ScrollerTouchListener implements View.OnTouchListener {
	private final RecyclerViewScroller owner;

	ScrollerTouchListener(RecyclerViewScroller ref){
		owner = ref;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Returning false for touches left of the handle's start padding lets those
				// touches pass to the views underneath.
				if (event.getX() < owner.handle.getX() - ViewCompat.getPaddingStart(owner.handle)) {
					return false;
				}

				if (owner.currentAnimator != null) {
					owner.currentAnimator.cancel();
				}

				if (owner.bubble != null && owner.bubble.getVisibility() == View.INVISIBLE) {
					owner.showBubble();
				}

				owner.handle.setSelected(true);

			// ACTION_DOWN has no break, so the first touch also positions the handle and scrolls
			// the list.
			case MotionEvent.ACTION_MOVE:
				float y = event.getY();
				owner.setBubbleAndHandlePosition(y);
				owner.setRecyclerViewPosition(y);
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				owner.handle.setSelected(false);
				owner.hideBubble();
				return true;
		}

		return false;
	}
}
