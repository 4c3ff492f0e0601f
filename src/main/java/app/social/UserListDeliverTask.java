/*
 * Runnable that passes a GroupListLoadTask's loaded groups to that task's callback through
 * onLoaded, on the thread of the handler that runs it.
 */
package app.social;

import java.util.List;

class UserListDeliverTask implements Runnable {
    final GroupListLoadTask owner;
    final List list;

    UserListDeliverTask(GroupListLoadTask owner, List list) {
        this.owner = owner;
        this.list = list;
    }

    @Override
    public void run() {
        owner.callback.onLoaded(list);
    }
}
