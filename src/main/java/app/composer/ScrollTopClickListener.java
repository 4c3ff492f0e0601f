/*
 * Clicking the new-notifications indicator scrolls the list smoothly to the top and reloads
 * through the fragment's onRefresh, which also hides the indicator.
 */
package app.composer;

import android.view.View;

class ScrollTopClickListener implements View.OnClickListener {

    final NotificationListFragment fragment;

    ScrollTopClickListener(NotificationListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.list.smoothScrollToPosition(0);
        fragment.onRefresh();
    }
}
