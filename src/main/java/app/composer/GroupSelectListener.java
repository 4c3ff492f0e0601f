/*
 * Passes a loaded default group's title and id to the composer as the post's target group. A load
 * error is ignored and leaves the current target unchanged.
 */
package app.composer;

import androidx.annotation.NonNull;

import app.social.GroupRepository;

import zalnovel.model.GroupDefault;

class GroupSelectListener implements GroupRepository.LocalGroupCallback {
    final PostComposerFragment owner;

    GroupSelectListener(PostComposerFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onGroup(@NonNull GroupDefault group) {
        this.owner.setGroupTarget(group.getTitle(), group.getGroupId());
    }

    @Override
    public void onError(int localError) {
    }
}
