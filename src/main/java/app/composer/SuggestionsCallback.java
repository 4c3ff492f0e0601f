/*
 * Delivers suggested groups from MembershipChecker to GroupListFragment's adapter, together with
 * the fragment's GroupItemListener for their row actions.
 */
package app.composer;

import androidx.annotation.NonNull;

import app.feed.GroupPickerAdapter;
import app.social.MembershipChecker;

import java.util.List;

import zalnovel.model.GroupDefault;

class SuggestionsCallback implements MembershipChecker.GroupListCallback {
    final GroupListFragment fragment;

    SuggestionsCallback(GroupListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLoaded(@NonNull List<GroupDefault> suggestions) {
        // Suggestions are dropped if the fragment is detached or the list still shows a non-picker
        // adapter, such as the loading placeholder.
        if (fragment.getActivity() == null || fragment.getActivity().isFinishing()
                || fragment.recyclerView.getAdapter() == null
                || !(fragment.recyclerView.getAdapter() instanceof GroupPickerAdapter)) {
            return;
        }
        ((GroupPickerAdapter) fragment.recyclerView.getAdapter()).setSuggestions(suggestions, fragment.itemListener);
    }

    @Override
    public void onFailure() {
    }
}
