/*
 * Runs the accept step for one pending group off the main thread and applies its result to
 * PendingGroupsFragment. acceptInvite starts it after setting isBusy and showing progress, and
 * onPostExecute clears both once the result is shown.
 */
package app.composer;

import android.os.AsyncTask;

import app.feed.PendingMembersAdapter;
import app.social.GroupRepository;
import app.util.AndroidUtils;

import zalnovel.barbosasm.R;
import zalnovel.core.SessionManager;
import zalnovel.model.GroupDefault;

class AcceptGroupTask extends AsyncTask<Void, Void, Boolean> {
    final PendingGroupsFragment fragment;
    final GroupDefault group;

    AcceptGroupTask(PendingGroupsFragment fragment, GroupDefault group) {
        this.fragment = fragment;
        this.group = group;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        // True means the accept went through; the group and the signed-in user are both passed so
        // the check is for that user.
        return GroupRepository.isMemberActive(fragment.getContext(), group, SessionManager.getCurrentUser(fragment.getContext()));
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        // If the activity is gone, this return skips all the UI work, including the progress
        // dismissal and the isBusy reset below.
        if (fragment.getActivity() == null || fragment.getActivity().isFinishing()) {
            return;
        }
        // On success the row is dropped first so that updateParentCount reads the reduced count.
        if (aBoolean) {
            ((PendingMembersAdapter) fragment.recyclerView.getAdapter()).removeGroup(group);
            fragment.updateParentCount();
            AndroidUtils.showSnackbar(fragment.getView(), R.string.group_request_enter_ok);
        } else {
            AndroidUtils.showSnackbar(fragment.getView(), R.string.error_default);
        }
        fragment.hideProgressDelayed();
        fragment.isBusy = false;
    }
}
