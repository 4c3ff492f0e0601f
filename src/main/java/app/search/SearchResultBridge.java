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
        // An answer to an earlier query is dropped, so only the current query's results show.
        if (query.equals(String.valueOf(owner.query))) owner.showResults(query, searchResults, resultCount);
    }
}
