/*
 * Runnable that reports a failed group-list load by calling onFailure on the owning
 * GroupListLoadTask's callback.
 */
package app.social;

class FailureNotifyTask implements Runnable {
    final GroupListLoadTask owner;

    FailureNotifyTask(GroupListLoadTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.callback.onFailure();
    }
}
