/*
 * Defers passing a search text and position to the activity's notifyFragment, using the values
 * captured when it was created.
 */
package zalnovel.ui.activity;

class SearchTextRunnable implements Runnable {
    final SearchTabActivity activity;
    final CharSequence text;
    final int position;

    SearchTextRunnable(SearchTabActivity activity, CharSequence text, int position) {
        this.activity = activity;
        this.text = text;
        this.position = position;
    }

    @Override
    public void run() {
        activity.notifyFragment(text, position);
    }
}
