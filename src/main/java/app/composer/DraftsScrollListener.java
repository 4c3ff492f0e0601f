/*
 * Asks the drafts fragment for more rows when EndlessScrollListener signals the end of the list,
 * passing the adapter's total count as the page value to loadDrafts.
 */
package app.composer;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.feed.DraftsAdapter;

import zalnovel.ui.view.EndlessScrollListener;

/**
 * This class listens to scroll events.
 *
 */
class DraftsScrollListener extends EndlessScrollListener {
    final DraftsFragment fragment;

    DraftsScrollListener(DraftsFragment f, LinearLayoutManager layoutManager) {
        super(layoutManager);
        fragment = f;
    }

    @Override
    public void onLoadMore(int i, int i1) {
        fragment.loadDrafts(((DraftsAdapter) fragment.draftsList.getAdapter()).getTotalCount());
    }
}
