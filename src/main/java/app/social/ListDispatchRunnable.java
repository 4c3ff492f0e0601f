/*
 * Delivers a result list to the owner's callback along with the owner's query, both read when it
 * runs.
 */
package app.social;

import java.util.List;

class ListDispatchRunnable implements Runnable {
    final SearchQueryRunnable owner;
    final List items;

    ListDispatchRunnable(SearchQueryRunnable owner, List items) {
        this.owner = owner;
        this.items = items;
    }

    public void run() {
        owner.callback.onResults(owner.query, items);
    }
}
