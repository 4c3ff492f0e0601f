/*
 * Handles the update button by recording an analytics action tagged with the activity's
 * interaction type, then reloading the list from offset 0 as a refresh.
 */
package app.post.interaction;

import android.view.View;

import app.util.AnalyticsTracker;

import zalnovel.ui.activity.PostInteractionActivity;

class UpdateClickListener implements View.OnClickListener {
    final PostInteractionFragment fragment;

    UpdateClickListener(PostInteractionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        AnalyticsTracker.trackActionWithValue(fragment.getContext(),
                "Clique atualizar interações", "tipoInteracao", ((PostInteractionActivity)fragment.getActivity()).getInteractionType());
        fragment.loadPage(0, true);
    }
}
