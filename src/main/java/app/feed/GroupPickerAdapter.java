/*
 * Shows a scrollable list of groups to pick from and reports the tapped group to a listener; the
 * list can be led by a search field or by a card of suggested groups. When the constructor flag is
 * set, it inserts a public group at the head of the caller's list, turns on the search row, and
 * keeps a copy of the list that GroupFilter searches. Typing in the search row filters that copy
 * and replaces the displayed list in place. Row 0 is reserved whenever search is on or suggestions
 * exist, so group rows then sit one position below their list index. Section letters come from the
 * first letter of each title, and a row hides its letter when the row above has the same one.
 */
package app.feed;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;

import app.util.AndroidUtils;
import app.util.SocialUtils;

import java.util.ArrayList;
import java.util.List;

import zalnovel.barbosasm.R;
import zalnovel.core.SessionManager;
import zalnovel.model.GroupDefault;
import zalnovel.model.Theme;
import zalnovel.ui.view.RecyclerViewScroller;
import zalnovel.ui.view.SuggestionView;

public class GroupPickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements RecyclerViewScroller.SectionProvider {

    /**
     * Receives taps on the suggestions card: onSelect from a suggestion's body, onRemove from its
     * remove control.
     */
    public interface GroupActionListener {
        void onSelect(@NonNull GroupDefault group);
        void onRemove(@NonNull GroupDefault group);
    }

    /**
     * Receives the group behind a tapped group row.
     */
    public interface GroupSelectListener {
        void onGroupSelected(@NonNull GroupDefault group);
    }

    private final GroupSelectListener selectListener;
    /**
     * The displayed list is the very list passed to the constructor, so inserting the public
     * group, filtering and replaceGroups all change the caller's list too.
     */
    private final List<GroupDefault> groups;
    /**
     * Copy taken after the public group is inserted; GroupFilter searches only this copy, and bind
     * compares sizes with it to tell whether the list is unfiltered.
     */
    private final List<GroupDefault> allGroups;
    /**
     * Null until setSuggestions is called; null or empty means no suggestions card.
     */
    private List<GroupDefault> suggestions;
    /**
     * Set from displayPublic, and controls both the public group and the search row.
     */
    private final boolean searchEnabled;
    /**
     * Supplied together with the suggestions; only the suggestions card calls it.
     */
    private GroupActionListener actionListener;

    public GroupPickerAdapter(@NonNull Context context, @NonNull List<GroupDefault> groups,
                              boolean displayPublic, @NonNull GroupSelectListener listener) {
        searchEnabled = displayPublic;
        // The public group goes to index 0, so with search on it fills adapter row 1, just under
        // the search row.
        if (searchEnabled)
            groups.add(0, GroupDefault.createPublicGroup(context));
        this.groups = groups;
        this.allGroups = new ArrayList<>(groups);
        this.selectListener = listener;
    }

