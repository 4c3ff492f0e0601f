/*
 * Runs the reject request for one group in the background and applies its result to
 * PendingGroupsFragment, using the messages chosen by PendingActionListener. It mirrors
 * AcceptGroupTask. Success removes the row, updates the parent count and shows the success
 * message. Failure shows the failure message. Both paths then schedule the dialog dismissal and
 * clear isBusy.
 */
package app.composer;

import android.os.AsyncTask;

import app.feed.PendingMembersAdapter;
import app.social.GroupRepository;
import app.util.AndroidUtils;

import zalnovel.core.SessionManager;
import zalnovel.model.User;

class RejectGroupTask extends AsyncTask<Void, Void, Boolean> {
    final RejectClickListener rejectListener;

    RejectGroupTask(RejectClickListener rejectListener) {
        this.rejectListener = rejectListener;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        User currentUser = SessionManager.getCurrentUser(rejectListener.fragment.getContext());
        // Without a signed-in user no request is sent and the reject counts as failed, showing the
        // failure message.
        if (currentUser == null) {
            return false;
        }
        // Sends the group's remote id and the user's remote id, not local ids.
        return GroupRepository.isRequestSuccessful(rejectListener.fragment.getContext(), rejectListener.group.getGroupId(), currentUser.getRemoteId());
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        // A finished activity skips the UI updates, including the dismissal and the isBusy reset
        // below.
        if (rejectListener.fragment.getActivity() == null || rejectListener.fragment.getActivity().isFinishing()) {
            return;
        }
        if (aBoolean) {
            ((PendingMembersAdapter) rejectListener.fragment.recyclerView.getAdapter()).removeGroup(rejectListener.group);
            rejectListener.fragment.updateParentCount();
            AndroidUtils.showSnackbar(rejectListener.fragment.getView(), rejectListener.successMessage);
        } else {
            AndroidUtils.showSnackbar(rejectListener.fragment.getView(), rejectListener.failureMessage);
        }
        rejectListener.fragment.hideProgressDelayed();
        rejectListener.fragment.isBusy = false;
    }
}
