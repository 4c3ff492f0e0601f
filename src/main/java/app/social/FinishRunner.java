/*
 * Runnable that calls the onComplete listener of the MarkViewedTask it holds.
 */
package app.social;

class FinishRunner implements Runnable {
    final MarkViewedTask target;

    FinishRunner(MarkViewedTask task) {
        this.target = task;
    }

    @Override
    public void run() {
        this.target.listener.onComplete();
    }
}
