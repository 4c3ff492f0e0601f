/*
 * Result of the membership check started by MemberAdapterListener.onRemove: when isMember is true,
 * the activity is not finishing and a UserListAdapter is still shown, that user is removed from
 * the adapter; otherwise the list stays unchanged.
 */
package app.group.members;

import androidx.annotation.NonNull;

import app.feed.UserListAdapter;
import app.social.MembershipChecker;

import zalnovel.model.User;

class UserUpdateCallback implements MembershipChecker.UserCheckCallback {
    final MemberAdapterListener owner;

    UserUpdateCallback(MemberAdapterListener owner) {
        this.owner = owner;
    }

    @Override
    public void onChecked(@NonNull User user, boolean isMember) {
        if (owner.fragment.getActivity() != null && !owner.fragment.getActivity().isFinishing()) {
            if (isMember) {
                if (owner.fragment.recyclerView.getAdapter() != null &&
                        owner.fragment.recyclerView.getAdapter() instanceof UserListAdapter)
                    ((UserListAdapter) owner.fragment.recyclerView.getAdapter()).removeUser(user);
            }
        }
    }
}
