/*
 * Runs a user search on the SearchService's executor and posts the resulting list to the service's
 * main-thread handler, wrapped in a ListDispatchRunnable. searchSafe returns an empty list when
 * the request fails with an IOException.
 */
package app.social;

import java.util.List;

import zalnovel.model.search.GroupSummary;

class SearchQueryRunnable implements Runnable {
    final SearchService service;
    final String query;
    final SearchService.SearchResultCallback callback;

    SearchQueryRunnable(SearchService service, String query, SearchService.SearchResultCallback callback) {
        this.service = service;
        this.query = query;
        this.callback = callback;
    }

    @Override
    public void run() {
        List<GroupSummary> users = service.searchSafe(query);
        service.mainHandler.post(new ListDispatchRunnable(this, users));
    }
}
