/*
 * Shows a filtered list of groups in a RecyclerView, each row with a section letter, an image or
 * letter icon, the title, and visibility and membership labels, and opens the group's post screen
 * on tap. The constructor copies either only "SINGLE" groups or only "ANNOUNCEMENT" groups into
 * visibleGroups, depending on the single-mode flag. Every count, bind, section lookup and click
 * then reads that list by position. getSectionTitle feeds both the scroller's section bubble and
 * each row's letter, and bind compares it with the previous position to hide repeated letters.
 * Theme colours and the current user id are read from SessionManager once per view holder.
 */
package app.feed;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;

import app.util.AndroidUtils;

import java.util.ArrayList;
import java.util.List;

import zalnovel.barbosasm.R;
import zalnovel.core.SessionManager;
import zalnovel.model.GroupDefault;
import zalnovel.model.Theme;
import zalnovel.model.User;
import zalnovel.ui.activity.GroupPostActivity;
import zalnovel.ui.view.RecyclerViewScroller;

public class GroupPickerAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements RecyclerViewScroller.SectionProvider {

    private final List<GroupDefault> groups;
    private GroupDefault emptyGroup;
    private final boolean sectionsEnabled;
    /**
     * Rows shown by the adapter. Only the filter methods fill it, and they append without
     * clearing, so a second call adds each matching group again.
     */
    private List<GroupDefault> visibleGroups;
    public  Boolean singleMode;

    public GroupPickerAdapter2(@NonNull List<GroupDefault> groups, boolean sectionsEnabled, boolean isSingleMode) {
        this.groups = groups;
        this.sectionsEnabled = sectionsEnabled;
        this.visibleGroups = new ArrayList<>();
        this.emptyGroup = new GroupDefault();
        this.singleMode = isSingleMode;
        // Exactly one filter runs here, so at construction the list holds either single groups or
        // announcement groups, not a mix.
        if (isSingleMode){
            filterSingle(groups);
        }else{
            filterAnnouncements(groups);
        }
    }

    @Override
    public int getItemCount() {
        return visibleGroups.size();
    }

    @Override
    public int getItemViewType(int position) {
        GroupDefault group = visibleGroups.get(position);
        // Every row uses view type 0, so one layout and one holder class serve all rows.
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        ((GroupViewHolder) viewHolder).bind(visibleGroups.get(i), i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new GroupViewHolder(LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.adapter_group_picker, viewGroup, false));
    }

    public List<GroupDefault> filterAnnouncements(@NonNull List<GroupDefault> grp){
        GroupDefault emptyObj = new GroupDefault();
        emptyGroup = emptyObj;
        for (GroupDefault group: grp){
            // The match is exact and case-sensitive, while bind compares with equalsIgnoreCase, so
            // a group typed "announcement" is left out here. A group with a null type is left out.
            if ("ANNOUNCEMENT".equals(group.getType()))
                visibleGroups.add(group);
        }
        // Returns the shared visibleGroups list itself and sends no change notification, so a call
        // after construction shows up only once the adapter is notified.
        return visibleGroups;
    }

    public List<GroupDefault> filterSingle(@NonNull List<GroupDefault> grp){
        for (GroupDefault group: grp){
            // Exact, case-sensitive match; a group with a null type is left out.
            if ("SINGLE".equals(group.getType()))
                visibleGroups.add(group);
        }
        return visibleGroups;
    }

    @Override
    public String getSectionTitle(int position) {
        // An empty list gives an empty title, which also keeps the get calls below from running
        // when there are no rows.
        if (visibleGroups.isEmpty()) {
            return "";
        }
        if (sectionsEnabled) {
            // With sections on and more than two rows, positions 0 and 1 both take the letter of
            // item 2; e.g. titles Alpha, Beta, Cat, Dog give C and C.
            if ((position == 0 || position == 1) && position < visibleGroups.size() && visibleGroups.size() > 2) {
                return sectionLetter(visibleGroups.get(2));
            } else {
                // Any other position takes the letter of the item one before it, clamped to item
                // 0. With the titles above, position 2 gives B and position 3 gives C. Position
                // -1, which bind asks for on row 0, also maps to item 0.
                int nPosition = position - 1 < 0 ? 0 : position - 1;
                return sectionLetter(visibleGroups.get(nPosition));
            }
        }
        // Without sections each row takes its own item's letter: Ann, Amy, Bob give A, A, B.
        return sectionLetter(visibleGroups.get(position));
    }

