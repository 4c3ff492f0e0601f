/*
 * Runs a debounced search on its timer thread. It reloads from offset 0 only if the activity is
 * still alive and either the search view is open or the search was scheduled with no delay.
 */
package app.post.interaction;

import java.util.TimerTask;

import zalnovel.ui.activity.PostInteractionActivity;

class SearchTask extends TimerTask {
    final PostInteractionFragment fragment;
    final long delay;

    SearchTask(PostInteractionFragment fragment, long delay) {
        this.fragment = fragment;
        this.delay = delay;
    }

    @Override
    public void run() {
        if (fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
            if (((PostInteractionActivity)fragment.getActivity()).isSearchOpen() || delay == 0) {
                fragment.loadPage(0, true);
            }
        }
    }
}
