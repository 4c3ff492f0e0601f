/*
 * Handles the actions on rows of GroupListFragment's picker adapter. Selecting a row opens the
 * group's posts screen. Removing a row checks the user's membership, and SuggestionSelectCallback
 * uses the result.
 */
package app.composer;

import androidx.annotation.NonNull;

import app.feed.GroupPickerAdapter;

import zalnovel.model.GroupDefault;
import zalnovel.ui.activity.GroupPostActivity;

class GroupItemListener implements GroupPickerAdapter.GroupActionListener {
    final GroupListFragment fragment;

    GroupItemListener(GroupListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSelect(@NonNull GroupDefault group) {
        GroupPostActivity.start(fragment.getContext(), group);
    }

    @Override
    public void onRemove(@NonNull GroupDefault group) {
        // The row is not removed here; SuggestionSelectCallback drops it only if the check reports
        // the user as a member.
        fragment.suggestionsLoader.checkGroupMembership(fragment.getContext(), group, new SuggestionSelectCallback(this));
    }
}
