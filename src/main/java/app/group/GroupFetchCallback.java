/*
 * Receives the locally stored group for the invite screen, stores it on the fragment and renders
 * its state. Errors are ignored, which leaves the layout's initial text.
 */
package app.group;

import androidx.annotation.NonNull;

import app.social.GroupRepository;

import zalnovel.model.GroupDefault;

class GroupFetchCallback implements GroupRepository.LocalGroupCallback {

    final GroupInviteFragment owner;

    GroupFetchCallback(GroupInviteFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onGroup(@NonNull GroupDefault group) {
        // The result is dropped once the fragment is detached or its activity is gone or
        // finishing.
        if (owner.getActivity() != null && !owner.getActivity().isFinishing() && owner.isAdded()) {
            owner.group = group;
            owner.showGroupState();
        }
    }

    @Override
    public void onError(int errorCode) {
    }
}
