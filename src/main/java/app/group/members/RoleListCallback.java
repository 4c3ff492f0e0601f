/*
 * Result of an administrators or members page: the role string picks listMode 2 or 3, with any
 * role other than "administrators" counted as members, then updateOffset and showMembers run as
 * for the other sections.
 */
package app.group.members;

import androidx.annotation.NonNull;

import app.social.MemberListLoader;

import java.util.List;

import zalnovel.model.result.Outcome;

class RoleListCallback implements MemberListLoader.MemberCallback {
    final MemberListFragment fragment;

    RoleListCallback(MemberListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLoaded(@NonNull List<Outcome> items, int offset, @NonNull String role) {
        if (role.equals("administrators"))
            fragment.listMode = 2;
        else
            fragment.listMode = 3;
        fragment.updateOffset(items, offset);
        fragment.showMembers(items);
    }
}
