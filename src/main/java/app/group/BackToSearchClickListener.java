/*
 * Click handler that, unless the invite screen is refreshing, opens the search tab with the
 * fragment's initial search argument and finishes the current activity.
 */
package app.group;

import android.view.View;

import zalnovel.ui.activity.SearchTabActivity;

class BackToSearchClickListener implements View.OnClickListener {

    final GroupInviteFragment owner;

    BackToSearchClickListener(GroupInviteFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // Taps are ignored while a request is still running.
        if (owner.refreshLayout.isRefreshing()) {
            return;
        }

        SearchTabActivity.start(v.getContext(), owner.getArguments().getString("zalnovel.extras.search.INITAL_SEARCH"));
        owner.getActivity().finish();
    }
}
