package app.social;

import java.util.List;

import zalnovel.model.SearchTerm;

/**
 * Filters a term list by target and delivers the first match.
 */
class NameFilterCallback implements ItemLoader.ListCallback {

    final String key;

    final ItemLoader.ItemCallback callback;

    NameFilterCallback(String key, ItemLoader.ItemCallback callback) {
        this.key = key;
        this.callback = callback;
    }

    @Override
    public void onSuccess(List<SearchTerm> items) {
        // Only the first term whose target matches the key ignoring case is delivered; if none
        // match, the item callback is never called.
        for (SearchTerm item : items) {
            if (item.getTarget().equalsIgnoreCase(key)) {
                callback.onItem(item);
                break;
            }
        }
    }

    /**
     * A failed load reaches the item callback through no path, so callers cannot tell an error
     * from a missing term.
     */
    @Override
    public void onError(int statusCode) {
        // Errors are ignored.
    }
}
