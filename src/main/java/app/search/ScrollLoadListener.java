/*
 * Scroll listener that asks its search fragment for more results near the end of the list, reusing
 * the current query.
 */
package app.search;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.feed.LoadingAdapter;
import zalnovel.ui.view.EndlessScrollListener;

class ScrollLoadListener extends EndlessScrollListener {
    final SearchBaseFragment owner;

    ScrollLoadListener(SearchBaseFragment searchBaseFragment, LinearLayoutManager linearLayoutManager) {
        super(linearLayoutManager);
        this.owner = searchBaseFragment;
    }

    // Requests the next page only once real results (not the loading placeholder) are shown
    @Override
    public void onLoadMore(int i, int i2) {
        // Because i2 is at least 10, the value passed on is never 0. A page load therefore never
        // triggers the reset that searchRemote does for a fresh search.
        if (owner.recyclerView.getAdapter() != null && !(owner.recyclerView.getAdapter() instanceof LoadingAdapter) && i2 >= 10) {
            owner.searchRemote(owner.query, i2);
        }
    }
}
