/*
 * Passes the list loaded by a RecentSearchLoader to that loader's callback; the loader posts this
 * to the main looper, so onLoaded runs there.
 */
package app.social;

import java.util.List;

class RecentSearchesDeliverRunnable implements Runnable {
    final RecentSearchLoader recentSearchLoader;
    final List list;

    RecentSearchesDeliverRunnable(RecentSearchLoader fetchRunnable, List list) {
        this.recentSearchLoader = fetchRunnable;
        this.list = list;
    }

    @Override
    public void run() {
        recentSearchLoader.callback.onLoaded(list);
    }
}
