/*
 * Result of a pending-approvals page: it sets listMode to 0 before updateOffset, so any move on
 * goes to section 1, then shows the rows.
 */
package app.group.members;

import androidx.annotation.NonNull;

import app.social.MemberListLoader;

import java.util.List;

import zalnovel.model.result.Outcome;

class MembersPageCallback implements MemberListLoader.ApprovalCallback {
    final MemberListFragment fragment;

    MembersPageCallback(MemberListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLoaded(@NonNull List<Outcome> items, int offset) {
        fragment.listMode = 0;
        fragment.updateOffset(items, offset);
        fragment.showMembers(items);
    }
}
