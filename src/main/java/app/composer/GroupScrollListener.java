/*
 * Connects endless scrolling in GroupListFragment to paged loading by asking loadGroups for each
 * further page it reports.
 */
package app.composer;

import androidx.recyclerview.widget.LinearLayoutManager;

import zalnovel.ui.view.EndlessScrollListener;

class GroupScrollListener extends EndlessScrollListener {
    final GroupListFragment fragment;

    GroupScrollListener(GroupListFragment fragment, LinearLayoutManager manager) {
        super(manager);
        this.fragment = fragment;
    }

    @Override
    public void onLoadMore(int totalItemsCount, int page) {
        // The page number is forwarded as is; updateGroups appends any page other than 0.
        fragment.loadGroups(page);
    }
}
