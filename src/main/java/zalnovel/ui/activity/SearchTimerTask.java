/*
 * Timer task that carries a search query. When the timer fires on its own thread, it hands the
 * query to the UI thread through SearchRunnable.
 */
package zalnovel.ui.activity;

import java.util.TimerTask;

class SearchTimerTask extends TimerTask {
    final SearchTabActivity activity;
    final String query;

    SearchTimerTask(SearchTabActivity activity, String query) {
        this.activity = activity;
        this.query = query;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new SearchRunnable(this));
    }
}
