/*
 * Result handler for UserRepository.toggleGroupAdmin, as called from toggleAdminRole: when
 * toFollow is true, the activity is not finishing and the list still uses a GroupMembersAdapter,
 * the fragment reloads every section from the start so the changed role is shown.
 */
package app.group.members;

import androidx.annotation.NonNull;

import zalnovel.api.dto.Membership;
import app.feed.GroupMembersAdapter;
import app.social.UserRepository;

class FollowStateCallback implements UserRepository.FollowCallback {
    final MemberListFragment fragment;

    FollowStateCallback(MemberListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(boolean toFollow, @NonNull Membership m) {
        if (toFollow && fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
            if (fragment.recyclerView.getAdapter() != null &&
                    fragment.recyclerView.getAdapter() instanceof GroupMembersAdapter)
                fragment.onRefresh();
        }
    }
}
