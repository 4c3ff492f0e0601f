/*
 * Lists recent search terms and narrows them as the user types, through the Filterable interface.
 * Two lists are kept. allItems is a full copy taken in the constructor and in replaceItems. items
 * is the shown subset, which the filter rewrites. A row tap looks up the shown item by position
 * and passes it to the SelectionListener.
 */
package app.search;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util.SocialUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import zalnovel.barbosasm.R;
import zalnovel.model.search.RecentSearch;

public class RecentSearchAdapter extends RecyclerView.Adapter<RecentSearchAdapter.ResultHolder> implements Filterable {
    /**
     * This is the constructor's list itself, not a copy, so the caller's list changes as filtering
     * runs.
     */
    private final List<RecentSearch> items;
    private final List<RecentSearch> allItems;
    private final SelectionListener selectionListener;
    private Filter filter;

    // Narrows the shown searches to those starting with the typed text
    private class ItemFilter extends Filter {
        @Override
        protected Filter.FilterResults performFiltering(CharSequence sequence) {
            Filter.FilterResults results = new Filter.FilterResults();
            // Empty or null text restores the full list.
            if (TextUtils.isEmpty(sequence)) {
                results.count = allItems.size();
                results.values = allItems;
            } else {
                List<RecentSearch> list = new ArrayList<>();
                for (RecentSearch search : allItems) {
                    // Matching is a prefix test. The lower-cased normalized term is compared with
                    // the typed text after lower-casing and removeAccents. For example, typing
                    // "Rio" tests for a term starting with the result of removeAccents on "rio",
                    // whatever the term's case.
                    if (search.getNormalizedTerm().toLowerCase(Locale.US).startsWith(SocialUtils.removeAccents(sequence.toString().toLowerCase(Locale.US)))) {
                        list.add(search);
                    }
                }
                results.count = list.size();
                results.values = list;
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence sequence, Filter.FilterResults results) {
            // Results with no list are ignored, and the current rows stay.
            if (results != null && results.values != null) {
                items.clear();
                items.addAll((List) results.values);
                notifyDataSetChanged();
            }
        }
    }

    public interface SelectionListener {
        void onSelected(@NonNull RecentSearch recentSearch);
    }

    class ResultHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView textView;

        ResultHolder(View view) {
            super(view);
            textView = view.findViewById(R.id.recent_search);
        }

        void bind(@NonNull RecentSearch recentSearch) {
            textView.setText(recentSearch.getTerm());
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int layoutPosition = getLayoutPosition();
            // A holder that is not laid out gives a negative position, and the tap is ignored.
            if (layoutPosition >= 0) {
                selectionListener.onSelected(items.get(layoutPosition));
            }
        }
    }

    public RecentSearchAdapter(@NonNull List<RecentSearch> list, @NonNull SelectionListener selectionListener) {
        filter = new ItemFilter();
        this.items = list;
        // Copied so that filtering items never loses the full set.
        this.allItems = new ArrayList<>(list);
        this.selectionListener = selectionListener;
        // The stable ids come from each search's id, through getItemId.
        setHasStableIds(true);
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int i) {
        return items.get(i).getId();
    }

    public void replaceItems(@NonNull List<RecentSearch> list) {
        items.clear();
        allItems.clear();
        items.addAll(list);
        allItems.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public ResultHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ResultHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.sb_search_dropdown, viewGroup, false));
    }

    public void clearItems() {
        // The count is taken before clearing, because the removal notice needs the number of rows
        // that went away.
        int size = items.size();
        items.clear();
        allItems.clear();
        notifyItemRangeRemoved(0, size);
    }

    @Override
    public void onBindViewHolder(ResultHolder resultHolder, int i) {
        resultHolder.bind(items.get(i));
    }
}
