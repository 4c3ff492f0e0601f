/*
 * Worker step of checkUserMembership: on MembershipChecker's executor it calls isMember with
 * resource "members" and the user's remote id, then posts a MemberCheckNotifier so the callback
 * runs on the main thread.
 */
package app.social;

import android.content.Context;

import zalnovel.model.User;

class MemberCheckTask implements Runnable {
    final User user;
    final MembershipChecker.UserCheckCallback callback;
    final Context context;
    final MembershipChecker owner;

    MemberCheckTask(MembershipChecker checker, Context context, User user, MembershipChecker.UserCheckCallback callback) {
        this.owner = checker;
        this.context = context;
        this.user = user;
        this.callback = callback;
    }

    @Override
    public void run() {
        boolean isMember = owner.isMember(this.context, "members", this.user.getRemoteId());
        this.owner.handler.post(new MemberCheckNotifier(this, isMember));
    }
}
