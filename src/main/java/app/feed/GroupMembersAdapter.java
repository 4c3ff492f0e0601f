/*
 * Backs a RecyclerView list of group members that mixes three kinds of rows: section headers from
 * TextOutcome items, pending rows for ValueOutcome items holding a User, and member rows for
 * ValueOutcome items holding a Membership. getItemViewType maps each item to a type from its class
 * and its outcome code, onCreateViewHolder turns that type into one of three holders, and
 * onBindViewHolder binds by holder class. Taps on pending rows go to the MemberActionListener and
 * taps on a member's settings button go to the MemberItemClickListener. A tap on a whole member
 * row opens that user's profile through MemberClickListener. Every holder reads the one shared
 * items list.
 */
package app.feed;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import zalnovel.api.dto.Membership;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import zalnovel.barbosasm.R;
import zalnovel.core.SessionManager;
import zalnovel.model.Theme;
import zalnovel.model.User;
import zalnovel.model.result.Outcome;
import zalnovel.model.result.TextOutcome;
import zalnovel.model.result.ValueOutcome;
import zalnovel.ui.view.AvatarView;

public class GroupMembersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Receives settings-button taps on member rows; while it is null those taps are ignored.
     */
    private MemberItemClickListener itemClickListener;

    /**
     * Receives button taps on pending rows; while it is null those taps are ignored.
     */
    private MemberActionListener memberActionListener;

    /**
     * The caller's list itself, not a copy; MemberClickListener also reads it directly, so it must
     * stay in step with what the RecyclerView was last notified of.
     */
    final List<Outcome> items;

    class MemberViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final AvatarView avatarView;

        final TextView displayNameView;

        final TextView secondaryView;

        int textColor;

        int backgroundColor;

        /**
         * Remote id of the signed-in user, or 0 when there is none; used to hide the settings
         * button on that user's own row.
         */
        int currentUserRemoteId;

        final ImageView followButton;

        MemberViewHolder(View view) {
            super(view);
            displayNameView = view.findViewById(R.id.user_display_name);
            secondaryView = view.findViewById(R.id.user_secondary_information);
            followButton = view.findViewById(R.id.member_follow_button);
            avatarView = view.findViewById(R.id.user_image_group_list);
            // Grey text on a light background by default; any active theme switches this to white
            // text on the theme's primary colour.
            textColor = Color.parseColor("#666666");
            backgroundColor = Color.parseColor("#eeeeee");
            Theme theme = SessionManager.getTheme(view.getContext());
            if (theme != null) {
                textColor = Color.parseColor("#ffffff");
                backgroundColor = theme.getPrimary();
            }
            User currentUser = SessionManager.getCurrentUser(view.getContext());

            this.currentUserRemoteId = currentUser == null ? 0 : currentUser.getRemoteId();
            // The whole row opens the member's profile; this holder's own onClick only serves the
            // settings button.
            view.setOnClickListener(new MemberClickListener(this, GroupMembersAdapter.this));
        }

        /**
         * Expects a Membership value, so only items with codes 3 or 4 belong here; i is the
         * adapter position, stored on the button so onClick can find the item again.
         */
        void bindMember(@NonNull ValueOutcome valueOutcome, int i) {
            Membership membership = (Membership) valueOutcome.getValue();
            this.avatarView.setImageUrl(membership.getUser().getPhoto());
            this.avatarView.setUserName(membership.getUser().getUsername());
            this.displayNameView.setText(membership.getUser().getDisplayName());
            // Rows without an email hide the second line entirely instead of leaving a blank gap.
            if (TextUtils.isEmpty(membership.getUser().getEmail())) {
                this.secondaryView.setText("");
                this.secondaryView.setVisibility(View.GONE);
            } else {
                this.secondaryView.setText(membership.getUser().getEmail());
                this.secondaryView.setVisibility(View.VISIBLE);
            }
            this.followButton.setTag(i);
            // The button shows only for another user whose membership is a group admin; the
            // signed-in user's own row and any non-admin get it hidden, disabled and unhooked,
            // because a recycled holder may still carry a previous bind's visible button.
            if (membership.getUser().getRemoteId() == this.currentUserRemoteId || !membership.isGroupAdmin()) {
                this.followButton.setVisibility(View.GONE);
                this.followButton.setEnabled(false);
                this.followButton.setOnClickListener(null);
                return;
            }
            this.followButton.setVisibility(View.VISIBLE);
            this.followButton.setEnabled(true);
            this.followButton.setImageResource(R.drawable.user_settings);
            this.followButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (GroupMembersAdapter.this.itemClickListener != null) {
                // The position comes from the tag set in bindMember, not from getAdapterPosition.
                int i = (Integer) view.getTag();
                GroupMembersAdapter.this.itemClickListener.onItemClick(i, (Membership) ((ValueOutcome) GroupMembersAdapter.this.items.get(i)).getValue());
            }
        }
    }

    /**
     * Row for a User awaiting a decision, with accept and reject buttons.
     */
    class PendingMemberViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageButton acceptButton;

        final ImageView avatarView;

        final TextView nameView;

        final ImageView visibilityIcon;

        final TextView visibilityText;

        final ImageButton rejectButton;

        PendingMemberViewHolder(View view) {
            super(view);
            this.avatarView = view.findViewById(R.id.user_image);
            this.nameView = view.findViewById(R.id.display_name);
            this.visibilityIcon = view.findViewById(R.id.group_visibility_icon);
            this.visibilityText = view.findViewById(R.id.group_visibility_text);
            this.acceptButton = view.findViewById(R.id.accept_invite);
            this.rejectButton = view.findViewById(R.id.reject_invite);
            // The visibility icon is always hidden here, and the text beside it is reused for the
            // user's email at bind time.
            View view2 = this.visibilityIcon;
            if (view2 != null) {
                view2.setVisibility(View.GONE);
            }
            // Each button is tinted and hooked once, at creation; a layout that lacks a button
            // just skips its setup.
            ImageButton imageButton = this.acceptButton;
            if (imageButton != null) {
                Drawable drawable = imageButton.getDrawable();
                Theme.tintDrawable(drawable, R.color.sb_splash_default_background);
                this.acceptButton.setImageDrawable(drawable);
                this.acceptButton.setOnClickListener(this);
            }
            ImageButton imageButton2 = this.rejectButton;
            if (imageButton2 != null) {
                Drawable drawable2 = imageButton2.getDrawable();
                Theme.tintDrawable(drawable2, -7829368);
                this.rejectButton.setImageDrawable(drawable2);
                this.rejectButton.setOnClickListener(this);
            }
        }

        void bindPendingMember(@NonNull ValueOutcome valueOutcome) {
            User user = (User) valueOutcome.getValue();
            ImageLoader.getInstance().displayImage(user.getPhoto(), this.avatarView);
            this.nameView.setText(user.getDisplayName());
            this.visibilityText.setText(user.getEmail());
            // Code 2 rows show only the reject button; pending rows with any other code (type 1)
            // show both buttons.
            if (valueOutcome.getCode() == 2) {
                this.acceptButton.setVisibility(View.GONE);
            } else {
                this.acceptButton.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View view) {
            if (GroupMembersAdapter.this.memberActionListener != null) {
                // Looks up the item by adapter position and reports that same position to the
                // listener; rows without a position are ignored.
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                ValueOutcome valueOutcome = (ValueOutcome) GroupMembersAdapter.this.items.get(position);
                // Every button other than accept, reject included, goes to onMemberAction along
                // with the item's code, so the code is all that tells those calls apart.
                if (view.getId() == R.id.accept_invite) {
                    GroupMembersAdapter.this.memberActionListener.onMemberAccept((User) valueOutcome.getValue(), position);
                } else {
                    GroupMembersAdapter.this.memberActionListener.onMemberAction((User) valueOutcome.getValue(), position, valueOutcome.getCode());
                }
            }
        }
    }

    class SectionViewHolder extends RecyclerView.ViewHolder {
        final TextView nameView;

        SectionViewHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.section_name);
        }

        void bindSection(@NonNull TextOutcome textOutcome) {
            this.nameView.setText(textOutcome.getText());
        }
    }

    /**
     * Callbacks for pending rows; i is the adapter position and i2 is the item's outcome code.
     */
    public interface MemberActionListener {
        void onMemberAccept(@NonNull User user, int i);

        void onMemberAction(@NonNull User user, int i, int i2);
    }

    /**
     * Callback for a member's settings button, given the row position and its Membership.
     */
    public interface MemberItemClickListener {
        void onItemClick(int i, @NonNull Membership membership);
    }

    public GroupMembersAdapter(@NonNull List<Outcome> list) {
        items = list;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * TextOutcome gives type 0; a ValueOutcome gives its code when that is 2, 3 or 4 and type 1
     * for any other code, so code 7 becomes 1, a pending row. Any other Outcome subclass fails the
     * cast.
     */
    @Override
    public int getItemViewType(int i) {
        Outcome outcome = items.get(i);
        if (outcome instanceof TextOutcome) {
            return 0;
        }
        int code = ((ValueOutcome) outcome).getCode();
        if (code == 2) {
            return 2;
        }
        if (code == 3) {
            return 3;
        }
        if (code == 4) {
            return 4;
        }
        return 1;
    }

    /**
     * Dispatches on the holder's class rather than the view type, and casts the item to what that
     * holder expects.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        if (viewHolder instanceof SectionViewHolder) {
            ((SectionViewHolder) viewHolder).bindSection((TextOutcome) items.get(i));
        } else if (viewHolder instanceof PendingMemberViewHolder) {
            ((PendingMemberViewHolder) viewHolder).bindPendingMember((ValueOutcome) items.get(i));
        } else if (viewHolder instanceof MemberViewHolder) {
            ((MemberViewHolder) viewHolder).bindMember((ValueOutcome) items.get(i), i);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        RecyclerView.ViewHolder viewHolder = null;
        if (i == 0) {
            return new SectionViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_es_section, viewGroup, false));
        }
        // Types 1 and 2 share the pending layout and types 3 and 4 share the member layout;
        // getItemViewType yields only 0 to 4, so the null result is not reached.
        if (i == 1 || i == 2) {
            viewHolder = new PendingMemberViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_pending_members, viewGroup, false));
        } else if (i == 3 || i == 4) {
            viewHolder = new MemberViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_member_list, viewGroup, false));
        }
        return viewHolder;
    }

    public void setItemClickListener(@Nullable MemberItemClickListener memberItemClickListener) {
        this.itemClickListener = memberItemClickListener;
    }

    public void setMemberActionListener(@Nullable MemberActionListener memberActionListener) {
        this.memberActionListener = memberActionListener;
    }

    /**
     * New items go at the end, so existing positions are unchanged, but every row is still
     * redrawn.
     */
    public void addItems(@NonNull List<Outcome> list) {
        this.items.addAll(list);
        notifyDataSetChanged();
    }
}
