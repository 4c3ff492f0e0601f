/*
 * Lists the users who liked one post, on top of PostInteractionFragment's paging, search and empty
 * states. LikeService performs the paged, optionally filtered search. Results go through
 * loadItems, errors only end the loading state, and the total count is passed to
 * LikeService.refreshCounts.
 */
package app.post.interaction;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import zalnovel.api.dto.LikeEvent;
import zalnovel.api.dto.PagedResponse;
import app.social.LikeService;

import zalnovel.barbosasm.R;

public class LikesFragment extends PostInteractionFragment implements LikeService.SearchCallback {

    public static LikesFragment newInstance(int postId) {
        final Bundle args = new Bundle();
        args.putInt("zalnovel.extras.activity.ID", postId);
        final LikesFragment fragment = new LikesFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected void loadData(int position, @Nullable CharSequence query) {
        // The position is the number of items already loaded, 0 for a fresh load. The query is the
        // current search text, or null when none has been typed.
        LikeService.searchUsers(
                getContext(),
                getArguments().getInt("zalnovel.extras.activity.ID"),
                position, query, this);
    }

    @Override
    public void onError() {
        finishLoading();
    }

    /**
     * Called with the response's total only when a first page fills a new adapter.
     */
    @Override
    protected void updateCount(int count) {
        super.updateCount(count);
        LikeService.refreshCounts(getContext(),
                getArguments().getInt("zalnovel.extras.activity.ID"), count);
    }

    @NonNull
    @Override
    protected CharSequence getEmptyMessage() {
        // For example, a totalCount of 1 formats the like plural with 1, while 0 uses the plain
        // no-likes text.
        return totalCount == 0
                ? getText(R.string.no_likes)
                : getResources().getQuantityString(R.plurals.like_activity_title, totalCount, totalCount);
    }

    @Override
    protected void showUpdateButton() {
        super.showUpdateButton();

        emptyImage.setImageResource(R.drawable.like_no_content);
        emptyText.setText(R.string.like_empty_view_text);
    }

    @Override
    public void onResult(@NonNull PagedResponse<LikeEvent> response,
                         int nextPage, @Nullable CharSequence query) {
        loadItems(response, LikeEvent.class, nextPage, query, null);
    }
}
