/*
 * Lists post and comment results under a comment section title. Each row shows the item's image
 * via ImageLoader, its title, a formatted date and its spanned body, with a comment marker only
 * for CommentItem entries. A tap logs the click and opens the post detail screen, using the
 * activity id for comments and the item's own id for anything else.
 */
package app.social.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.search.SearchResultLogger;
import app.util.DateFormatter;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import zalnovel.barbosasm.R;
import zalnovel.model.search.CommentItem;
import zalnovel.model.search.SearchItem;
import zalnovel.ui.activity.PostDetailActivity;

public class PostListAdapter extends BaseListAdapter<SearchItem> {

    public PostListAdapter(List<SearchItem> list){
        // Section kind 3 selects the comment title in the base class.
        super(list, 3);
    };

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Post rows bind their item; the title row goes to the base class.
        if (holder instanceof PostViewHolder) {
            ((PostViewHolder)holder).bind(getItem(position));
        } else {
            super.onBindViewHolder(holder, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Position 0 has view type 0 and gets the base title holder; item rows get the post
        // layout.
        return viewType == 0 ? super.onCreateViewHolder(parent, viewType) : new PostViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_es,
                parent, false));
    }

    class PostViewHolder
            extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        final ImageView imageView;
        final TextView titleView;
        final TextView whenView;
        final TextView bodyView;
        final ImageView commentIndicator;

        PostViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image);
            titleView = itemView.findViewById(androidx.media.R.id.title);
            whenView = itemView.findViewById(R.id.when);
            bodyView = itemView.findViewById(R.id.body);
            commentIndicator = itemView.findViewById(R.id.comment_indicator);
            itemView.setOnClickListener(this);
        }

        void bind(@NonNull SearchItem item) {
            ImageLoader.getInstance().displayImage(item.getImage(),
                      imageView);
            titleView.setText(item.getTitle());
            whenView.setText(DateFormatter.format(item.getDate().getTime(),
                                                  itemView.getContext()));
            // Visibility is set on every bind, so a recycled row that showed a comment marker
            // loses it for a plain post.
            commentIndicator.setVisibility((item instanceof CommentItem) ? View.VISIBLE : View.GONE);
            bodyView.setText(item.getSpanned(itemView.getContext()));
        }

        @Override
        public void onClick(View v) {
            // The layout position includes the title row, which getItem subtracts before indexing.
            SearchItem searchItem = getItem(getLayoutPosition());
            SearchResultLogger.logResultClick(v.getContext(),
                                              searchItem);
            // Comments open the detail by their activity id and other items by their own id; the
            // boolean argument is true on both paths.
            if (searchItem instanceof CommentItem) {
                PostDetailActivity.startPostDetailById(v.getContext(),
                                                       true,
                                                       searchItem.getActivityId());
            } else {
                PostDetailActivity.startPostDetailById(v.getContext(),
                                                       true,
                                                       searchItem.getId());
            }
        }
    }
}
