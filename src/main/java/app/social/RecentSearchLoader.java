/*
 * Reads all stored recent searches on a worker thread and posts them to the main looper, where
 * RecentSearchesDeliverRunnable passes them to the callback.
 */
package app.social;

import android.os.Handler;
import android.os.Looper;

import com.activeandroid.Cache;
import com.activeandroid.query.Select;

import java.util.List;

import zalnovel.model.search.RecentSearch;

class RecentSearchLoader implements Runnable {
    final RecentSearchManager.RecentSearchesCallback callback;

    RecentSearchLoader(RecentSearchManager.RecentSearchesCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        List<RecentSearch> recentSearches = new Select()
                .from(RecentSearch.class)
                .orderBy(Cache.getTableInfo(RecentSearch.class).getIdName() + " DESC")
                .execute();
        // The callback is reached only through this main-looper post, never on the worker thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new RecentSearchesDeliverRunnable(this, recentSearches));
    }
}
