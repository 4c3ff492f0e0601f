/*
 * Lists pages in a RecyclerView with section letters, a picture or letter icon and the title,
 * filters them by title, and opens a page's details on tap. Rows come from the static pages field,
 * which every instance of the class shares. Both the constructor and filter results replace that
 * field, while allPages keeps the list given to the constructor. getFilter builds its filter once,
 * around whatever list pages holds at that moment. The filter searches that list in the background
 * and then points pages at its result.
 */
package app.feed;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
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
import zalnovel.model.PagesDefault;
import zalnovel.model.Theme;
import zalnovel.model.User;
import zalnovel.ui.activity.PagesDetailsActivity;
import zalnovel.ui.view.RecyclerViewScroller;

public class PagesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements RecyclerViewScroller.SectionProvider, Filterable {

    private final List<PagesDefault> allPages;
    PagesFilter filter;
    private final boolean hasSections;
    /**
     * Static, so a new adapter, or a filter result from any instance, changes the rows every
     * instance shows, and getPages returns whichever list was set last.
     */
    public static List<PagesDefault> pages;


    public PagesAdapter(@NonNull List<PagesDefault> pages, boolean hasSections) {
        this.allPages = pages;
        this.hasSections = hasSections;
        // Written through this, but it is still the static field.
        this.pages = pages;
    }

    @Override
    public Filter getFilter() {
        if (filter == null){
            // Created on the first call only, with the list pages holds at that time. The cast
            // throws ClassCastException unless that list is an ArrayList.
            filter = new PagesFilter((ArrayList<PagesDefault>) pages,this);
        }
        return filter;
    }

    @Override
    public int getItemCount() {
        // Reads the static list, so after a filter the count is the number of matches.
        return pages.size();
    }

    @Override
    public int getItemViewType(int position) {
        PagesDefault page = pages.get(position);
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            ((PageViewHolder) viewHolder).bind(pages.get(i), i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new PageViewHolder(LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.adapter_pages_list, viewGroup, false));
    }

    @Override
    public String getSectionTitle(int position) {
        if (pages.isEmpty()) {
            return "";
        }
        if (hasSections) {
            // With sections on and more than two pages, positions 0 and 1 take the letter of page
            // 2. Any other position takes the letter of the page one before it, clamped to page 0.
            if ((position == 0 || position == 1) && position < pages.size() && pages.size() > 2) {
                return sectionLetter(pages.get(2));
            } else {
                int nPosition = position - 1 < 0 ? 0 : position - 1;
                return sectionLetter(pages.get(nPosition));
            }
        }
        return sectionLetter(pages.get(position));
    }

    private String sectionLetter(@NonNull PagesDefault page) {
        // Takes the first character upper-cased; a null or empty title gives "".
        return TextUtils.isEmpty(page.getTitle()) ? "" : page.getTitle().substring(0, 1).toUpperCase();
    }

    class PageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final TextView sectionLetterView;
        final TextView nameView;
        final ImageView imageView;

        int textColor;
        int backgroundColor;
        int currentUserId;

        PageViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            sectionLetterView = view.findViewById(R.id.section_letter);
            nameView = view.findViewById(R.id.page_name);

            imageView = view.findViewById(R.id.page_image);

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

        void bind(@NonNull PagesDefault page, int position) {

            sectionLetterView.setText(getSectionTitle(position));

            // With sections, row 2 always shows its letter and row 1 never does; without sections,
            // row 0 always does. Other rows hide the letter when it equals the previous row's.
            if (hasSections) {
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

            // Without a picture URL, a letter icon is drawn from the title; otherwise the image
            // loader puts the picture into the view.
            if (page.getPicture() == null) {
                imageView.setImageDrawable(AndroidUtils.createLetterIcon(
                        page.getTitle(),
                        textColor,
                        backgroundColor
                ));
            } else {
                ImageLoader.getInstance().displayImage(page.getPicture(), imageView);
            }
            nameView.setText(page.getTitle());

        }

        @Override
        public void onClick(View v) {
            // getPosition gives the layout position. Id and title are read from the static list at
            // tap time, so they match the filtered rows on screen.
            PagesDetailsActivity.start(v.getContext(), pages.get(this.getPosition()).getPageId(), pages.get(this.getPosition()).getTitle());
        }
    }

    public static List<PagesDefault> getPages() {
        return pages;
    }

    private class PagesFilter extends Filter {
        /**
         * This list is searched on every call. It is fixed when the filter is made, so each new
         * query runs over that list and not over the previous result.
         */
        ArrayList<PagesDefault> items;
        PagesAdapter owner;

        public PagesFilter(ArrayList<PagesDefault> items, PagesAdapter owner) {
            super();
            this.owner= owner;
            this.items = items;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // A null constraint keeps all items, and so does an empty one, since every title
            // contains "". Matching is a case-insensitive substring test, so "ne" matches "News"
            // because "NEWS" contains "NE". Titles must be non-null.
            if (constraint != null) {
                ArrayList<PagesDefault> filterdItems = new ArrayList<PagesDefault>();

                for (int i = 0 ;i < items.size(); i++) {
                    if (items.get(i).getTitle().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        filterdItems.add(items.get(i));
                    }
                }
                results.count = filterdItems.size();
                results.values = filterdItems;
            } else {
                results.count = items.size();
                results.values = items;
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the main thread with the result. It replaces the static list but sends no
            // change notification, so the rows change only once the adapter is notified.
            pages = (ArrayList<PagesDefault>) results.values;
        }
    }
}
