/*
 * Runs when the user confirms a draft deletion. It marks the draft and saves it, drops its row
 * from the fragment's adapter, and queues it for removal. It then refreshes the empty state, shows
 * a confirmation and logs the removal. It works through package-visible fields of the fragment and
 * creates the removal queue on first use.
 */
package app.composer;

import android.content.DialogInterface;

import app.social.PendingQueue;
import app.feed.DraftsAdapter;
import app.util.AndroidUtils;

import zalnovel.barbosasm.R;
import zalnovel.model.Draft;

/**
 * Handles the draft remove action on a dialog
 */
class DraftDeleteListener implements DialogInterface.OnClickListener {
    final DraftsFragment fragment;
    final Draft draft;
    final int position;

    DraftDeleteListener(DraftsFragment f, Draft d, int p) {
        fragment = f;
        draft = d;
        position = p;
    }

    @Override
    public void onClick(DialogInterface dialog, int i) {
        draft.setActivityId(-1L);
        draft.save();
        //update draft list
        ((DraftsAdapter) fragment.draftsList.getAdapter()).removeDraft(position);

        // The queue is stored on the fragment, so later removals reuse the same instance.
        if (fragment.draftRemover == null) {
            fragment.draftRemover = new PendingQueue(fragment.getContext());
        }

        //queue the removal
        fragment.draftRemover.enqueue(draft);

        //update list visibility
        fragment.updateEmptyView();
        //msg
        AndroidUtils.showSnackbar(fragment.getView(), R.string.draft_removed_ok);
        //tracking
        fragment.logRemovedDraft(draft);
    }
}
