/*
 * Lists the comments on one post, reusing PostInteractionFragment's paging, search and empty
 * states. Pages are requested from CommentManager with the post ID taken from the arguments.
 * Responses go to loadItems, onDone ends the loading state, and the total count is broadcast
 * through PostInteractionBroadcaster.
 */
package app.post.interaction;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import zalnovel.api.dto.CommentEvent;
import zalnovel.api.dto.PagedResponse;
import app.social.CommentManager;

import zalnovel.barbosasm.R;
import zalnovel.callback.PostInteractionBroadcaster;

public class CommentsFragment extends PostInteractionFragment implements CommentManager.ReplyCallback {

    /**
     * The post ID goes under the key that loadData and updateCount read back.
     */
    public static CommentsFragment newInstance(int postId) {
        final Bundle args = new Bundle();
        args.putInt("zalnovel.extras.activity.ID", postId);
        final CommentsFragment fragment = new CommentsFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected void loadData(int position, @Nullable CharSequence query) {
        CommentManager.sendReply(getContext(),
                getArguments().getInt("zalnovel.extras.activity.ID"),
                position, query, this);
    }

    @Override
    public void onResponse(@NonNull PagedResponse<CommentEvent> response,
                           int nextPage, @Nullable CharSequence query) {
        loadItems(response, CommentEvent.class, nextPage, query, null);
    }

    @Override
    public void onDone() {
        finishLoading();
    }

    /**
     * Runs only when a first page fills a new adapter, so the broadcast carries the response's
     * total rather than the number of rows loaded so far.
     */
    @Override
    protected void updateCount(int count) {
        super.updateCount(count);

        PostInteractionBroadcaster.sendCommentCount(getContext(), getArguments().getInt("zalnovel.extras.activity.ID"), count);
    }

    @NonNull
    @Override
    protected CharSequence getEmptyMessage() {
        // With a totalCount of 0 the plain no-comments text is shown. With 3, the plural resource
        // is formatted with 3, which both picks the quantity form and fills the placeholder.
        return totalCount == 0
                ? getText(R.string.no_comments)
                : getResources().getQuantityString(
                        R.plurals.comment_activity_title_plural, totalCount, totalCount);
    }

    @Override
    protected void showUpdateButton() {
        super.showUpdateButton();

        emptyImage.setImageResource(R.drawable.comment_no_content);
        emptyText.setText(R.string.comment_empty_view_text);
    }
}
