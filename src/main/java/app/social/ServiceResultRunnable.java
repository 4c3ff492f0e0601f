/*
 * Hands search results to the callback along with the query, page and tag read from the
 * FetchRunnable that produced them.
 */
package app.social;

import zalnovel.model.search.SearchResults;

class ServiceResultRunnable implements Runnable {
    final FetchRunnable owner;
    final SearchResults result;

    ServiceResultRunnable(FetchRunnable owner, SearchResults result) {
        this.owner = owner;
        this.result = result;
    }

    public void run() {
        owner.callback.onSearchResult(owner.query, owner.page, owner.tag, result);
    }
}
