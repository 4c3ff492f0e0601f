/*
 * Result handler for the membership check that removeMember starts. Only when isMember is true,
 * the activity is not finishing and the list still uses a GroupMembersAdapter does it call
 * onRefresh, which resets listMode and pageOffset and reloads the whole list.
 */
package app.group.members;

import androidx.annotation.NonNull;

import app.feed.GroupMembersAdapter;
import app.social.GroupRepository;

import zalnovel.model.GroupDefault;
import zalnovel.model.User;

class GroupRefreshCallback implements GroupRepository.MembershipCallback {
    final MemberListFragment fragment;

    GroupRefreshCallback(MemberListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChecked(@NonNull GroupDefault group, @NonNull User user, boolean isMember) {
        if (isMember && fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
            if (fragment.recyclerView.getAdapter() != null &&
                    fragment.recyclerView.getAdapter() instanceof GroupMembersAdapter)
                fragment.onRefresh();
        }
    }
}
