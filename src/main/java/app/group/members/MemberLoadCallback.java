/*
 * Receives the suggested users that onSuccess requests in user mode and hands them, with the
 * fragment's memberListener, to the UserListAdapter, but only while the activity is not finishing
 * and that adapter is still shown.
 */
package app.group.members;

import androidx.annotation.NonNull;

import app.feed.UserListAdapter;
import app.social.MembershipChecker;

import java.util.List;

import zalnovel.model.User;

class MemberLoadCallback implements MembershipChecker.UserListCallback {
    final MemberListFragment fragment;

    MemberLoadCallback(MemberListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLoaded(@NonNull List<User> suggestions) {
        if (fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
            if (fragment.recyclerView.getAdapter() != null &&
                    fragment.recyclerView.getAdapter() instanceof UserListAdapter)
                ((UserListAdapter) fragment.recyclerView.getAdapter())
                        .setSuggestions(suggestions, fragment.memberListener);
        }
    }

    /**
     * A failed load leaves the list as it is and shows nothing to the user.
     */
    @Override
    public void onFailure() {

    }
}
