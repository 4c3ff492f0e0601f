/*
 * Pages NotificationListFragment's list through its loader as EndlessScrollListener reports
 * further pages.
 */
package app.composer;

import androidx.recyclerview.widget.LinearLayoutManager;

import zalnovel.ui.view.EndlessScrollListener;

class PickerScrollListener extends EndlessScrollListener {
    final NotificationListFragment picker;

    PickerScrollListener(NotificationListFragment picker, LinearLayoutManager manager) {
        super(manager);
        this.picker = picker;
    }

    @Override
    public void onLoadMore(int totalItemsCount, int page) {
        picker.refreshLayout.setRefreshing(true);
        // Shows the spinner first, then passes the page, the fragment's types and the fragment
        // itself as callback to markIdsReadForCount.
        picker.loader.markIdsReadForCount(picker.getContext(), page, picker.types, picker);
    }
}
