/*
 * Lists group results under a group section title. Each row loads the group image through the
 * shared ImageLoader, shows the title, and sets an icon and a label from the item's privacy flag.
 * Tapping a row logs the click and opens the group's post screen, passing both title and id. Row
 * positions include the title row, so item lookups go through getItem, which shifts by one.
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

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import zalnovel.barbosasm.R;
import zalnovel.model.search.GroupItem;
import zalnovel.ui.activity.GroupPostActivity;

public class GroupListAdapter extends BaseListAdapter<GroupItem> {

    public GroupListAdapter(List<GroupItem> list) {
        // Section kind 2 selects the group title in the base class.
        super(list, 2);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Group rows bind their item; the title holder is handed to the base class.
        if (holder instanceof GroupViewHolder) {
            ((GroupViewHolder)holder).bind(getItem(position));
        } else {
            super.onBindViewHolder(holder, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 reuses the base title holder; any other type inflates a group row.
        return viewType == 0 ? super.onCreateViewHolder(parent, viewType) : new GroupViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_es_group,
                parent, false));
    }

    class GroupViewHolder
            extends RecyclerView.ViewHolder
            implements View.OnClickListener{

        final ImageView groupImage;
        final TextView nameView;
        final ImageView visibilityIcon;
        final TextView membershipView;

        GroupViewHolder(View itemView) {
            super(itemView);
            groupImage = itemView.findViewById(R.id.group_image);
            nameView = itemView.findViewById(R.id.group_name);
            visibilityIcon = itemView.findViewById(R.id.group_visibility_icon);
            membershipView = itemView.findViewById(R.id.group_membership_name);
            itemView.setOnClickListener(this);
        }

        void bind(@NonNull GroupItem searchItem) {
            ImageLoader.getInstance().displayImage(searchItem.getImage(),
                      groupImage);
            nameView.setText(searchItem.getTitle());
            // Both branches set the icon and the label, since a recycled holder may still show the
            // previous group's state.
            if (searchItem.isPrivacy()) {
                visibilityIcon.setImageResource(R.drawable.private_group);
                membershipView.setText(R.string.group_private);
            } else {
                visibilityIcon.setImageResource(R.drawable.public_group);
                membershipView.setText(R.string.group_public);
            }
        }

        @Override
        public void onClick(View v) {
            // getLayoutPosition includes the title row; getItem removes that offset before reading
            // the list.
            GroupItem searchItem = getItem(getLayoutPosition());
            SearchResultLogger.logResultClick(v.getContext(),
                                              searchItem);
            // The title is passed, as SearchResultAdapter passes it.
            GroupPostActivity.startFromName(v.getContext(),
                                            searchItem.getTitle(),
                                            searchItem.getId());
        }
    }
}
