/*
 * Asks for more interactions only once over five items are loaded, using the loaded item count as
 * the offset and appending instead of refreshing.
 */
package app.post.interaction;

import androidx.recyclerview.widget.LinearLayoutManager;

import zalnovel.ui.view.EndlessScrollListener;

class InteractionScrollListener extends EndlessScrollListener {
    final PostInteractionFragment fragment;

    InteractionScrollListener(PostInteractionFragment fragment, LinearLayoutManager layoutManager) {
        super(layoutManager);
        this.fragment = fragment;
    }

    @Override
    public void onLoadMore(int currentPage, int totalItemsCount) {
        if (totalItemsCount > 5) {
            fragment.loadPage(totalItemsCount, false);
        }
    }
}
