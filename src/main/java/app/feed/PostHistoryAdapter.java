/*
 * Shows a post's edit history. Row 0 is the post as first published, with an edit-count caption,
 * and each later row is one Post2 entry from the comments list, shown with the post's author and
 * the entry's creation date. The list passed in is kept and changed by replaceComments and
 * appendComments, which freeze the RecyclerView's layout while the list changes. The avatar and
 * target views carry a User or GroupDefault tag that the holder's click handler uses to open a
 * profile or group screen.
 */
package app.feed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import zalnovel.api.dto.Post2;
import app.util.ProfileLinkMovementMethod;
import app.util.SocialUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import zalnovel.barbosasm.R;
import zalnovel.core.SessionManager;
import zalnovel.model.GroupDefault;
import zalnovel.model.Post;
import zalnovel.model.Theme;
import zalnovel.model.User;
import zalnovel.ui.activity.GroupPostActivity;
import zalnovel.ui.activity.UserProfileFullActivity;

public class PostHistoryAdapter extends RecyclerView.Adapter<PostHistoryAdapter.HistoryViewHolder> {
    private final Post post;
    /**
     * Passed in by the caller, used only as the quantity for the edit-count plural text, and
     * returned by getPosition.
     */
    private final int position;
    private final SimpleDateFormat dateFormat;
    private final List<Post2> comments;
    /**
     * Stays 0 when no theme is set, and holders then leave the default link color.
     */
    private int linkColor;

    public PostHistoryAdapter(@NonNull Context context, @NonNull Post post,
                              int position, @NonNull List<Post2> comments) {
        this.post = post;
        this.position = position;
        this.comments = comments;
        this.dateFormat = new SimpleDateFormat(context.getString(R.string.view_date_pattern),
                Locale.getDefault());
        Theme theme = SessionManager.getTheme(context);
        if (theme != null) {
            this.linkColor = theme.getSecondary();
        }
    }

    @Override
    public int getItemCount() {
        // Plus one for the post row ahead of the entries.
        return this.comments.size() + 1;
    }

    public int getPosition() {
        return this.position;
    }

    public void replaceComments(@NonNull RecyclerView view, @NonNull List<Post2> posts) {
        // Layout is frozen while the list is emptied and refilled, so no layout pass runs against
        // the half-changed list; cached holders in the pool are dropped too.
        view.setLayoutFrozen(true);
        this.comments.clear();
        view.getRecycledViewPool().clear();
        this.comments.addAll(posts);
        this.notifyDataSetChanged();
        view.setLayoutFrozen(false);
    }

    @Override
    public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_post_history, parent, false);
        return new HistoryViewHolder(view);
    }

    public void appendComments(@NonNull RecyclerView view, @NonNull List<Post2> posts) {
        // Adds entries at the end; unlike replaceComments, this keeps the recycled view pool.
        view.setLayoutFrozen(true);
        this.comments.addAll(posts);
        this.notifyDataSetChanged();
        view.setLayoutFrozen(false);
    }

    @Override
    public void onBindViewHolder(HistoryViewHolder holder, int position) {
        if (position == 0) {
            holder.bindPost(this.post);
        } else {
            // Entry rows are offset by the post row, so position 1 shows comments.get(0).
            holder.bindComment(this.post, this.comments.get(position - 1));
        }
    }

    class HistoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView bodyView, userNameView, userTargetView,
                editedLabel, editedAtView, editCountText;
        final ImageView imageView;
        final View editCountContainer;

        HistoryViewHolder(View view) {
            super(view);
            this.imageView = view.findViewById(R.id.post_user_image_hostory);
            this.bodyView = view.findViewById(R.id.history_body);
            this.userNameView = view.findViewById(R.id.post_user_name);
            this.userTargetView = view.findViewById(R.id.post_user_target);
            this.editedLabel = view.findViewById(R.id.edited_in_label);
            this.editedAtView = view.findViewById(R.id.edited_at);
            this.editCountContainer = view.findViewById(R.id.edit_count_container);
            this.editCountText = view.findViewById(R.id.edit_count_text);
            // The inflating context must be a FragmentActivity, or this cast fails.
            this.bodyView.setMovementMethod(new ProfileLinkMovementMethod((FragmentActivity) view.getContext()));

            if (PostHistoryAdapter.this.linkColor != 0) {
                this.bodyView.setLinkTextColor(PostHistoryAdapter.this.linkColor);
            }
        }

        void bindPost(@NonNull Post post) {
            this.bindUser(post);

            this.bodyView.setText(post.getSpannedBody());
            this.editedLabel.setVisibility(View.GONE);
            this.editedAtView.setText(R.string.post_history_original_publish);
            this.editCountContainer.setVisibility(View.VISIBLE);
            // The adapter's position value picks the plural form; no format arguments are passed.
            this.editCountText.setText(itemView.getContext().getResources()
                    .getQuantityString(R.plurals.post_history_many_edits,
                            PostHistoryAdapter.this.position));
        }

        /**
         * Fills avatar, name and target line from the post. An announcement needs a group plus a
         * group type or post type of announcement, compared ignoring case, and then shows the
         * group as the author; otherwise the post's user is shown.
         */
        void bindUser(@NonNull Post post) {
            // Set the Image of User

            boolean announcement = post.getGroup() != null && ("ANNOUNCEMENT".equalsIgnoreCase(post.getGroup().getType())
                                        || "announcement".equalsIgnoreCase(post.getType()));
            // For announcements, tapping the avatar opens the group rather than a profile.
            if (announcement) {
                this.userTargetView.setVisibility(View.GONE);

                ImageLoader.getInstance().displayImage(post.getGroup().getPhoto(), this.imageView);

                this.userNameView.setText(post.getGroup().getTitle());
                this.imageView.setTag(post.getGroup());
                this.imageView.setOnClickListener(this);
            } else if (post.getUser() != null) {
                ImageLoader.getInstance().displayImage(post.getUser().getPhoto(), this.imageView);
                this.imageView.setTag(post.getUser());
                this.imageView.setOnClickListener(this);
                // set the UserName
                this.userNameView.setText(post.getUser().getDisplayName());

                // set the Group
                if (post.getGroup() != null) {
                    // The target line shows the relative time only for posts in a group, and
                    // tapping it opens that group.
                    this.userTargetView.setVisibility(View.VISIBLE);
                    this.userTargetView.setText(SocialUtils.getRelativeTimeText(itemView.getContext(), post));
                    this.userTargetView.setTag(post.getGroup());
                    this.userTargetView.setOnClickListener(this);
                } else {
                    this.userTargetView.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onClick(View view) {
            // Tags are set only in bindUser; untagged views and other tag types do nothing.
            if (view.getTag() != null) {
                if (view.getTag() instanceof User) {
                    UserProfileFullActivity.launch(view.getContext(), ((User) view.getTag()).getRemoteId());
                } else if (view.getTag() instanceof GroupDefault) {
                    GroupPostActivity.start(view.getContext(), (GroupDefault) view.getTag());
                }
            }
        }

        void bindComment(@NonNull Post post, @NonNull Post2 comment) {
            // Entries show the post's author, not the entry's, because bindUser is given the post.
            this.bindUser(post);

            // Entry rows show the edited label and hide the edit-count block, the reverse of the
            // post row.
            this.editedLabel.setVisibility(View.VISIBLE);
            this.editedAtView.setText(PostHistoryAdapter.this.dateFormat.format(comment.getCreatedAt()));
            this.bodyView.setText(comment.getSpannedBody(itemView.getContext()));
            this.editCountContainer.setVisibility(View.GONE);
        }
    }
}
