/*
 * Worker step of checkGroupMembership: on MembershipChecker's executor it calls isMember with
 * resource "groups" and the group's id, then posts a GroupCheckNotifier so the callback fires on
 * the main thread. A false result stands for both a refused request and any failure.
 */
package app.social;

import android.content.Context;

import zalnovel.model.GroupDefault;

class GroupCheckTask implements Runnable {
    final MembershipChecker.GroupCheckCallback callback;
    final Context context;
    final GroupDefault group;
    final MembershipChecker owner;

    GroupCheckTask(MembershipChecker checker, Context context, GroupDefault gd, MembershipChecker.GroupCheckCallback callback) {
        this.owner = checker;
        this.context = context;
        this.group = gd;
        this.callback = callback;
    }

    @Override
    public void run() {
        boolean isMember = owner.isMember(this.context, "groups", this.group.getGroupId());
        this.owner.handler.post(new GroupCheckNotifier(this, isMember));
    }
}