    private String sectionLetter(@NonNull GroupDefault group) {
        // Takes the first character upper-cased with the default locale; a null or empty title
        // gives "".
        return TextUtils.isEmpty(group.getTitle()) ? "" : group.getTitle().substring(0, 1).toUpperCase();
    }

    class GroupViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final TextView sectionLetterView;
        final TextView nameView;
        final ImageView imageView;

        final TextView visibilityName;
        final TextView membershipName;
        final ImageView visibilityIcon;
        final ImageView membershipIcon;

        int textColor;
        int backgroundColor;
        int currentUserId;


        GroupViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            sectionLetterView = view.findViewById(R.id.section_letter);
            nameView = view.findViewById(R.id.group_name);

            visibilityIcon = view.findViewById(R.id.group_visibility_icon);
            visibilityName = view.findViewById(R.id.group_visibility_name);

            membershipIcon = view.findViewById(R.id.group_membership_icon);
            membershipName = view.findViewById(R.id.group_membership_name);

            imageView = view.findViewById(R.id.group_image);

            textColor = Color.parseColor("#666666");
            backgroundColor = Color.parseColor("#eeeeee");

            // With a theme, the letter icon uses white text on the theme's primary colour; without
            // one, the fixed defaults above stay.
            Theme theme = SessionManager.getTheme(view.getContext());
            if (theme != null) {
                textColor = Color.WHITE;
                backgroundColor = theme.getPrimary();
            }
            User user = SessionManager.getCurrentUser(view.getContext());
            // 0 stands for no signed-in user.
            currentUserId = user == null ? 0 : user.getRemoteId();
        }

        void bind(@NonNull GroupDefault group, int position) {

            sectionLetterView.setText(getSectionTitle(position));

            if (sectionsEnabled) {
                // With sections, row 2 always shows its letter and row 1 never does. Other rows
                // show it only when it differs from the letter of the row before.
                if (position == 2) {
                    sectionLetterView.setVisibility(View.VISIBLE);
                } else if (position == 1 || getSectionTitle(position - 1).equals(getSectionTitle(position))) {
                    sectionLetterView.setVisibility(View.INVISIBLE);
                } else {
                    sectionLetterView.setVisibility(View.VISIBLE);
                }
            } else {
                // Row 0 always shows its letter; later rows hide it when it repeats, so Ann, Amy,
                // Bob show A, hide A, show B.
                if (position > 0 && getSectionTitle(position - 1).equals(getSectionTitle(position))) {
                    sectionLetterView.setVisibility(View.INVISIBLE);
                } else {
                    sectionLetterView.setVisibility(View.VISIBLE);
                }
            }

            // Without a photo URL, a letter icon is drawn from the title in the holder's colours;
            // otherwise the image loader puts the photo into the view.
            if (group.getPhoto() == null) {
                imageView.setImageDrawable(AndroidUtils.createLetterIcon(
                        group.getTitle(),
                        textColor,
                        backgroundColor
                ));
            } else {
                ImageLoader.getInstance().displayImage(group.getPhoto(), imageView);
            }
            nameView.setText(group.getTitle());

            // set type
            if (group.getType() != null && "ANNOUNCEMENT".equalsIgnoreCase(group.getType())) {
                membershipIcon.setVisibility(View.GONE);
                membershipName.setVisibility(View.GONE);

                visibilityIcon.setImageResource(R.drawable.create_group_announcment);
                visibilityName.setText(R.string.es_result_group_annoucment);
            } else {
                membershipIcon.setVisibility(View.VISIBLE);
                membershipName.setVisibility(View.VISIBLE);

                if (group.isPrivacy()) {
                    visibilityIcon.setImageResource(R.drawable.private_group);
                    visibilityName.setText(R.string.group_private);
                } else {
                    visibilityIcon.setImageResource(R.drawable.public_group);
                    visibilityName.setText(R.string.group_public);
                }
            }

            // Membership icon and text are set for every row, including announcement rows where
            // they were hidden above.
            if (group.isGroupAdmin()) {
                membershipIcon.setImageResource(R.drawable.group_member_admin);
                membershipName.setText(R.string.group_picker_group_admin);
            } else {
                membershipIcon.setImageResource(R.drawable.check_group_picker);
                membershipName.setText(R.string.group_picker_group_member);
            }
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            try{
            // getAdapterPosition can return -1 while the adapter is updating. The resulting index
            // error, and any failure from starting the activity, is caught and ignored, so the tap
            // does nothing.
            GroupPostActivity.start(v.getContext(),visibleGroups.get(getAdapterPosition()));
            }catch (Exception e){}
        }
    }
}
