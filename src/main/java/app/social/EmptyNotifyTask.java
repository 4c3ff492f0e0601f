/*
 * Main-thread task that reports failure through its owner's callback by calling onFailure.
 */
package app.social;

class EmptyNotifyTask implements Runnable {
    final FetchUsersTask owner;

    EmptyNotifyTask(FetchUsersTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.callback.onFailure();
    }
}
