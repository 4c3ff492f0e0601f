/*
 * Runs once: on the first global layout it unregisters itself and then starts the owner's shimmer
 * animation.
 */
package zalnovel.ui.view;

import android.view.ViewTreeObserver;

class ShimmerLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	private final ShimmerFrameLayout owner;

	ShimmerLayoutListener(ShimmerFrameLayout ref) {
		owner = ref;
	}

	@Override
	public void onGlobalLayout() {
		ShimmerFrameLayout.removeGlobalLayoutListener(owner, this);
		owner.startShimmerAnimation();
	}
}
