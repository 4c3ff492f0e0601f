/*
 * Starts loading and saving recent searches off the calling thread. Each call creates a new cached
 * thread pool and hands it a RecentSearchLoader or a RecentSearchSaver, and those post their
 * results back to the main looper.
 */
package app.social;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import zalnovel.model.search.RecentSearch;

public class RecentSearchManager {

    public interface RecentSearchesCallback {
        void onLoaded(@NonNull List<RecentSearch> recentSearches);
    }

    public interface RecentSearchCallback {
        void onSaved(@NonNull RecentSearch recentSearch);
    }

    public static void loadRecentSearches(@NonNull RecentSearchesCallback callback) {
        final ExecutorService executorService = Executors.newCachedThreadPool();
        executorService.execute(new RecentSearchLoader(callback));
    }

    public static void saveRecentSearch(@NonNull String text) {
        // With a null callback the saver stores the term but posts nothing to the main thread.
        saveRecentSearchAsync(text, null);
    }

    public static void saveRecentSearchAsync(@NonNull String text, @Nullable RecentSearchCallback callback) {
        final ExecutorService executorService = Executors.newCachedThreadPool();
        executorService.execute(new RecentSearchSaver(text, callback));
    }

}
