/*
 * Lists users of one role in a RecyclerView with section letters, an avatar or letter icon,
 * display name and email, and opens the full profile on tap. The constructor copies the users
 * whose role equals the given one into visibleMembers. Counts, binds, section lookups and clicks
 * all read that list by position. getSectionTitle gives each position a letter from display names,
 * and bind hides a row's letter when it matches the previous row's.
 */
package app.feed;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AndroidUtils;

import java.util.ArrayList;
import java.util.List;

import zalnovel.barbosasm.R;
import zalnovel.core.SessionManager;
import zalnovel.model.Theme;
import zalnovel.model.User;
import zalnovel.ui.activity.UserProfileFullActivity;
import zalnovel.ui.view.AvatarView;
import zalnovel.ui.view.RecyclerViewScroller;

public class UsersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements RecyclerViewScroller.SectionProvider {

    private final List<User> members;
    private String role;
    private List<User> visibleMembers;
    /**
     * Unboxed in getSectionTitle and bind, so a null value throws NullPointerException on the
     * first bind.
     */
    private Boolean sectionsEnabled;


    public UsersAdapter(List<User> members, Boolean isSectionsEnabled, String role ) {
        this.members = members;
        this.sectionsEnabled = isSectionsEnabled;
        this.role = role;
        visibleMembers = new ArrayList<User>();
        filterByRole(members, role);
    }

    @Override
    public int getItemCount() {
        return visibleMembers.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        ((MemberViewHolder) viewHolder).bind(visibleMembers.get(i), i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new UsersAdapter.MemberViewHolder(LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.adapter_new_member_list, viewGroup, false));
    }

    /**
     * Appends matches without clearing, so calling it again adds them twice. A null role argument
     * matches nobody, because equals(null) is false, while a user whose own role is null throws.
     */
    public List<User> filterByRole(@NonNull List<User> users, String role){
        for (User user: users){
            if (user.getRole().equals(role))
                visibleMembers.add(user);
        }
        // No change notification is sent, so a call after construction shows up only once the
        // adapter is notified.
        return visibleMembers;
    }

    @Override
    public String getSectionTitle(int position) {
        if (visibleMembers.isEmpty()) {
            return "";
        }
        if (sectionsEnabled) {
            // With sections on and more than two users, positions 0 and 1 take the letter of user
            // 2. Other positions take the letter of the user one before, clamped to user 0, so -1
            // from bind on row 0 maps to user 0.
            if ((position == 0 || position == 1) && position < visibleMembers.size() && visibleMembers.size() > 2) {
                return sectionLetter(visibleMembers.get(2));
            } else {
                int nPosition = position - 1 < 0 ? 0 : position - 1;
                return sectionLetter(visibleMembers.get(nPosition));
            }
        }
        return sectionLetter(visibleMembers.get(position));
    }

    private String sectionLetter(@NonNull User communityMember) {
        // Takes the first character of the display name, upper-cased; a null or empty name gives
        // "".
        return TextUtils.isEmpty(communityMember.getDisplayName()) ? "" : communityMember.getDisplayName().substring(0, 1).toUpperCase();
    }

    class MemberViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final TextView sectionLetterView;
        final TextView nameView;
        final TextView emailView;
        final AvatarView avatarView;

        int textColor;
        int backgroundColor;
        int currentUserId;

        MemberViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            sectionLetterView = view.findViewById(R.id.section_letter);
            nameView = view.findViewById(R.id.user_display_name);

            avatarView = view.findViewById(R.id.user_image_member);
            emailView = view.findViewById(R.id.user_secondary_information);

            textColor = Color.parseColor("#666666");
            backgroundColor = Color.parseColor("#eeeeee");

            Theme theme = SessionManager.getTheme(view.getContext());
            if (theme != null) {
                textColor = Color.WHITE;
                backgroundColor = theme.getPrimary();
            }
            User user = SessionManager.getCurrentUser(view.getContext());
            currentUserId = user == null ? 0 : user.getRemoteId();
        }

        void bind(@NonNull User member, int position) {

            sectionLetterView.setText(getSectionTitle(position));

            // With sections, row 2 always shows its letter and row 1 never does; without sections,
            // row 0 always does. Other rows hide a letter equal to the previous row's, e.g. Ann,
            // Amy, Bob show A, hide A, show B.
            if (sectionsEnabled) {
                if (position == 2) {
                    sectionLetterView.setVisibility(View.VISIBLE);
                } else if (position == 1 || getSectionTitle(position - 1).equals(getSectionTitle(position))) {
                    sectionLetterView.setVisibility(View.INVISIBLE);
                } else {
                    sectionLetterView.setVisibility(View.VISIBLE);
                }
            } else {
                if (position > 0 && getSectionTitle(position - 1).equals(getSectionTitle(position))) {
                    sectionLetterView.setVisibility(View.INVISIBLE);
                } else {
                    sectionLetterView.setVisibility(View.VISIBLE);
                }
            }

            // Without a photo URL, the avatar gets a letter icon in the holder's colours;
            // otherwise the avatar view is given the URL to load.
            if (member.getPhoto() == null) {
                avatarView.setImageDrawable(AndroidUtils.createLetterIcon(
                        member.getDisplayName(),
                        textColor,
                        backgroundColor
                ));
            } else {
                avatarView.setImageUrl(member.getPhoto());
            }
            nameView.setText(member.getDisplayName());

            // The secondary line shows the user's email.
            emailView.setText(member.getEmail());

        }

        @Override
        public void onClick(View v) {
            // Opens the profile of the user at the holder's current adapter position, identified
            // by remote id.
            UserProfileFullActivity.launch(v.getContext(), visibleMembers.get(getAdapterPosition()).getRemoteId());
        }
    }
}
