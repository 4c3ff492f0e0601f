/*
 * Runs a search for the query, page and tag on the thread that executes it, then posts the results
 * to the service's main handler. There ServiceResultRunnable passes them, with the original
 * parameters, to the callback.
 */
package app.social;

import zalnovel.model.search.SearchResults;

class FetchRunnable implements Runnable {
    final SearchService service;
    final String query;
    final int page;
    final String tag;
    final SearchService.SearchCallback callback;

    FetchRunnable(SearchService service, String query, int page, String tag, SearchService.SearchCallback callback) {
        this.service = service;
        this.query = query;
        this.page = page;
        this.tag = tag;
        this.callback = callback;
    }

    public void run() {
        SearchResults result = service.searchElastic(query, page, tag);
        service.mainHandler.post(new ServiceResultRunnable(this, result));
    }
}
