/*
 * Receives the membership check started by GroupItemListener.onRemove and drops the suggested
 * group from the list when the user already belongs to it.
 */
package app.composer;

import androidx.annotation.NonNull;

import app.feed.GroupPickerAdapter;
import app.social.MembershipChecker;

import zalnovel.model.GroupDefault;

class SuggestionSelectCallback implements MembershipChecker.GroupCheckCallback {
    final GroupItemListener holder;

    SuggestionSelectCallback(GroupItemListener holder) {
        this.holder = holder;
    }

    @Override
    public void onChecked(@NonNull GroupDefault group, boolean isMember) {
        if (holder.fragment.getActivity() == null || holder.fragment.getActivity().isFinishing()) {
            return;
        }
        // Only a confirmed member with a live GroupPickerAdapter loses the row; a non-member
        // leaves the list as it is.
        if (isMember && holder.fragment.recyclerView.getAdapter() != null && holder.fragment.recyclerView.getAdapter() instanceof GroupPickerAdapter) {
            ((GroupPickerAdapter) holder.fragment.recyclerView.getAdapter()).removeGroup(group);
        }
    }
}
