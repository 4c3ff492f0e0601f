/*
 * Row actions of the plain user list (UserListAdapter): selecting a user opens the full profile by
 * remote id, and removing one runs a membership check whose UserUpdateCallback drops that row when
 * the check reports true.
 */
package app.group.members;

import androidx.annotation.NonNull;

import app.feed.UserListAdapter;

import zalnovel.model.User;
import zalnovel.ui.activity.UserProfileFullActivity;

class MemberAdapterListener implements UserListAdapter.UserActionListener {
    final MemberListFragment fragment;

    MemberAdapterListener(MemberListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSelect(@NonNull User user) {
        UserProfileFullActivity.launch(fragment.getContext(), user.getRemoteId());
    }

    @Override
    public void onRemove(@NonNull User user) {
        fragment.userApi.checkUserMembership(fragment.getContext(), user, new UserUpdateCallback(this));
    }
}
