/*
 * Lists the viewers of one post, on top of PostInteractionFragment's paging, search and empty
 * states. ViewTracker.fetchSearchResults supplies the pages. onResults feeds loadItems, onError
 * only ends the loading state, and the total count is reported through ViewTracker.reportViewed.
 */
package app.post.interaction;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import zalnovel.api.dto.PagedResponse;
import zalnovel.api.dto.ViewEvent;
import app.social.ViewTracker;

import zalnovel.barbosasm.R;

public class ViewsFragment extends PostInteractionFragment implements ViewTracker.SearchCallback {

    public static ViewsFragment newInstance(int postId) {
        final Bundle args = new Bundle();
        // This screen stores the ID under its own key, and loadData and updateCount must read that
        // same key.
        args.putInt("zalnovel.extras.view.ACTIVITY_REMOTE_ID", postId);
        final ViewsFragment fragment = new ViewsFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected void loadData(int position, @Nullable CharSequence query) {
        ViewTracker.fetchSearchResults(getContext(),
                getArguments().getInt("zalnovel.extras.view.ACTIVITY_REMOTE_ID"),
                position, query, this);
    }

    @Override
    public void onResults(@NonNull PagedResponse<ViewEvent> response,
                          int nextPage, @Nullable CharSequence query) {
        loadItems(response, ViewEvent.class, nextPage, query,null);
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
        ViewTracker.reportViewed(getContext(),
                getArguments().getInt("zalnovel.extras.view.ACTIVITY_REMOTE_ID"), count);
    }

    @NonNull
    @Override
    protected CharSequence getEmptyMessage() {
        // For example, a totalCount of 2 formats the view plural with 2, while 0 uses the plain
        // no-views text.
        return totalCount == 0
                ? getText(R.string.no_views)
                : getResources().getQuantityString(R.plurals.view_activity_title, totalCount, totalCount);
    }

    @Override
    protected void showUpdateButton() {
        super.showUpdateButton();

        emptyImage.setImageResource(R.drawable.view_no_content);
        emptyText.setText(R.string.view_empty_view_text);
    }
}
