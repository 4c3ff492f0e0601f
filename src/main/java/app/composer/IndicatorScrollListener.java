/*
 * Hides the fragment's indicator when the list moves down (positive dy) and shows it on any other
 * scroll, only while the indicator's tag is 1; with tag 0 visibility is left alone.
 */
package app.composer;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

class IndicatorScrollListener extends RecyclerView.OnScrollListener {

    final NotificationListFragment fragment;

    IndicatorScrollListener(NotificationListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // A tag of 1 means new notifications are waiting to be shown
        if (dy > 0) {
            if (fragment.indicator.getTag().equals(1)) {
                fragment.indicator.setVisibility(View.GONE);
            }
        } else {
            if (fragment.indicator.getTag().equals(1)) {
                fragment.indicator.setVisibility(View.VISIBLE);
            }
        }
    }
}
