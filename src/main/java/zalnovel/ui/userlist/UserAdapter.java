/*
 * RecyclerView adapter listing the users tied to dated events. Each row shows the user's avatar,
 * display name and the event's formatted date. Every item is converted to itemClass through
 * JsonMapper when bound. A click goes to the given listener, or opens the user's full profile when
 * there is none. replaceItems and addItems change the list with layout frozen and then signal a
 * full data change.
 */
package zalnovel.ui.userlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;

import zalnovel.api.dto.DatedUserEvent;
import app.util.JsonMapper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import zalnovel.barbosasm.R;
import zalnovel.ui.activity.UserProfileFullActivity;

public class UserAdapter<T extends DatedUserEvent> extends RecyclerView.Adapter<UserAdapter<T>.UserViewHolder> {

    private final List<T> items;

    private final UserClickListener listener;
    private final Class<T> itemClass;

    private final SimpleDateFormat dateFormat;

    public UserAdapter(@NonNull Context context, @NonNull Class<T> itemClass, @Nullable List<T> items, @Nullable UserClickListener listener) {
        // A null list becomes a new ArrayList; otherwise the caller's list object is stored and
        // later changed directly by replaceItems and addItems.
        this.items = items == null ? new ArrayList<T>() : items;
        this.itemClass = itemClass;
        // Built once from a string-resource pattern in the default locale and shared by every row
        // through formatDate.
        dateFormat = new SimpleDateFormat(context.getString(R.string.view_date_pattern), Locale.getDefault());
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(UserViewHolder holder, int position) {
        // The stored item is converted through JsonMapper to itemClass, so the holder binds an
        // instance of that class rather than the raw list element.
        holder.bind(JsonMapper.getInstance().convertValue(items.get(position), itemClass));
    }

    /**
     * A null list leaves the items unchanged, while an empty list clears them.
     */
    public void replaceItems(@NonNull RecyclerView list, @Nullable List<T> remoteUsers) {
        if (remoteUsers == null) {
            return;
        }
        // Layout is frozen while the list is cleared and refilled, and unfrozen only after the
        // change is signalled.
        list.setLayoutFrozen(true);
        items.clear();
        // Emptying the recycled pool keeps old holders from being reused for the new items.
        list.getRecycledViewPool().clear();
        items.addAll(remoteUsers);
        notifyDataSetChanged();
        list.setLayoutFrozen(false);
    }

    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new UserViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_view_wrapper, parent, false));
    }

    /**
     * Appends without deduplication and redraws every row, not just the new range.
     */
    public void addItems(@NonNull RecyclerView recyclerView, @NonNull List<T> toAdd) {
        recyclerView.setLayoutFrozen(true);
        items.addAll(toAdd);
        notifyDataSetChanged();
        recyclerView.setLayoutFrozen(false);
    }

    public interface UserClickListener {

        void onUserSelected(@NonNull DatedUserEvent event);

    }

    class UserViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final ImageView avatar;
        final TextView nameView;
        final TextView dateView;

        UserViewHolder(View itemView) {
            super(itemView);
            this.avatar = itemView.findViewById(R.id.user_avatar);
            this.nameView = itemView.findViewById(R.id.user_name);
            this.dateView = itemView.findViewById(R.id.user_see_at);

            itemView.setOnClickListener(this);
        }

        void bind(@NonNull T userRead) {
            ImageLoader.getInstance().displayImage(userRead.getUser().getPhoto(), avatar);
            nameView.setText(userRead.getUser().getDisplayName());

            // A null date sets empty text, so a recycled row does not keep the date from an
            // earlier item.
            if (userRead.getDate() != null) {
                dateView.setText(userRead.formatDate(itemView.getContext(), dateFormat));
            } else {
                dateView.setText("");
            }
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                // The item is taken from the raw list at the holder's layout position, without the
                // JsonMapper conversion used in bind.
                listener.onUserSelected(items.get(getLayoutPosition()));
            } else {
                // Without a listener, the tap opens the full profile of the item's user by remote
                // id.
                UserProfileFullActivity.launch(view.getContext(), items.get(getLayoutPosition()).getUser().getRemoteId());
            }
        }
    }

}
