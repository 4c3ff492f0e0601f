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
        // For the group list, this pages the plain "members" role on its own offset, separate from
        // pageOffset.
        if (!(fragment.recyclerView.getAdapter() instanceof UserListAdapter)) {
            fragment.memberApi.loadMembers(fragment.getContext(),
                    fragment.getArguments().getInt("zalnovel.extras.GROUP_ID"),
                    fragment.memberOffset,
                    "members", fragment.roleCallback);
            // Assumes pages of 10: the offsets go 0, 10, 20 whatever the server returned.
            fragment.memberOffset += 10;
        } else {
            UserListAdapter adapter = (UserListAdapter) fragment.recyclerView.getAdapter();
            // The plain list pages by how many users it already holds.
            fragment.loadUsers(adapter.getUserCount());
        }
    }

}
