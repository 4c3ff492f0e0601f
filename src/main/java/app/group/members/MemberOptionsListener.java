/*
 * Handles a choice from the member options sheet for one membership: both role options lead to the
 * same toggleAdminRole call, and the remove option calls removeMember.
 */
package app.group.members;

import androidx.annotation.NonNull;

import zalnovel.api.dto.Membership;
import app.composer.ChooserBottomSheet;

import zalnovel.barbosasm.R;

class MemberOptionsListener implements ChooserBottomSheet.ChoiceListener {
    final MemberListFragment fragment;
    final Membership member;

    MemberOptionsListener(MemberListFragment fragment, Membership member) {
        this.fragment = fragment;
        this.member = member;
    }

    @Override
    public void onChoiceSelected(int id, int position, @NonNull ChooserBottomSheet sheet) {
        // Any other id, such as the cancel item, matches no case and does nothing.
        switch (id) {
            case R.id.profile_make_default:
            case R.id.profile_make_admin:
                fragment.toggleAdminRole(member);
                return;
            case R.id.profile_remove_person:
                fragment.removeMember(member);
                return;
        }
    }
}
