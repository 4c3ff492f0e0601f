/*
 * Forwards a tap to the holder's tap listener only after a completed load. That means an
 * attachment is set, the loading bar is GONE and the reload button has the tag
 * ThumbnailLoadListener sets on completion, and the clicked view must itself be a ThumbView.
 */
package zalnovel.ui.view;

import android.view.View;

/**
 * Attachment widget item click listener class
 */
class ItemClickListener implements View.OnClickListener {

    final ThumbView holder;

    ItemClickListener(ThumbView holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        if (holder.attachment != null && holder.loadingBar.getVisibility() == View.GONE
                && holder.reloadButton.getTag() != null && holder.tapListener != null) {
            holder.tapListener.onTap((ThumbView) view, holder.attachment);
        }
    }
}
