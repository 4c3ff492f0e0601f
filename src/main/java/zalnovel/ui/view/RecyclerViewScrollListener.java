/*
 * Keeps the scroller's handle in step with the list by repositioning it on every scroll callback,
 * whatever the dx and dy values are.
 */
package zalnovel.ui.view;

import androidx.recyclerview.widget.RecyclerView;

class RecyclerViewScrollListener extends RecyclerView.OnScrollListener {
	private final RecyclerViewScroller owner;

	RecyclerViewScrollListener(RecyclerViewScroller ref) {
		owner = ref;
	}

	@Override
	public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
		owner.updateHandlePosition();
	}
}
