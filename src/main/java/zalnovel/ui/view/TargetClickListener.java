/*
 * On click, passes the holder's attachment to the holder's setTarget, and does nothing while no
 * attachment is set.
 */
package zalnovel.ui.view;

import android.view.View;

/**
 * Attachment widget target click listener class
 */
class TargetClickListener implements View.OnClickListener {

    final ThumbView holder;

    TargetClickListener(ThumbView holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        if (holder.attachment != null) {
            holder.setTarget(holder.attachment);
        }
    }
}
