package app.social;

import java.util.List;

/**
 * Delivers a loaded list to the host's callback.
 */
class ListDeliverTask implements Runnable {

    final ContactSuggestionLoader host;

    final List items;

    ListDeliverTask(ContactSuggestionLoader host, List items) {
        this.host = host;
        this.items = items;
    }

    /**
     * Raw list; the element type depends on what the host fetched.
     */
    @Override
    public void run() {
        host.callback.onSuccess(items);
    }
}
