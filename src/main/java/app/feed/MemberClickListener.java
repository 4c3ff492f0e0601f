/*
 * Opens the full profile of the member whose row was tapped, finding the item by the holder's
 * current adapter position.
 */
package app.feed;

import android.view.View;

import zalnovel.api.dto.Membership;

import zalnovel.model.User;
import zalnovel.model.result.ValueOutcome;
import zalnovel.ui.activity.UserProfileFullActivity;

class MemberClickListener implements View.OnClickListener {
    final GroupMembersAdapter adapter;

    final GroupMembersAdapter.MemberViewHolder holder;

    MemberClickListener(GroupMembersAdapter.MemberViewHolder memberViewHolder, GroupMembersAdapter groupMembersAdapter) {
        holder = memberViewHolder;
        adapter = groupMembersAdapter;
    }

    @Override
    public void onClick(View view) {
        // The value's type decides where the remote id comes from, a User directly or a
        // Membership's user; any other value does nothing.
        Object value = ((ValueOutcome) adapter.items.get(holder.getAdapterPosition())).getValue();
        if (value instanceof User) {
            UserProfileFullActivity.launch(view.getContext(), ((User) value).getRemoteId());
        } else if (value instanceof Membership) {
            UserProfileFullActivity.launch(view.getContext(), ((Membership) value).getUser().getRemoteId());
        }
    }
}
