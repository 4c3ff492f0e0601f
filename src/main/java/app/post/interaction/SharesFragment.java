/*
 * Lists the shares of one post, on top of PostInteractionFragment's paging, search and empty
 * states. Pages are fetched through PostRepository2.sendComment. onCommentPosted feeds loadItems
 * and onCommentFailed only ends the loading state. The total count is passed to
 * PostRepository2.updateFlag.
 */
package app.post.interaction;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import zalnovel.api.dto.PagedResponse;
import zalnovel.api.dto.ShareEvent;
import app.social.PostRepository2;

import zalnovel.barbosasm.R;

public class SharesFragment extends PostInteractionFragment implements PostRepository2.CommentCallback {

    /**
     * The post ID goes under the key that loadData and updateCount read back.
     */
    public static SharesFragment newInstance(int postId) {
        final Bundle args = new Bundle();
        args.putInt("zalnovel.extras.activity.ID", postId);
        final SharesFragment fragment = new SharesFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * The position is the number of items already loaded, 0 for a fresh load. The query is the
     * current search text or null.
     */
    @Override
    protected void loadData(int position, @Nullable CharSequence query) {
        PostRepository2.sendComment(
                getContext(),
                getArguments().getInt("zalnovel.extras.activity.ID"),
                position, query, this);
    }

    @Override
    public void onCommentPosted(@NonNull PagedResponse<ShareEvent> response,
                                int nextPage, @Nullable CharSequence query) {
        loadItems(response, ShareEvent.class, nextPage, query,null);
    }

    @Override
    public void onCommentFailed() {
        finishLoading();
    }

    /**
     * Called with the response's total only when a first page fills a new adapter.
     */
    @Override
    protected void updateCount(int count) {
        super.updateCount(count);
        PostRepository2.updateFlag(getContext(),
                getArguments().getInt("zalnovel.extras.activity.ID"), count);
    }

    @NonNull
    @Override
    protected CharSequence getEmptyMessage() {
        // For example, a totalCount of 4 formats the share plural with 4, while 0 uses the plain
        // no-shares string.
        return totalCount == 0
                ? getResources().getString(R.string.no_shares)
                : getResources().getQuantityString(R.plurals.share_activity_title, totalCount, totalCount);
    }

    @Override
    protected void showUpdateButton() {
        super.showUpdateButton();

        emptyImage.setImageResource(R.drawable.share_no_content);
        emptyText.setText(R.string.share_empty_view_text);
    }
}
