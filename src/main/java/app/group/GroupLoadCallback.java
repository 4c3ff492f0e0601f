/*
 * Receives a group loaded locally for a RemoveGroupFragment and binds it to that fragment's views;
 * load errors are ignored.
 */
package app.group;

import androidx.annotation.NonNull;

import app.social.GroupRepository;

import zalnovel.model.GroupDefault;

class GroupLoadCallback implements GroupRepository.LocalGroupCallback {
    final RemoveGroupFragment fragment;

    GroupLoadCallback(RemoveGroupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onGroup(@NonNull GroupDefault group) {
        // The group is stored first because RemoveGroupCallback reads its type once removal
        // succeeds.
        fragment.group = group;
        fragment.bindGroup(group);
    }

    @Override
    public void onError(int message) {
    }
}
