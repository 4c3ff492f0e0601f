/*
 * Loads the next page of a post's history when EndlessScrollListener signals. For example, with i1
 * = 20 and an adapter position of 25, 19 < 25, so loading starts at offset 20.
 */
package app.composer;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.feed.PostHistoryAdapter;

import zalnovel.ui.view.EndlessScrollListener;

/**
 * This class listens to scroll events.
 *
 */
class PostHistoryScrollListener extends EndlessScrollListener {
    final PostHistoryFragment fragment;

    PostHistoryScrollListener(PostHistoryFragment f, LinearLayoutManager layoutManager) {
        super(layoutManager);
        fragment = f;
    }

    @Override
    public void onLoadMore(int i, int i1) {
        if (i1 - 1< ((PostHistoryAdapter) fragment.historyList.getAdapter()).getPosition()) {
            fragment.loadPosts(i1);
        }
    }
}
