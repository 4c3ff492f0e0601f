/*
 * Runnable that reports the owning MarkNotificationsTask's category to that task's callback
 * through onFailed.
 */
package app.social;

class FailureTask implements Runnable {
    final MarkNotificationsTask task;

    FailureTask(MarkNotificationsTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.callback.onFailed(task.category);
    }
}
