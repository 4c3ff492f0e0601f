/*
 * Lists member results under a members section title, each row showing avatar, name, email and an
 * invite button. With showInvite on, the button appears on every row except the signed-in user's
 * own, which is fetched once at construction. The button's label reflects a selection map keyed by
 * member id. The row and the button share one click handler: with showInvite on and a listener
 * set, it reports an invite with the row's adapter position and current selection; otherwise it
 * opens the member's profile. setSelected stores a selection and rebinds that row.
 */
package app.social.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.search.SearchResultLogger;

import java.util.List;

import zalnovel.barbosasm.R;
import zalnovel.core.SessionManager;
import zalnovel.model.User;
import zalnovel.model.search.MemberItem;
import zalnovel.ui.activity.UserProfileActivity;
import zalnovel.ui.view.AvatarView;

public class UserListAdapter extends BaseListAdapter<MemberItem> {

    private UserActionListener actionListener;

    private final boolean showInvite;
    /**
     * Keys are member ids: setSelected converts an adapter position to the item's id before
     * storing, and bind looks up by id.
     */
    private final SparseBooleanArray selectedPositions = new SparseBooleanArray();
    private User currentUser;

    public UserListAdapter(@NonNull Context context,
                           List<MemberItem> members,
                           boolean showInvite){
        // Section kind 1 selects the members title in the base class.
        super(members, 1);
        this.showInvite = showInvite;
        this.currentUser = SessionManager.getCurrentUser(context);
    };

    public interface UserActionListener {
        void onInvite(@NonNull MemberItem searchItem,
                      int position,
                      boolean selected);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof UserViewHolder) {
            ((UserViewHolder)holder).bind(getItem(position));
        } else {
            super.onBindViewHolder(holder, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == 0 ? super.onCreateViewHolder(parent, viewType) : new UserViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_es_user,
                parent, false));
    }

    private boolean isSelected(int position) {
        // Takes a member id; SparseBooleanArray returns false for any id never stored.
        return selectedPositions.get(position);
    }
    class UserViewHolder
            extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        final AvatarView avatarView;
        final TextView nameView;
        final Button inviteButton;
        final TextView secondaryView;

        UserViewHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.user_image_es);
            nameView = itemView.findViewById(R.id.user_name_es);
            inviteButton = itemView.findViewById(R.id.invite_click);
            secondaryView = itemView.findViewById(R.id.user_secondary_information);
            itemView.setOnClickListener(this);
            inviteButton.setOnClickListener(this);
        }

        void bind(MemberItem entry) {
            avatarView.setImageUrl(entry.getImage());
            avatarView.setUserName(entry.getUsername());
            nameView.setText(entry.getTitle());
            secondaryView.setText(entry.getEmail());
            // The label is invited or invite depending on whether this member id is marked
            // selected.
            inviteButton.setText(isSelected(entry.getId()) ? R.string.group_invite_action_invited :
                            R.string.group_invite_action_invite);
            // Hidden when invites are off or when the row is the signed-in user, compared by
            // remote id.
            inviteButton.setVisibility(showInvite &&
                                               currentUser.getRemoteId() != entry.getId() ?
                                               View.VISIBLE :
                                               View.GONE);
        }

        @Override
        public void onClick(View view) {
            MemberItem searchItem = getItem(getLayoutPosition());
            SearchResultLogger.logResultClick(view.getContext(),
                                              searchItem);
            // Both the row and the invite button land here, so with invites off or no listener
            // either tap opens the profile.
            if (showInvite && actionListener != null) {
                actionListener.onInvite(searchItem,
                                        getLayoutPosition(),
                                        isSelected(searchItem.getId()));
            } else {
                UserProfileActivity.startById(view.getContext(),
                                              searchItem.getId());
            }
        }
    }

    public void setActionListener(@Nullable UserActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setSelected(boolean selected,
                            int position) {
        // position is an adapter position, so one is subtracted to reach the list;
        // setSelected(true, 3) stores true for the id of items.get(2) and rebinds row 3.
        selectedPositions.put(items.get(position - 1).getId(),
                              selected);
        notifyItemChanged(position);
    }
}
