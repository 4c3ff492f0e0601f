/*
 * Accept action of the invite screen. It ignores taps while refreshing, then starts the refresh,
 * disables the request button and asks the repository to activate the signed-in member.
 */
package app.group;

import android.view.View;

import app.social.GroupRepository;

import zalnovel.core.SessionManager;

class RequestJoinClickListener implements View.OnClickListener {

    final GroupInviteFragment owner;

    RequestJoinClickListener(GroupInviteFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (owner.refreshLayout.isRefreshing()) {
            return;
        }

        owner.refreshLayout.setRefreshing(true);
        owner.requestButton.setEnabled(false);
        GroupRepository.activateMemberAsync(v.getContext(), owner.group, SessionManager.getCurrentUser(owner.getContext()), new GroupRepository.BooleanCallback() {
            @Override
            public void onResult(boolean success) {

                // The success flag is not read. Any answer, unless the activity is gone or
                // finishing, triggers a reload through onRefresh, which acts only under
                // GroupPostActivity.
                if (owner.getActivity() == null || owner.getActivity().isFinishing()) {
                    return;
                }

                owner.onRefresh();
            }
        });
    }
}
