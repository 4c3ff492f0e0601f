/*
 * Runs on the UI thread for each load. It picks the loading indicator, then asks the fragment's
 * loadData for the given offset with the current search query.
 */
package app.post.interaction;

import app.feed.LoadingAdapter;

import zalnovel.barbosasm.R;

class UpdateRunnable implements Runnable {

    final PostInteractionFragment fragment;
    final boolean refresh;
    final int position;

    UpdateRunnable(PostInteractionFragment fragment, boolean refresh, int position) {
        this.fragment = fragment;
        this.refresh = refresh;
        this.position = position;
    }

    @Override
    public void run() {
        // A refresh or an empty list swaps in LoadingAdapter and turns the swipe spinner off,
        // which also makes loadItems build a new adapter. Paging keeps the existing rows and shows
        // the swipe spinner instead.
        if (fragment.recyclerView.getAdapter() == null
                || fragment.recyclerView.getAdapter().getItemCount() == 0
                || refresh) {
            if (fragment.getUserVisibleHint()) {
                fragment.setActivityTitle(
                        fragment.getText(R.string.loading_message));
            }
            fragment.refreshLayout.setRefreshing(false);
            fragment.recyclerView.setAdapter(new LoadingAdapter());
            fragment.hideEmptyView();
        } else {
            fragment.refreshLayout.setRefreshing(true);
        }

        fragment.loadData(position, fragment.searchQuery);
    }
}
