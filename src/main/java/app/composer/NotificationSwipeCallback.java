/*
 * Callback given to the k instance attached in NotificationListFragment.onLoaded: b with a target
 * always returns false, b with an int does nothing, and a moves only a NotificationViewHolder's
 * contentView horizontally by dX.
 */
package app.composer;

import android.graphics.Canvas;

import androidx.recyclerview.widget.RecyclerView;

import app.feed.NotificationAdapter;

import b.g.a.k;

class NotificationSwipeCallback extends k.a_2 {

    final NotificationListFragment fragment;

    NotificationSwipeCallback(NotificationListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean b(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void b(RecyclerView.ViewHolder viewHolder, int i) {
    }

    @Override
    public void a(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (viewHolder instanceof NotificationAdapter.NotificationViewHolder) {
            ((NotificationAdapter.NotificationViewHolder) viewHolder).contentView.setTranslationX(dX);
        }
    }

    @Override
    public int c(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Returns 0 for any other holder type and for rows whose contentView tag is true;
        // otherwise the result is whatever d(0, 8) gives.
        if (!(viewHolder instanceof NotificationAdapter.NotificationViewHolder))
            return 0;
        if (((Boolean) ((NotificationAdapter.NotificationViewHolder) viewHolder).contentView.getTag()))
            return 0;
        return d(0, 8);
    }
}
