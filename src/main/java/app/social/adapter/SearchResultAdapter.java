/*
 * Shows one flat list of search entries that mixes SectionItem headers with SearchItem results,
 * giving each header a title row and each result a row with image, title, date and body. Row type
 * 1 is a header and type 2 a result, chosen by the entry's class, and onBindViewHolder casts the
 * entry to match the holder. Tapping a result logs the click, then either hands the item to an
 * optional listener or, with no listener, opens a screen picked by the item's class. addItems and
 * replaceItems change the held list in place under a frozen layout and then request a full rebind.
 */
package app.social.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.search.SearchResultLogger;
import app.util.AndroidUtils;
import app.util.DateFormatter;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Locale;

import zalnovel.barbosasm.R;
import zalnovel.model.search.ActivityItem;
import zalnovel.model.search.CommentItem;
import zalnovel.model.search.FileItem;
import zalnovel.model.search.GroupItem;
import zalnovel.model.search.MemberItem;
import zalnovel.model.search.SearchEntry;
import zalnovel.model.search.SearchItem;
import zalnovel.model.search.SectionItem;
import zalnovel.ui.activity.GroupPostActivity;
import zalnovel.ui.activity.NewGalleryActivity;
import zalnovel.ui.activity.PostDetailActivity;
import zalnovel.ui.activity.UserProfileActivity;
import zalnovel.ui.view.AttachmentView;

