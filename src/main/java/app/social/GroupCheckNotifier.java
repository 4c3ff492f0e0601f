/*
 * Runnable posted to MembershipChecker's main-thread handler that passes a GroupCheckTask's group
 * and the worker's isMember result to that task's callback.
 */
package app.social;

class GroupCheckNotifier implements Runnable {
    final GroupCheckTask checkTask;
    final boolean isMember;

    GroupCheckNotifier(GroupCheckTask task, boolean member) {
        this.checkTask = task;
        this.isMember = member;
    }

    @Override
    public void run() {
        this.checkTask.callback.onChecked(this.checkTask.group, this.isMember);
    }
}
