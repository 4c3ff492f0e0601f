package app.group.members;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.feed.UserListAdapter;

/**
 * Paging for both list kinds, chosen by the adapter now in the RecyclerView.
 */
class MemberScrollListener extends zalnovel.ui.view.EndlessScrollListener {
    final MemberListFragment fragment;

    MemberScrollListener(MemberListFragment fragment, LinearLayoutManager layoutManager) {
        super(layoutManager);
        this.fragment = fragment;
    }

    @Override
    public void onLoadMore(int page, int totalItemsCount) {
        // For the group list, this loads the current section at pageOffset, and so the sections
        // that follow it, until the last one (3) is done.
        if (!(fragment.recyclerView.getAdapter() instanceof UserListAdapter)) {
            if (fragment.listMode <= 3)
                fragment.loadUsers(0);
        } else {
            UserListAdapter adapter = (UserListAdapter) fragment.recyclerView.getAdapter();
            // The plain list pages by how many users it already holds.
            fragment.loadUsers(adapter.getUserCount());
        }
    }

}
