/*
 * Result of the check started by the reject dialog: the list reloads from its first section only
 * when isMember is true and the fragment's activity is not finishing.
 */
package app.group.members;

import androidx.annotation.NonNull;

import app.social.GroupRepository;

import zalnovel.model.GroupDefault;
import zalnovel.model.User;

class RejectRequestCallback implements GroupRepository.MembershipCallback {
    final RejectRequestClickListener owner;

    RejectRequestCallback(RejectRequestClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onChecked(@NonNull GroupDefault group, @NonNull User user, boolean isMember) {
        if (owner.fragment.getActivity() != null && !owner.fragment.getActivity().isFinishing()) {
            if (isMember)
                owner.fragment.onRefresh();
        }
    }
}
