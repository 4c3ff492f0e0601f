/*
 * Routes accept and reject taps from PendingMembersAdapter rows to PendingGroupsFragment. The type
 * picks which success message confirmReject will show.
 */
package app.composer;

import androidx.annotation.NonNull;

import app.feed.PendingMembersAdapter;

import zalnovel.barbosasm.R;
import zalnovel.model.GroupDefault;

class PendingActionListener implements PendingMembersAdapter.GroupActionListener {
    final PendingGroupsFragment fragment;

    PendingActionListener(PendingGroupsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAccept(@NonNull GroupDefault group, int requestId, int type) {
        fragment.acceptInvite(group);
    }

    @Override
    public void onReject(@NonNull GroupDefault group, int requestId, int type) {
        // Type 1 uses the request-cancel message; any other type uses the pending-cancel message.
        // Both fail with the default error.
        if (type == 1) {
            fragment.confirmReject(group, type, R.string.group_me_request_cancel_ok, R.string.error_default);
        } else {
            fragment.confirmReject(group, type, R.string.group_me_request_pending_cancel_ok, R.string.error_default);
        }
    }
}
