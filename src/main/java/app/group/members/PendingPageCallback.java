/*
 * Result of a pending-invites page: it sets listMode to 1 before updateOffset, so any move on goes
 * to section 2, then shows the rows.
 */
package app.group.members;

import androidx.annotation.NonNull;

import app.social.MemberListLoader;

import java.util.List;

import zalnovel.model.result.Outcome;

class PendingPageCallback implements MemberListLoader.InviteCallback {
    final MemberListFragment fragment;

    PendingPageCallback(MemberListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLoaded(@NonNull List<Outcome> items, int offset) {
        fragment.listMode = 1;
        fragment.updateOffset(items, offset);
        fragment.showMembers(items);
    }
}
