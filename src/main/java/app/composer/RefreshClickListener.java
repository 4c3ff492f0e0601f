/*
 * On a tap, it scrolls the list to the top, shows the refresh spinner, and then calls the
 * fragment's onRefresh directly.
 */
package app.composer;

import android.view.View;

class RefreshClickListener implements View.OnClickListener {

    final PostListFragment owner;

    RefreshClickListener(PostListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.scrollToTop();
        owner.refreshLayout.setRefreshing(true);
        owner.onRefresh();
    }
}
