/*
 * Search tab for users that can also invite a found user to a group. A group id in the arguments
 * turns on invite mode in the adapter. A tap then runs an InviteTask, one at a time as guarded by
 * invitePending, and the task reports back through showInviteResult.
 */
package app.search;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.social.adapter.UserListAdapter;
import app.util.AnalyticsTracker;
import app.util.AndroidUtils;

import java.util.List;
import java.util.concurrent.Executors;

import zalnovel.barbosasm.R;
import zalnovel.model.search.MemberItem;
import zalnovel.model.search.SearchResults;

public class UserSearchFragment extends SearchBaseFragment<MemberItem> implements UserListAdapter.UserActionListener {
    /**
     * True from the start of an invite until InviteTask finishes; while it is set, further invites
     * are ignored.
     */
    boolean invitePending;

    final void showInviteResult(boolean z) {
        AndroidUtils.showSnackbar(getView(), z ? R.string.group_invite_action_invited_ok : R.string.error_default);
    }

    public static UserSearchFragment newInstance(int i) {
        Bundle bundle = new Bundle();
        // A zero or negative id stores no group, so the search opens without invites.
        if (i > 0) {
            bundle.putInt("zalnovel.extras.search.GROUP_ID", i);
        }
        UserSearchFragment userSearchFragment = new UserSearchFragment();
        userSearchFragment.setArguments(bundle);
        return userSearchFragment;
    }

    // Users can only be invited when the search was opened for a group
    @Override
    RecyclerView.Adapter createAdapter(List<MemberItem> list) {
        boolean z = getArguments() != null && getArguments().containsKey("zalnovel.extras.search.GROUP_ID");
        UserListAdapter userListAdapter = new UserListAdapter(getContext(), list, z);
        if (z) {
            userListAdapter.setActionListener(this);
        }
        return userListAdapter;
    }

    @Override
    public void onInvite(@NonNull MemberItem memberItem, int i, boolean z) {
        // Nothing is sent when z is true.
        if (!z) {
            AnalyticsTracker.trackActionWithValue(getActivity(), "Ação de convidar", "Usuário convidado", memberItem.getBody());
            inviteUser(getArguments().getInt("zalnovel.extras.search.GROUP_ID"), memberItem.getId(), i);
        }
    }

    private void inviteUser(int i, int i2, int i3) {
        if (!invitePending) {
            invitePending = true;
            // Each invite gets a new single-thread executor.
            new InviteTask(this, i, i2, i3).executeOnExecutor(Executors.newSingleThreadExecutor(), new Void[0]);
        }
    }

    @Override
    List<MemberItem> extractItems(@NonNull SearchResults searchResults) {
        return searchResults.getMembers();
    }

    @Override
    String getSearchType() {
        return "users";
    }
}
