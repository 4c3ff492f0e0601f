package app.composer;

import androidx.recyclerview.widget.LinearLayoutManager;

import zalnovel.ui.view.EndlessScrollListener;

/**
 * This class listens to scroll events.
 *
 */
class PostListScrollListener extends EndlessScrollListener {
    final PostListFragment fragment;

    PostListScrollListener(PostListFragment f, LinearLayoutManager layoutManager) {
        super(layoutManager);
        fragment = f;
    }

    @Override
    public void onLoadMore(int i, int i1) {
        // only from 5 items on and while no snackbar is shown
        if (i1 >= 5 && (fragment.snackbar == null || !fragment.snackbar.isShown())) {
            fragment.loadFeed(i1);
        }
    }
}
