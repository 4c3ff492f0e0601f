/*
 * Background task that invites one user to a group. Back on the main thread it marks the user's
 * row, shows a snackbar and clears the fragment's pending flag.
 */
package app.search;

import android.os.AsyncTask;

import app.social.GroupRepository;
import app.social.adapter.UserListAdapter;

class InviteTask extends AsyncTask<Void, Void, Boolean> {
    final UserSearchFragment owner;
    final int groupId;
    final int userId;
    final int position;

    /**
     * The arguments are the group id, the user id and the adapter position, in that order.
     */
    InviteTask(UserSearchFragment userSearchFragment, int i, int i2, int i3) {
        this.owner = userSearchFragment;
        this.groupId = i;
        this.userId = i2;
        this.position = i3;
    }

    @Override
    protected Boolean doInBackground(Void... voidArr) {
        return GroupRepository.inviteUsers(owner.getActivity(), groupId, new int[]{userId});
    }

    @Override
    protected void onPostExecute(Boolean bool) {
        // When the activity is gone or finishing, nothing is updated, and that includes the
        // pending flag.
        if (owner.getActivity() != null && !owner.getActivity().isFinishing()) {
            ((UserListAdapter) owner.recyclerView.getAdapter()).setSelected(bool.booleanValue(), position);
            owner.showInviteResult(bool);
            owner.invitePending = false;
        }
    }
}
