/*
 * Runs on the UI thread after a failed resolve, clearing resolving before reporting false to the
 * listener.
 */
package zalnovel.ui.view.link;

class ResolveFailedRunnable implements Runnable {
    final LinkResolveTask task;

    ResolveFailedRunnable(LinkResolveTask task) {
        this.task = task;
    }

    public void run() {
        task.summary.resolving = false;
        task.listener.onResolveResult(false);
    }
}
