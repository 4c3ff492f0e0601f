/*
 * Submits the timer task's query through the activity's submitQuery, after SearchTimerTask posts
 * it to the UI thread.
 */
package zalnovel.ui.activity;

class SearchRunnable implements Runnable {
    final SearchTimerTask task;

    SearchRunnable(SearchTimerTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.activity.submitQuery(task.query);
    }
}