    @Override
    public int getItemCount() {
        // Search and suggestions share the single leading row, because row 0 shows the suggestions
        // card instead of the search field when both apply; e.g. 5 groups with search on gives 6
        // rows.
        return searchEnabled || hasSuggestions() ? groups.size() + 1 : groups.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type codes differ by mode so onCreateViewHolder can tell rows apart: with search on,
        // groups use 1 and suggestions 2; with search off, suggestions use 1 and groups 0.
        if (position == 0 && hasSuggestions())
            return searchEnabled ? 2 : 1;
        if (searchEnabled && position != 0)
            return 1;
        // Reached by row 0 with search on and no suggestions, which is the search field, and by
        // every row in search-off mode.
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof GroupHolder) {
            // With search on, bind still gets the adapter position, because getSectionTitle reads
            // adapter positions in that mode; with search off it gets the list index, which
            // getSectionTitle reads directly.
            int actualPosition = searchEnabled || hasSuggestions() ? position - 1 : position;
            GroupDefault group = groups.get(actualPosition);
            ((GroupHolder) holder).bind(group, searchEnabled ? position : actualPosition);
        } else if (holder instanceof SearchHolder)
            ((SearchHolder) holder).bind();
        else if (holder instanceof SuggestionsHolder)
            ((SuggestionsHolder) holder).bind();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The same code means different rows in each mode, so the choice rechecks searchEnabled
        // and hasSuggestions; code 0 becomes the search field only when search is on.
        if (viewType == 2 && searchEnabled && hasSuggestions() ||
                viewType == 1 && !searchEnabled && hasSuggestions())
            return new SuggestionsHolder(LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.adapter_view_suggestions, parent, false));
        else if (viewType == 0 && searchEnabled)
            return new SearchHolder(LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.adapter_search_inline, parent, false));
        // Everything else is a group row, including code 1 with search on and code 0 with search
        // off.
        return new GroupHolder(LayoutInflater.from(parent.getContext()).
                inflate(R.layout.adapter_group_picker, parent, false));
    }

    private boolean hasSuggestions() {
        return suggestions != null && !suggestions.isEmpty();
    }

    /**
     * Removes the group from the suggestions card only, not from the group list, then refreshes
     * everything so the card is rebuilt.
     */
    public void removeGroup(@NonNull GroupDefault group) {
        suggestions.remove(group);
        notifyDataSetChanged();
    }

    /**
     * Clears and refills the displayed list in place; allGroups stays as it is, so later filters
     * still search the original set.
     */
    public void replaceGroups(@NonNull List<GroupDefault> groups) {
        this.groups.clear();
        addGroups(groups);
    }

    /**
     * A non-empty list switches row 0 to the suggestions card, and in search-off mode it adds that
     * leading row.
     */
    public void setSuggestions(@NonNull List<GroupDefault> groups, @NonNull GroupActionListener listener) {
        suggestions = groups;
        this.actionListener = listener;
        notifyDataSetChanged();
    }

    private String getSectionLetter(@NonNull GroupDefault group) {
        // Upper-cased first character of the title, or an empty string for a null or empty title.
        return TextUtils.isEmpty(group.getTitle()) ? "" : group.getTitle().substring(0, 1).toUpperCase();
    }

    /**
     * Appends to the displayed list only; allGroups is not touched.
     */
    public void addGroups(@NonNull List<GroupDefault> groups) {
        this.groups.addAll(groups);
        notifyDataSetChanged();
    }

    /**
     * Position is the adapter position with search on and the list index with search off, matching
     * what onBindViewHolder passes to bind.
     */
    @Override
    public String getSectionTitle(int position) {
        if (groups.isEmpty()) return "";
        if (!searchEnabled)
            return getSectionLetter(groups.get(position));
        // the leading rows take the section of the third entry
        if ((position == 0 || position == 1) && position < groups.size() && groups.size() > 2)
            return getSectionLetter(groups.get(2));
        // Shifts the adapter position to a list index and clamps at 0; e.g. adapter row 4 reads
        // groups[3]. Rows 0 and 1 reach this line only when the list has at most two entries, and
        // both then read groups[0].
        if ((position = position - 1) < 0) position = 0;
        return getSectionLetter(groups.get(position));
    }

    public boolean isEmpty() {
        return groups.isEmpty();
    }

    /**
     * Row for one group: letter or photo avatar, name, a visibility line and a membership line. A
     * tap passes the group to selectListener.
     */
    private class GroupHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final TextView sectionLetter;
        final TextView groupName;

        final ImageView visibilityIcon;
        final TextView visibilityName;
        final ImageView membershipIcon;
        final TextView membershipName;
        final ImageView groupImage;
        int textColor;
        int backgroundColor;

        GroupHolder(View view) {
            super(view);
            sectionLetter = view.findViewById(R.id.section_letter);
            groupName = view.findViewById(R.id.group_name);
            visibilityIcon = view.findViewById(R.id.group_visibility_icon);
            visibilityName = view.findViewById(R.id.group_visibility_name);
            membershipIcon = view.findViewById(R.id.group_membership_icon);
            membershipName = view.findViewById(R.id.group_membership_name);
            groupImage = view.findViewById(R.id.group_image);
            Theme.applyTextColor(sectionLetter, "secondary");

            // Letter-avatar colors for groups with no custom photo: grey on light grey, or white
            // on the theme's primary color when the session holds a theme.
            textColor = Color.parseColor("#666666");
            backgroundColor = Color.parseColor("#eeeeee");
            Theme theme = SessionManager.getTheme(view.getContext());
            if (theme != null) {
                textColor = Color.WHITE;
                backgroundColor = theme.getPrimary();
            }
        }

        void bind(@NonNull GroupDefault group, int position) {
            sectionLetter.setText(getSectionTitle(position));
            if (searchEnabled) {
                // With search on, row 2 (the first group after the public group) shows its letter
                // while the list is unfiltered, which is detected by its size equalling allGroups.
                // Row 1, the public group, hides its letter. Other rows hide it when the row above
                // has the same one, and INVISIBLE keeps the space so names stay aligned.
                if (position == 2 && groups.size() == allGroups.size())
                    sectionLetter.setVisibility(View.VISIBLE);
                else if (position == 1 || getSectionTitle(position - 1).equals(getSectionTitle(position)))
                    sectionLetter.setVisibility(View.INVISIBLE);
                else
                    sectionLetter.setVisibility(View.VISIBLE);
            } else {
                // With search off, the first row shows its letter and later rows show it only when
                // it differs from the row above; e.g. Alpha, Atlas, Beta shows A, blank, B.
                if (position > 0 && getSectionTitle(position - 1).equals(getSectionTitle(position)))
                    sectionLetter.setVisibility(View.INVISIBLE);
                else
                    sectionLetter.setVisibility(View.VISIBLE);
            }
            // A photo URL ending in the default group picture path counts as no photo, so the
            // generated letter avatar is drawn instead.
            if (group.getPhoto() != null && !group.getPhoto().endsWith("/media/group_picture.png")) {
                ImageLoader.getInstance().displayImage(group.getPhoto(), groupImage);
            } else {
                groupImage.setImageDrawable(AndroidUtils.createLetterIcon(group.getTitle(), textColor, backgroundColor));
            }
            groupName.setText(group.getTitle());
            // Announcement groups, matched case-insensitively, hide the membership line and use
            // the announcement label in place of public or private.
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
            // Admins get the admin badge and everyone else the member check; for announcement
            // groups this still runs, but those views stay hidden.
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
        public void onClick(View view) {
            // Subtracts one for the leading row. The group is read at tap time, so it reflects any
            // filtering done since bind.
            selectListener.onGroupSelected(searchEnabled || hasSuggestions() ? groups.get(getAdapterPosition() - 1)
                    : groups.get(getAdapterPosition()));
        }
    }

    /**
     * Inline search field; each edit runs this holder's own GroupFilter.
     */
    private class SearchHolder extends RecyclerView.ViewHolder implements TextWatcher {

        final EditText searchText;
        final GroupFilter filter;

        SearchHolder(View view) {
            super(view);
            searchText = view.findViewById(R.id.search_text);
            filter = new GroupFilter();
            searchText.addTextChangedListener(this);
        }

        /**
         * Nothing to bind, because the text field keeps its own text.
         */
        void bind() {

        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

        @Override
        public void afterTextChanged(Editable editable) {
            // Accents are stripped first so the query can match the normalized display name.
            filter.filter(SocialUtils.removeAccents(editable.toString()));
        }
    }

    /**
     * Android's Filter runs performFiltering on a worker thread and publishResults on the main
     * thread, so only publishResults touches the adapter's list.
     */
    private class GroupFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence trigger) {
            FilterResults results = new FilterResults();
            // An empty query restores every group in allGroups, including the public group.
            if (TextUtils.isEmpty(trigger)) {
                results.values = allGroups;
                results.count = allGroups.size();
            } else {
                final List<GroupDefault> filteredList = new ArrayList<>();
                // A group matches when its lowercased title starts with the lowercased query, or
                // when its normalized display name starts with the accent-stripped query; e.g.
                // "ma" matches "Marketing". This is a prefix test, not a substring search.
                for (GroupDefault group : allGroups)
                    if (group.getTitle().toLowerCase().startsWith(trigger.toString().toLowerCase()) ||
                            (group.getDisplayNameNormalized() != null &&
                                    group.getDisplayNameNormalized().toLowerCase().startsWith(
                                            app.util.SocialUtils.removeAccents(trigger.toString().toLowerCase())))) {
                        filteredList.add(group);
                    }
                results.values = filteredList;
                results.count = filteredList.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // Replaces the shown list with the result; for an empty query this copies allGroups
            // into the displayed list rather than sharing it.
            replaceGroups((List<GroupDefault>) filterResults.values);
        }
    }

    /**
     * Card that shows each suggestion as a SuggestionView inside one container.
     */
    private class SuggestionsHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final LinearLayout container;

        SuggestionsHolder(View view) {
            super(view);
            ((TextView) view.findViewById(R.id.suggestions_title)).setText(R.string.group_list_suggestions_title);
            container = view.findViewById(R.id.suggestions_wrapper);
        }

        void bind() {
            // The card is rebuilt from scratch on every bind, so its children match the current
            // suggestions list.
            container.removeAllViews();
            int size = suggestions.size();
            for (int i = 0; i < size; i++) {
                GroupDefault group = suggestions.get(i);
                SuggestionView view = new SuggestionView(itemView.getContext());
                view.bindGroup(group);
                // The body and the remove control both carry the suggestion's index, which onClick
                // uses to look the group up again.
                view.setTag(i);
                view.setSuggestionRemoveTag(i);
                view.setOnClickListener(this);
                view.setSuggestionRemoveClickListener(this);
                container.addView(view);
            }
        }

        @Override
        public void onClick(View view) {
            // An index that is no longer in range, such as one from a card not rebound after the
            // suggestions shrank, is dropped by the catch.
            try {
                // Clicks from the body carry the clickable_area id; any other click is treated as
                // a remove request.
                if (view.getId() == R.id.clickable_area) {
                    int position = (int) view.getTag();
                    GroupDefault group = suggestions.get(position);
                    actionListener.onSelect(group);
                } else {
                    int position = (int) ((SuggestionView) view).getSuggestionRemoveTag();
                    GroupDefault group = suggestions.get(position);
                    actionListener.onRemove(group);
                }
            } catch (IndexOutOfBoundsException ex) {}
        }
    }

}
