/*
 * Positive-button handler of the accept-request dialog: it logs an analytics action, then asks
 * GroupRepository to join the stored user to the fragment's group, passing itself to
 * AcceptRequestCallback so that the result can reach the fragment.
 */
package app.group.members;

import android.content.DialogInterface;

import app.social.GroupRepository;
import app.util.AnalyticsTracker;

import zalnovel.model.User;

class AcceptRequestClickListener implements DialogInterface.OnClickListener {
    final MemberListFragment fragment;
    final User user;

    AcceptRequestClickListener(MemberListFragment fragment, User user) {
        this.fragment = fragment;
        this.user = user;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AnalyticsTracker.trackAction(fragment.getContext(), "Aceitar solicitação");
        GroupRepository.joinGroupAsync(fragment.getContext(), fragment.group, user,
                new AcceptRequestCallback(this));
    }
}
