/*
 * Lists group entries under section headers. Each row is either a TextOutcome header or a
 * ValueOutcome wrapping a GroupDefault, whose code decides how the row is shown. Rows with code 2
 * appear as awaiting approval with the accept button hidden. Other rows show public or private
 * status with both buttons. Accept and reject taps go to a GroupActionListener with the group,
 * adapter position and code. The list can be rebuilt with replaceItems or trimmed with
 * removeGroup, and countMembers reports how many non-header rows it holds.
 */
package app.feed;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import zalnovel.barbosasm.R;
import zalnovel.core.SessionManager;
import zalnovel.model.GroupDefault;
import zalnovel.model.Theme;
import zalnovel.model.result.Outcome;
import zalnovel.model.result.TextOutcome;
import zalnovel.model.result.ValueOutcome;

public class PendingMembersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Kept by reference, not copied; replaceItems and removeGroup change this same list.
     */
    private final List<Outcome> members;
    private final GroupActionListener listener;

    public PendingMembersAdapter(@NonNull List<Outcome> members, @NonNull GroupActionListener listener) {
        this.members = members;
        this.listener = listener;
    }

    @NonNull
    private Outcome getItem(int position) { return members.get(position); }

    @Override
    public int getItemCount() { return members.size(); }

    /**
     * Any non-TextOutcome is treated as a group row and later cast to ValueOutcome<GroupDefault>
     * in onBindViewHolder.
     */
    @Override
    public int getItemViewType(int position) { return getItem(position) instanceof TextOutcome ? 0 : 1; }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The else branch assumes every non-header holder is a PendingMemberViewHolder, which
        // holds because only view types 0 and 1 are produced.
        if (holder instanceof SectionViewHolder) {
            ((SectionViewHolder) holder).bind((TextOutcome) getItem(position));
        } else {
            ((PendingMemberViewHolder)holder).bind((ValueOutcome<GroupDefault>) getItem(position), position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0: return new SectionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_es_section, parent, false));
            case 1: return new PendingMemberViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_pending_members, parent, false));
        }
        return null;
    }

    class SectionViewHolder extends RecyclerView.ViewHolder {
        final TextView sectionNameView;

        SectionViewHolder(View itemView) {
            super(itemView);
            sectionNameView = itemView.findViewById(R.id.section_name);
        }

        void bind(@NonNull TextOutcome item) {
            sectionNameView.setText(item.getText());
        }
    }

    class PendingMemberViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView userImage, visibilityIcon;
        final TextView displayNameView, visibilityText;
        final ImageButton acceptButton, rejectButton;

        PendingMemberViewHolder(View itemView) {
            super(itemView);
            userImage = itemView.findViewById(R.id.user_image);
            displayNameView = itemView.findViewById(R.id.display_name);
            acceptButton = itemView.findViewById(R.id.accept_invite);
            rejectButton = itemView.findViewById(R.id.reject_invite);
            visibilityIcon = itemView.findViewById(R.id.group_visibility_icon);
            visibilityText = itemView.findViewById(R.id.group_visibility_text);

            // Tinting happens once per holder. Accept takes the session theme's primary color, or
            // gray when no theme is stored, and reject is always gray.
            Theme theme = SessionManager.getTheme(itemView.getContext());
            if (theme != null) {
                Drawable drawable = acceptButton.getDrawable();
                Theme.tintDrawable(drawable, theme.getPrimary());
                acceptButton.setImageDrawable(drawable);
            } else {
                Drawable drawable = acceptButton.getDrawable();
                Theme.tintDrawable(drawable, Color.GRAY);
                acceptButton.setImageDrawable(drawable);
            }

            Drawable drawable = rejectButton.getDrawable();
            Theme.tintDrawable(drawable, Color.GRAY);
            rejectButton.setImageDrawable(drawable);

            // Both buttons share this one listener, and onClick tells them apart by view id.
            acceptButton.setOnClickListener(this);
            rejectButton.setOnClickListener(this);
        }

        void bind(@NonNull ValueOutcome<GroupDefault> item, int position) {
            ImageLoader.getInstance().displayImage(item.getValue().getPhoto(), userImage);
            displayNameView.setText(item.getValue().getTitle());

            // Code 2 shows the waiting icon and text with only reject visible. Any other code must
            // set accept back to VISIBLE, because a recycled holder may have hidden it.
            if (item.getCode() == 2) {
                acceptButton.setVisibility(View.GONE);
                visibilityIcon.setImageResource(R.drawable.icn_wait_approve);
                visibilityText.setText(R.string.group_pending_wait);
            } else {
                acceptButton.setVisibility(View.VISIBLE);
                if (item.getValue().isPrivacy()) {
                    visibilityIcon.setImageResource(R.drawable.private_group);
                    visibilityText.setText(R.string.group_private);
                } else {
                    visibilityIcon.setImageResource(R.drawable.public_group);
                    visibilityText.setText(R.string.group_public);
                }
            }
        }

        @Override
        public void onClick(View v) {
            // The position is read at tap time and checked to be a group row, so taps during
            // updates (NO_POSITION) or on a header are ignored.
            int position = getAdapterPosition();

            if (position != RecyclerView.NO_POSITION && getItem(position) instanceof ValueOutcome) {
                ValueOutcome<GroupDefault> outcomeMember = (ValueOutcome<GroupDefault>) getItem(position);

                // Any view other than the accept button counts as reject, since only those two
                // buttons register this listener.
                if (v.getId() == R.id.accept_invite) {
                    listener.onAccept(outcomeMember.getValue(), position, outcomeMember.getCode());
                } else {
                    listener.onReject(outcomeMember.getValue(), position, outcomeMember.getCode());
                }
            }
        }
    }

    /**
     * Empties the stored list in place and refills it from the argument, then redraws all rows.
     */
    public void replaceItems(List<Outcome> items) {
        members.clear();
        members.addAll(items);
        notifyDataSetChanged();
    }


    /**
     * Counts only ValueOutcome rows and excludes headers: a list of [header, group, group] gives
     * 2.
     */
    public int countMembers() {
        int counter = 0;

        for (Outcome outcome : members) {
            if (outcome instanceof ValueOutcome) {
                counter++;
            }
        }
        return counter;
    }

    public void removeGroup(@NonNull GroupDefault groupDefault) {
        // Removes only the first row whose group id matches, comparing ids rather than object
        // identity; if none matches, nothing changes. notifyItemRemoved updates just that row, and
        // a header above it stays even if its section becomes empty.
        int position = -1;
        int size = members.size();

        for (int i = 0; i < size; i++) {
            Outcome item = getItem(i);

            if (item instanceof ValueOutcome) {
                GroupDefault collection = ((ValueOutcome<GroupDefault>) item).getValue();

                if (groupDefault.getGroupId() == collection.getGroupId()) {
                    position = i;
                    break;
                }
            }
        }

        if (position > -1) {
            members.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * Each callback gets the group, its adapter position at tap time and the row's outcome code,
     * so the handler can tell a waiting (code 2) row from the others.
     */
    public interface GroupActionListener {
        void onAccept(@NonNull GroupDefault groupDefault, int position, int outcomeCode);
        void onReject(@NonNull GroupDefault groupDefault, int position, int outcomeCode);
    }
}
