package app.search;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.social.SearchService;
import zalnovel.model.search.SearchResults;

/**
 * Forwards search callbacks to the owning fragment; the result type is ignored.
 */
class SearchResultBridge implements SearchService.SearchCallback {
    final SearchBaseFragment owner;

    SearchResultBridge(SearchBaseFragment searchBaseFragment) {
        this.owner = searchBaseFragment;
    }

    @Override
    public void onSearchResult(@NonNull String query, int resultCount, @Nullable String type, @Nullable SearchResults searchResults) {
        owner.showResults(query, searchResults, resultCount);
    }
}
