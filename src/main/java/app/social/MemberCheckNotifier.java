/*
 * Runnable posted to MembershipChecker's main-thread handler that passes a MemberCheckTask's user
 * and the worker's isMember result to that task's callback.
 */
package app.social;

class MemberCheckNotifier implements Runnable {
    final boolean isMember;
    final MemberCheckTask checkTask;

    MemberCheckNotifier(MemberCheckTask task, boolean member) {
        this.checkTask = task;
        this.isMember = member;
    }

    @Override
    public void run() {
        this.checkTask.callback.onChecked(this.checkTask.user, this.isMember);
    }
}
