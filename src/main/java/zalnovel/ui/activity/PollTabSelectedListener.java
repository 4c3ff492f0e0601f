/*
 * Records an analytics event with the tab's text each time a poll list tab is selected. Unselect
 * and reselect are ignored.
 */
package zalnovel.ui.activity;

import com.google.android.material.tabs.TabLayout;

import app.util.AnalyticsTracker;

class PollTabSelectedListener implements TabLayout.OnTabSelectedListener {
    final PollListActivity activity;

    PollTabSelectedListener(PollListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // The tab must have text here, since toString is called on getText().
        AnalyticsTracker.trackActionWithValue(activity, "[Enquete] Clique em aba", "Aba clicada", tab.getText().toString());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {}

    @Override
    public void onTabReselected(TabLayout.Tab tab) {}
}
