/*
 * Loads further polls when the base EndlessScrollListener calls onLoadMore, using the same branch
 * as PollListFragment.onRefresh and sending results back to that fragment. The filtered branch
 * takes its offset from the adapter's item count, the group branch from totalItemsCount.
 */
package app.composer;

import androidx.recyclerview.widget.LinearLayoutManager;

import zalnovel.ui.view.EndlessScrollListener;

class PollPaginationListener extends EndlessScrollListener {

    final PollListFragment owner;

    PollPaginationListener(PollListFragment owner, LinearLayoutManager layoutManager) {
        super(layoutManager);
        this.owner = owner;
    }

    @Override
    public void onLoadMore(int page, int totalItemsCount) {
        owner.refreshLayout.setRefreshing(true);
        if (owner.getArguments().containsKey("zalnovel.poll.expired")) {
            owner.loader.fetchFiltered(owner.getContext(), owner.getArguments().getBoolean("zalnovel.poll.expired"), owner.list.getAdapter().getItemCount(), owner);
        } else {
            owner.loader.fetchPage(owner.getContext(), owner.getArguments().getInt("zalnovel.poll.groupId"), totalItemsCount, owner);
        }
    }
}
