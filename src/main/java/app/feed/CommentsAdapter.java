/*
 * Lists comments, one row per comment, with the author's avatar and name, the formatted body, the
 * date, and a like button whose state comes from the comment's likes for the signed-in user. The
 * author of a comment sees delete and edit actions, and others see a reply action; each action is
 * handed to the listener passed in. One shared CommentLikeClickListener toggles likes and talks to
 * CommentManager through the inner LikeCallback. That callback starts AddLikeTask or
 * RemoveLikeTask, which change the likes in the comments list shared with this adapter and then
 * call bindLikes again.
 */
package app.feed;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.collection.ArraySet;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.social.CommentManager;
import app.social.UserRepository;
import app.util.AnalyticsTracker;
import app.util.ProfileLinkMovementMethod;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import zalnovel.barbosasm.R;
import zalnovel.core.SessionManager;
import zalnovel.model.Comment;
import zalnovel.model.Like;
import zalnovel.model.Theme;
import zalnovel.model.User;
import zalnovel.ui.activity.UserProfileFullActivity;
import zalnovel.ui.view.AvatarView;

public class CommentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    public interface OnDeleteListener {
        void onDelete(@NonNull Comment comment);
    }

    public interface OnReplyListener {
        void onReply(@NonNull User user);
    }

    public interface OnEditListener {
        void onEdit(@NonNull Comment comment);
    }

    /**
     * Reads the signed-in user, the theme and the date pattern once, so later session changes are
     * not reflected in the rows of an existing adapter.
     */
    public CommentsAdapter(@NonNull Context context,
                           @NonNull List<Comment> comments,
                           @NonNull OnDeleteListener deleteListener,
                           @NonNull OnReplyListener replyListener,
                           @NonNull OnEditListener editListener) {
        super();

        this.comments = comments;

        // bind compares comment authors against this user only after a null check.
        currentUser = SessionManager.getCurrentUser(context);
        likeHelper = new UserRepository();

        final Theme theme = SessionManager.getTheme(context);
        secondaryColor = Theme.resolveColor(theme, "secondary");

        final Resources resources = context.getResources();
        defaultActionColor = ResourcesCompat.getColor(
                resources, R.color.post_card_default_action_colors, null
        );

        this.deleteListener = deleteListener;
        this.replyListener = replyListener;
        this.editListener = editListener;

        dateFormat = new SimpleDateFormat(
                context.getString(R.string.activity_comment_when_patter), Locale.getDefault()
        );

        // Stable ids let RecyclerView keep rows matched to comments across changes; getItemId
        // supplies each comment's remote id for this.
        setHasStableIds(true);
    }

    final User currentUser;

    private final SimpleDateFormat dateFormat;

    private final OnReplyListener replyListener;
    private final OnEditListener editListener;
    private final OnDeleteListener deleteListener;

    private final UserRepository likeHelper;

    /**
     * Shared by reference with CommentLikeClickListener and the like tasks, which look comments up
     * in it by adapter position.
     */
    final List<Comment> comments;
    /**
     * Holds the remote ids of comments whose delete is pending, so the mark follows the comment
     * when items are removed or inserted.
     */
    private final ArraySet<Integer> pendingDeletes = new ArraySet<>();

    final int defaultActionColor;
    final int secondaryColor;

    @Override
    public int getItemCount() {
        return comments.size();
    }

    /**
     * Required by setHasStableIds. The remote id stands for the comment, so two comments with the
     * same remote id would be treated as one row.
     */
    @Override
    public long getItemId(int position) {
        return comments.get(position).getRemoteId();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        ((CommentViewHolder) viewHolder).bind(comments.get(position), position);
    }

    @NonNull
    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        return new CommentViewHolder(
                LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.adapter_new_comment, viewGroup, false)
        );
    }

    /**
     * Sends three properties: the comment's remote id, its author's remote id, and the group id of
     * the comment's post, or 0 when the post has no group. trackLike sends the same properties
     * under a different action name.
     */
    final void trackUnlike(@NonNull Context context, @NonNull Comment comment) {
        // Tracks the comment unlike
        final Map<String, Object> properties = new HashMap<>(3);
        properties.put("ID do comentário", comment.getRemoteId());
        properties.put("Usuário criador do comentário", comment.getUser().getRemoteId());
        properties.put(
                "Onde foi postado",
                comment.getPost().getGroup() == null ? 0 : comment.getPost().getGroup().getGroupId()
        );

        AnalyticsTracker.trackActionWithProperties(
                context, "Descurtir comentário", properties
        );
    }

    /**
     * Sets the like row from the comment's current likes list. It enables the button, stores the
     * position and the user's like (or null) as tags for CommentLikeClickListener, and colors the
     * label and count by whether that like exists. bind calls it, and AddLikeTask and
     * RemoveLikeTask call it again once they have changed the list.
     */
    void bindLikes(final LinearLayout button,
                   final CheckBox checkBox,
                   final TextView text,
                   final TextView count,
                   @NonNull Comment comment,
                   int position) {
        final List<Like> likes = comment.getLikes(button.getContext());
        // Null when the current user has no like in the list; a null tag then tells the click
        // listener to like rather than unlike.
        final Like currentUserLike = likeHelper.findLikeForUser(currentUser, likes);

        button.setEnabled(true);
        button.setTag(R.id.position_tag, position);
        button.setTag(R.id.has_like_tag, currentUserLike);

        button.setOnClickListener(likeClickListener);

        if (currentUserLike != null) {
            checkBox.setChecked(true);
            text.setText(R.string.activity_unlike_comment);
            text.setTextColor(secondaryColor);
            count.setTextColor(secondaryColor);
        } else {
            checkBox.setChecked(false);
            text.setText(R.string.activity_like_comment);
            text.setTextColor(defaultActionColor);
            count.setTextColor(defaultActionColor);
        }

        // The count is the list size and is hidden at zero; for example, 0 likes hides the label
        // and 4 likes shows "4".
        int likesCount = likes.size();

        if (likesCount == 0) {
            count.setVisibility(View.GONE);
        } else {
            count.setVisibility(View.VISIBLE);
        }

        count.setText(String.valueOf(likesCount));
    }

    final void trackLike(@NonNull Context context, @NonNull Comment comment) {
        // Tracks the comment like
        final Map<String, Object> properties = new HashMap<>(3);
        properties.put("ID do comentário", comment.getRemoteId());
        properties.put("Usuário criador do comentário", comment.getUser().getRemoteId());
        properties.put(
                "Onde foi postado",
                comment.getPost().getGroup() == null ? 0 : comment.getPost().getGroup().getGroupId()
        );

        AnalyticsTracker.trackActionWithProperties(
                context, "Curtir comentário", properties
        );
    }

    class CommentViewHolder extends RecyclerView.ViewHolder {

        final AvatarView avatar;
        final TextView userName, content, replyButton, whenText, editButton;
        final LinearLayout likeButton;
        final TextView likeText, likeCount;
        final CheckBox likeCheckbox;
        final ProgressBar progress;

        public CommentViewHolder(View v) {
            super(v);

            avatar = v.findViewById(R.id.comment_user_image);
            userName = v.findViewById(R.id.comment_user_name);
            content = v.findViewById(R.id.comment_content);
            likeCheckbox = v.findViewById(R.id.like_comment);
            likeText = v.findViewById(R.id.like_text);
            likeCount = v.findViewById(R.id.like_count);
            progress = v.findViewById(R.id.comment_progress);
            likeButton = v.findViewById(R.id.like_container);
            replyButton = v.findViewById(R.id.anser_comment);
            whenText = v.findViewById(R.id.comment_when);
            editButton = v.findViewById(R.id.edit_comment);

            // The movement method needs a FragmentActivity, so the rows must be inflated with a
            // context that is one; any other context fails this cast.
            content.setMovementMethod(
                    new ProfileLinkMovementMethod((FragmentActivity) v.getContext())
            );

            content.setLinkTextColor(secondaryColor);
        }

        void bind(@NonNull Comment comment, int position) {
            avatar.setImageUrl(comment.getUser().getPhoto());
            avatar.setUser(comment.getUser());

            userName.setText(comment.getUser().getDisplayName());
            content.setText(comment.getFormattedBody(itemView.getContext()));
            whenText.setText(dateFormat.format(comment.getDate()));

            // A pending delete or a non-positive remote id shows the spinner and hides reply and
            // edit, so no action can start on such a comment.
            if (pendingDeletes.contains((int) comment.getRemoteId()) || comment.getRemoteId() <= 0) {
                replyButton.setVisibility(View.GONE);
                editButton.setVisibility(View.GONE);
                progress.setVisibility(View.VISIBLE);
            } else {
                progress.setVisibility(View.GONE);
                replyButton.setVisibility(View.VISIBLE);

                // For the author, the reply view doubles as a delete button behind a confirmation
                // dialog.
                if (currentUser != null
                        && comment.getUser().getRemoteId() == currentUser.getRemoteId()) {
                    replyButton.setText(R.string.delete);
                    replyButton.setOnClickListener(
                            v -> new AlertDialog.Builder(v.getContext())
                                    .setMessage(R.string.card_comment_remove_message)
                                    .setPositiveButton(
                                        R.string.confirm,
                                        (dialog, which) -> {
                                            // Marks the comment before calling the listener, so a
                                            // rebind keeps showing the spinner.
                                            pendingDeletes.add((int) comment.getRemoteId());
                                            replyButton.setVisibility(View.GONE);
                                            progress.setVisibility(View.VISIBLE);

                                            deleteListener.onDelete(comment);
                                        }
                                    )
                                    .setNegativeButton(R.string.cancel, null)
                                    .show()
                    );

                    editButton.setVisibility(View.VISIBLE);
                } else {
                    editButton.setVisibility(View.GONE);
                    replyButton.setText(R.string.activity_comment_anser);
                    replyButton.setOnClickListener(
                            v -> replyListener.onReply(comment.getUser())
                    );
                }

                // Set for every comment that reaches this branch, but the button is visible only
                // for the author's own comments.
                editButton.setOnClickListener(v -> editListener.onEdit(comment));
            }

            // Opens the full profile of the comment's author by remote id.
            avatar.setOnClickListener(view -> UserProfileFullActivity.launch(
                    view.getContext(), comment.getUser().getRemoteId()
            ));

            bindLikes(likeButton, likeCheckbox, likeText, likeCount, comment, position);
        }
    }

    /**
     * Carries CommentManager results back to one row. position is the row's adapter position when
     * the tap happened and container is its like button; the like tasks use both to find the
     * comment and the views to rebind.
     */
    class LikeCallback implements CommentManager.LikeCallback {

        int position;
        final LinearLayout container;
        /**
         * Exposes the enclosing adapter to AddLikeTask and RemoveLikeTask, which live outside this
         * class.
         */
        CommentsAdapter owner;

        LikeCallback(LinearLayout container, int position) {
            this.container = container;
            this.position = position;

            this.owner = CommentsAdapter.this;
        }

        @Override
        public void onLikeSaved(Comment comment, int remoteId) {
            // A negative remote id starts no task and leaves the row as the click listener left
            // it.
            if (remoteId < 0) {
                return;
            }

            new AddLikeTask(this, comment, remoteId).execute();
        }

        @Override
        public void onLiked(Comment comment, Like like) {
            // The Like passed here goes to RemoveLikeTask, which removes it from the row's likes
            // list and rebinds.
            new RemoveLikeTask(this, like, comment).execute();
        }

        @Override
        public void onLikeError(int code) {
            // Handles error
            container.setEnabled(true);
            // Rebinding from the unchanged comments list undoes the count, checkbox and label that
            // the click listener changed in advance.
            notifyItemChanged(position);
        }
    }

    /**
     * One listener serves every row and tells rows apart only through the tags set in bindLikes.
     */
    private final View.OnClickListener likeClickListener = new CommentLikeClickListener(this);
}
