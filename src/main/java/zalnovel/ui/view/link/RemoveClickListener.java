/*
 * Forwards a remove-button click to LinkViewSummary.removeLink, which acts only when a removal
 * listener is set.
 */
package zalnovel.ui.view.link;

import android.view.View;

class RemoveClickListener implements View.OnClickListener {
    final LinkViewSummary summary;

    RemoveClickListener(LinkViewSummary summary) {
        this.summary = summary;
    }

    public void onClick(View v) {
        summary.removeLink();
    }
}
