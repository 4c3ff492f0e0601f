/*
 * Shows recent searches in the search screen's suggestion list. It creates the adapter on the
 * first load and replaces its items on later loads, then sets the empty-state area from the
 * resulting item count.
 */
package zalnovel.ui.activity;

import android.view.View;

import androidx.annotation.NonNull;

import app.social.RecentSearchManager;
import app.search.RecentSearchAdapter;

import java.util.List;

import zalnovel.barbosasm.R;
import zalnovel.model.search.RecentSearch;

class RecentSearchesListener implements RecentSearchManager.RecentSearchesCallback {
    final SearchTabActivity activity;

    RecentSearchesListener(SearchTabActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoaded(@NonNull List<RecentSearch> recentSearches) {
        // The cast assumes that any existing adapter on the list is a RecentSearchAdapter.
        if (activity.suggestionsList.getAdapter() == null)
            activity.suggestionsList.setAdapter(new RecentSearchAdapter(recentSearches, activity));
        else
            ((RecentSearchAdapter) activity.suggestionsList.getAdapter()).replaceItems(recentSearches);
        // With zero items, both the empty text and the image show. With one to six items, only the
        // text shows and the image is hidden. With seven or more, the container's visibility is
        // left as it was.
        if (activity.suggestionsList.getAdapter().getItemCount() == 0) {
            activity.emptyView.setText(R.string.search_recents_empty);
            activity.emptyImage.setVisibility(View.VISIBLE);
            activity.emptySearchContainer.setVisibility(View.VISIBLE);
        } else if (activity.suggestionsList.getAdapter().getItemCount() <= 6) {
            activity.emptyView.setText(R.string.search_recents_not_empty);
            activity.emptyImage.setVisibility(View.GONE);
            activity.emptySearchContainer.setVisibility(View.VISIBLE);
        }
    }
}
