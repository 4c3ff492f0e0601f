/*
 * Forwards a fetched member status, possibly null, to the invite fragment, whose showStatus treats
 * null as an error.
 */
package app.group;

import androidx.annotation.Nullable;

import app.social.GroupRepository;

class GroupStatusCallback implements GroupRepository.StatusCallback {

    final GroupInviteFragment owner;

    GroupStatusCallback(GroupInviteFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onStatus(@Nullable String status) {
        owner.showStatus(status);
    }
}