public class SearchResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference: addItems and replaceItems mutate the list the caller passed in.
     */
    @NonNull
    private final List<SearchEntry> items;
    /**
     * When null, clicks fall back to openDetail; otherwise the listener decides what a tap does.
     */
    @Nullable
    private final ItemClickListener listener;

    public SearchResultAdapter(@NonNull List<SearchEntry> items,
                               @Nullable ItemClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Any entry that is not a SectionItem is treated as a result, and onBindViewHolder casts
        // it to SearchItem.
        return items.get(position) instanceof SectionItem ? 1 : 2;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SearchEntry entry = items.get(position);
        if (holder instanceof SearchItemViewHolder) {
            ((SearchItemViewHolder)holder).bind((SearchItem) entry, position);
        } else {
            ((SectionViewHolder)holder).bind((SectionItem) entry);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1 inflates the section layout; every other type becomes a result row.
        if (viewType == 1) {
            return new SectionViewHolder(
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_es_section,
                                                                     parent,
                                                                     false));
        }
        return new SearchItemViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_es,
                                                                 parent,
                                                                 false));
    }

    public void addItems(@NonNull List<SearchEntry> entries,
                         @NonNull RecyclerView recyclerView) {
        recyclerView.setLayoutFrozen(true);
        items.addAll(entries);
        notifyDataSetChanged();
        recyclerView.setLayoutFrozen(false);
    }

    public void replaceItems(@NonNull List<SearchEntry> entries,
                             @NonNull RecyclerView recyclerView) {
        recyclerView.setLayoutFrozen(true);
        items.clear();
        recyclerView.getRecycledViewPool().clear();
        items.addAll(entries);
        notifyDataSetChanged();
        recyclerView.setLayoutFrozen(false);
    }

    /**
     * Receives the tapped result together with its row view.
     */
    public interface ItemClickListener {
        void onItemClick(@NonNull SearchItem item,
                         @NonNull View itemView);
    }

    class SearchItemViewHolder
            extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        final ImageView imageView;
        final TextView titleView;
        final TextView whenView;
        final TextView bodyView;
        final View divider;
        final TextView fileExtView;
        final ImageView commentIndicator;
        SearchItemViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            imageView = itemView.findViewById(R.id.image);
            titleView = itemView.findViewById(androidx.media.R.id.title);
            whenView = itemView.findViewById(R.id.when);
            bodyView = itemView.findViewById(R.id.body);
            divider = itemView.findViewById(R.id.result_divider);
            fileExtView = itemView.findViewById(R.id.file_ext);
            commentIndicator =
                    (ImageView) itemView.findViewById(R.id.comment_indicator);
        }

        /**
         * The first matching class wins. Activities, comments and groups use the activity id when
         * it is above zero and the item id otherwise, so activityId 0 with id 42 opens 42. An item
         * of none of these classes opens nothing.
         */
        private void openDetail(@NonNull Context context,
                                @NonNull SearchItem item) {
            if (item instanceof FileItem) {
                NewGalleryActivity.startWithUrl(context,
                                             item.getUrl());
            } else if (item instanceof MemberItem) {
                UserProfileActivity.startById(context,
                                              item.getId());
            } else if (item instanceof ActivityItem) {
                PostDetailActivity.startPostDetailById(context,
                                                       true,
                                                       item.getActivityId() > 0 ? item.getActivityId() : item.getId());
            } else if (item instanceof CommentItem) {
                PostDetailActivity.startPostDetailById(context,
                                                       true,
                                                       item.getActivityId() > 0 ? item.getActivityId() : item.getId());
            } else if (item instanceof GroupItem) {
                // Groups are opened by title and id, as in GroupListAdapter.
                GroupPostActivity.startFromName(context,
                                                item.getTitle(),
                                                item.getActivityId() > 0 ? item.getActivityId() : item.getId());
            }
        }

        @Override
        public void onClick(View v) {
            // Click listeners are set only on result holders, so the entry at this layout position
            // is cast to SearchItem; the click is logged before either path runs.
            SearchResultLogger.logResultClick(v.getContext(),
                                              (SearchItem) items.get(getLayoutPosition()));
            if (listener == null) {
                openDetail(v.getContext(),
                           (SearchItem) items.get(getLayoutPosition()));
            } else {
                listener.onItemClick((SearchItem)items.get(getLayoutPosition()),
                                     itemView);
            }
        }

        /**
         * Each view's state is set on every branch because holders are recycled; a view left
         * untouched would keep the previous row's image, text or visibility.
         */
        void bind(@NonNull SearchItem item,
                  int position) {
            // With no image URL, file results get a color block chosen from the file extension
            // plus an extension label, and other results get a placeholder drawable.
            if (TextUtils.isEmpty(item.getImage())) {
                if (item instanceof FileItem) {
                    // show a color for the file extension
                    String fileExt = AndroidUtils.getFileExtension(item.getUrl());
                    imageView.setImageDrawable(new ColorDrawable(
                            ResourcesCompat.getColor(itemView.getResources(),
                                                     AttachmentView.resolveColor(itemView.getContext(), fileExt),
                                                     null)));
                    fileExtView.setVisibility(View.VISIBLE);
                    // The label is a dot plus the extension upper-cased in Locale.US, so an
                    // extension of pdf shows as .PDF; the fixed locale avoids locale-specific
                    // casing rules such as the Turkish dotless i.
                    fileExtView.setText("." + fileExt.toUpperCase(Locale.US));
                } else {
                    imageView.setImageResource(R.drawable.group_picture);
                    fileExtView.setVisibility(View.GONE);
                }
            } else {
                fileExtView.setVisibility(View.GONE);
                ImageLoader.getInstance().displayImage(item.getImage(),
                          imageView);
            }
            titleView.setText(item.getTitle());
            // A missing date hides the date view and clears its text instead of formatting.
            if (item.getDate() == null) {
                whenView.setText("");
                whenView.setVisibility(View.GONE);
            } else {
                whenView.setText(DateFormatter.format(item.getDate().getTime(),
                                                      itemView.getContext()));
                whenView.setVisibility(View.VISIBLE);
            }
            // Groups reuse the comment indicator as a privacy icon and the body as a privacy
            // label; other results hide the indicator.
            if (item instanceof GroupItem) {
                bodyView.setVisibility(View.VISIBLE);
                commentIndicator.setVisibility(View.VISIBLE);
                if (item.isPrivacy()) {
                    commentIndicator.setImageResource(R.drawable.private_group);
                    bodyView.setText(R.string.group_private);
                } else {
                    commentIndicator.setImageResource(R.drawable.public_group);
                    bodyView.setText(R.string.group_public);
                }
            } else {
                commentIndicator.setVisibility(View.GONE);
                // Members show their email as the body; other results show the spanned body, or
                // hide the view when the raw body is empty.
                if (item instanceof MemberItem) {
                    bodyView.setText(((MemberItem) item).getEmail());
                    bodyView.setVisibility(View.VISIBLE);
                } else if (TextUtils.isEmpty(item.getBody())) {
                    bodyView.setText("");
                    bodyView.setVisibility(View.GONE);
                } else {
                    bodyView.setText(item.getSpanned(itemView.getContext()));
                    bodyView.setVisibility(View.VISIBLE);
                }
            }
            // The divider is hidden for the last row and for a row followed by a header: in
            // [header, A, B, header, C], A at 1 shows it, B at 2 hides it, and C at 4 hides it as
            // the last row. The size check runs first, so position + 1 is never read past the end.
            if (position == items.size() - 1 ||
                    items.get(position + 1) instanceof SectionItem) {
                divider.setVisibility(View.GONE);
            } else {
                divider.setVisibility(View.VISIBLE);
            }
        }
    }

    class SectionViewHolder
            extends RecyclerView.ViewHolder {
        final TextView sectionName;

        SectionViewHolder(View itemView) {
            super(itemView);
            sectionName = itemView.findViewById(R.id.section_name);
        }

        /**
         * The header text comes from the item's string resource id.
         */
        void bind(@NonNull SectionItem item) {
            sectionName.setText(item.getTitleRes());
        }
    }
}
