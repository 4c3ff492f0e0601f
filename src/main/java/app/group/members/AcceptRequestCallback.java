/*
 * Receives the result of the join started by the accept-request dialog and, when isJoined is true
 * and the fragment's activity is not finishing, reloads the member list from its first section.
 */
package app.group.members;

import androidx.annotation.NonNull;

import app.social.GroupRepository;

import zalnovel.model.GroupDefault;
import zalnovel.model.User;

class AcceptRequestCallback implements GroupRepository.JoinCallback {
    final AcceptRequestClickListener owner;

    AcceptRequestCallback(AcceptRequestClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onJoined(@NonNull GroupDefault group, @NonNull User user, boolean isJoined) {
        if (owner.fragment.getActivity() != null && !owner.fragment.getActivity().isFinishing()) {
            if (isJoined)
                owner.fragment.onRefresh();
        }
    }
}
