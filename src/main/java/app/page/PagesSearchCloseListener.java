/*
 * Reloads the pages list when the search view closes, returning false so default close handling
 * still runs.
 */
package app.page;

import androidx.appcompat.widget.SearchView;

class PagesSearchCloseListener implements SearchView.OnCloseListener {
    final PagesListFragment fragment;

    PagesSearchCloseListener(PagesListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onClose() {
        this.fragment.onRefresh();
        return false;
    }
}
