/*
 * Handles a tap on an announcement: it logs an analytics action, then opens the group post screen
 * for a result from the adapter's fragment, using the name and the integer id stored in the view's
 * tags.
 */
package app.feed;

import android.view.View;

import app.util.AnalyticsTracker;

import zalnovel.barbosasm.R;
import zalnovel.ui.activity.GroupPostActivity;

class AnnouncementClickListener implements View.OnClickListener {
    final PostAdapter adapter;

    AnnouncementClickListener(PostAdapter postAdapter) {
        adapter = postAdapter;
    }

    @Override
    public void onClick(View view) {
        AnalyticsTracker.trackAction(view.getContext(), "Clicou em um comunicado não visto");
        GroupPostActivity.startForResult(adapter.fragment, (String) view.getTag(R.id.annoucment_key_name), ((Integer) view.getTag(R.id.annoucment_key_id)).intValue());
    }
}
