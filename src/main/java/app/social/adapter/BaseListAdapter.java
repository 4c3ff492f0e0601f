/*
 * Supplies a RecyclerView adapter base that shows one section title row at adapter position 0,
 * followed by the list's items, each at its list index plus one. Subclasses supply row holders for
 * view type 1 and call back here for the title row. The title's text is picked by the section kind
 * passed to the constructor. The list is held by reference and changed in place by addItems and
 * replaceItems, which freeze layout while the content changes and then request a full rebind.
 */
package app.social.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import zalnovel.barbosasm.R;
import zalnovel.model.search.SearchItem;

public abstract class BaseListAdapter<M extends SearchItem> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    @NonNull
    protected final List<M> items;
    /**
     * Section kind chosen by the subclass, not a RecyclerView view type; it only selects the title
     * text in bindTitle.
     */
    private final int viewType;
    private class SectionTitleViewHolder
            extends RecyclerView.ViewHolder {

        final TextView sectionName;

        SectionTitleViewHolder(View itemView) {
            super(itemView);
            sectionName = itemView.findViewById(R.id.section_name);
        }

        /**
         * Each kind from 1 to 4 sets its own string resource; any other value sets empty text, so
         * a recycled title never keeps an old label.
         */
        void bindTitle(int viewType) {
            switch (viewType) {
                case 1:
                    sectionName.setText(R.string.members_button);
                    break;
                case 2:
                    sectionName.setText(R.string.es_section_group);
                    break;
                case 3:
                    sectionName.setText(R.string.es_section_comment);
                    break;
                case 4:
                    sectionName.setText(R.string.es_section_files);
                    break;
                default:
                    sectionName.setText("");
                    break;
            }
        }
    }

    public BaseListAdapter(List<M> list, int viewType) {
        items = list;
        this.viewType = viewType;
    }

    public void addItems(@NonNull List<M> entries,
                         @NonNull RecyclerView recyclerView) {
        recyclerView.setLayoutFrozen(true);
        items.addAll(entries);
        notifyDataSetChanged();
        recyclerView.setLayoutFrozen(false);
    }

    public void replaceItems(@NonNull List<M> entries,
                             @NonNull RecyclerView recyclerView) {
        recyclerView.setLayoutFrozen(true);
        recyclerView.getRecycledViewPool().clear();
        items.clear();
        items.addAll(entries);
        notifyDataSetChanged();
        recyclerView.setLayoutFrozen(false);
    }

    // position 0 is the section title, items start at 1
    public M getItem(int position) { return items.get(position - 1); }

    @Override
    public int getItemCount() {
        // One extra row for the title, so an empty list still yields a count of 1.
        return items.size() + 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position == 0){
            ((SectionTitleViewHolder)holder).bindTitle(viewType);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SectionTitleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_es_section,
                parent, false));
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }
}
