/*
 * Click listener that opens the poll list screen using the context of the tapped view.
 */
package app.profile;

import android.view.View;

import zalnovel.ui.activity.PollListActivity;

class PollClickListener implements View.OnClickListener {
    final GroupsFragment fragment;

    PollClickListener(GroupsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        PollListActivity.start(view.getContext());
    }
}
