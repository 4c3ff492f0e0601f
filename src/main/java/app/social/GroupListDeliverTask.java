/*
 * Runnable that hands an already loaded list to the owning FetchUsersTask's callback through
 * onLoaded, on whatever thread runs it.
 */
package app.social;

import java.util.List;

class GroupListDeliverTask implements Runnable {
    final FetchUsersTask owner;
    final List list;

    GroupListDeliverTask(FetchUsersTask owner, List list) {
        this.owner = owner;
        this.list = list;
    }

    @Override
    public void run() {
        owner.callback.onLoaded(list);
    }
}
