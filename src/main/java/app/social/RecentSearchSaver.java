/*
 * Stores one search term as a new RecentSearch row on a worker thread and, when a callback was
 * given, posts the saved row to the main looper.
 */
package app.social;

import android.os.Handler;
import android.os.Looper;

import zalnovel.model.search.RecentSearch;

class RecentSearchSaver implements Runnable {
    final String text;
    final RecentSearchManager.RecentSearchCallback callback;

    RecentSearchSaver(String text, RecentSearchManager.RecentSearchCallback callback) {
        this.text = text;
        this.callback = callback;
    }

    @Override
    public void run() {
        RecentSearch recentSearch = new RecentSearch();
        recentSearch.setTerm(text);
        recentSearch.save();
        // A null callback skips the main-thread post entirely.
        if (callback != null) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new RecentSearchDeliverRunnable(this, recentSearch));
        }
    }
}
