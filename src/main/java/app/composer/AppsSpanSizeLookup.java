/*
 * Sets how many of the fragment's four grid columns an item spans, reading the view type from the
 * host's current adapter. Type 0 spans all 4, any other type spans 1, and every item spans 1 while
 * no adapter is set.
 */
package app.composer;

import androidx.recyclerview.widget.GridLayoutManager;

class AppsSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    final AppsListFragment host;

    AppsSpanSizeLookup(AppsListFragment host) {
        this.host = host;
    }

    @Override
    public int getSpanSize(int position) {
        int i = 1;
        if (this.host.appList.getAdapter() == null) {
            return 1;
        }
        // view type 0 takes the whole row of the 4-column grid
        if (this.host.appList.getAdapter().getItemViewType(position) == 0) {
            i = 4;
        }
        return i;
    }
}
