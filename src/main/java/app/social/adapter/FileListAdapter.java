/*
 * Lists file results under a files section title, drawing each as a compact attachment built from
 * the item's title and URL. A tap logs the click and opens the gallery screen on the file's URL.
 */
package app.social.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.search.SearchResultLogger;

import java.util.List;

import zalnovel.barbosasm.R;
import zalnovel.model.Attachment;
import zalnovel.model.search.FileItem;
import zalnovel.model.search.SearchItem;
import zalnovel.ui.activity.NewGalleryActivity;
import zalnovel.ui.view.CompactAttachmentView;

public class FileListAdapter extends BaseListAdapter<FileItem> {

    public FileListAdapter(List<FileItem> list) {
        // Section kind 4 selects the files title in the base class.
        super(list, 4);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only file rows are bound here; the title holder falls through to the base, which binds
        // position 0.
        if (holder instanceof FileViewHolder) {
            ((FileViewHolder) holder).bind(getItem(position));
        } else {
            super.onBindViewHolder(holder, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 0 is the title row from the base class; every other type gets a file row.
        return viewType == 0 ? super.onCreateViewHolder(parent, viewType) : new FileViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_search_file,
                parent, false));
    }

    class FileViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        final CompactAttachmentView attachmentView;

        FileViewHolder(View itemView) {
            super(itemView);
            attachmentView = itemView.findViewById(R.id.attachment_view);
            itemView.setOnClickListener(this);
        }

        void bind(@NonNull FileItem item) {
            attachmentView.setFixAttachment(new Attachment(item.getTitle(), item.getUrl()));
        }

        @Override
        public void onClick(View v) {
            // The layout position counts the title row, and getItem subtracts one, so the row at
            // position 2 reads item index 1.
            SearchItem searchItem = getItem(getLayoutPosition());
            SearchResultLogger.logResultClick(v.getContext(),
                                              searchItem);
            NewGalleryActivity.startWithUrl(v.getContext(),
                                         searchItem.getUrl());
        }
    }
}
