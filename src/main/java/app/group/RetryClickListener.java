/*
 * Request-button action that fetches the member status again through refreshStatus, and ignores
 * taps while a refresh is running.
 */
package app.group;

import android.view.View;

class RetryClickListener implements View.OnClickListener {

    final GroupInviteFragment owner;

    RetryClickListener(GroupInviteFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {

        if (owner.refreshLayout.isRefreshing()) {
            return;
        }

        owner.refreshStatus();
    }
}
