/*
 * Hands a saved RecentSearch to the callback held by its RecentSearchSaver. The saver posts this
 * only when that callback is non-null, and posts it to the main looper, so onSaved runs on the
 * main thread.
 */
package app.social;

import zalnovel.model.search.RecentSearch;

class RecentSearchDeliverRunnable implements Runnable {
    final RecentSearchSaver recentSearchSaver;
    final RecentSearch recentSearch;

    RecentSearchDeliverRunnable(RecentSearchSaver recentSearchSaver, RecentSearch recentSearch) {
        this.recentSearchSaver = recentSearchSaver;
        this.recentSearch = recentSearch;
    }

    @Override
    public void run() {
        recentSearchSaver.callback.onSaved(recentSearch);
    }
}
