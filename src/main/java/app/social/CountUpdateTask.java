package app.social;

/**
 * Delivers the loaded count to the owner's callback.
 */
class CountUpdateTask implements Runnable {

    final int count;

    final CountFetchTask owner;

    CountUpdateTask(CountFetchTask owner, int count) {
        this.owner = owner;
        this.count = count;
    }

    /**
     * Runs on the host handler's thread, as posted by CountFetchTask.
     */
    @Override
    public void run() {
        owner.callback.onCountChanged(count);
    }
}
