/*
 * Handles pull-to-refresh by dropping the list's scroll listeners and reloading from offset 0. The
 * pull is ignored while LoadingAdapter is showing, which is while a refresh-style load is pending.
 */
package app.post.interaction;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.feed.LoadingAdapter;

class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    final PostInteractionFragment fragment;

    RefreshListener(PostInteractionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        if (fragment.recyclerView.getAdapter() == null ||
                !(fragment.recyclerView.getAdapter() instanceof LoadingAdapter)) {
            fragment.recyclerView.clearOnScrollListeners();
            fragment.loadPage(0, true);
        }
    }
}
