/*
 * Positive-button handler of the reject dialog: it logs "Cancelar convite" when action is 2 and
 * "Recusar solicitação" otherwise, then runs GroupRepository's membership check for the user in
 * the fragment's group, with RejectRequestCallback receiving the result.
 */
package app.group.members;

import android.content.DialogInterface;

import app.social.GroupRepository;
import app.util.AnalyticsTracker;

import zalnovel.model.User;

class RejectRequestClickListener implements DialogInterface.OnClickListener {
    final MemberListFragment fragment;
    final int action;
    final User user;

    RejectRequestClickListener(MemberListFragment fragment, int action, User user) {
        this.fragment = fragment;
        this.action = action;
        this.user = user;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AnalyticsTracker.trackAction(fragment.getContext(),
                action == 2 ? "Cancelar convite" : "Recusar solicitação");
        GroupRepository.checkMembershipAsync(fragment.getContext(), fragment.group, user,
                new RejectRequestCallback(this));
    }
}
