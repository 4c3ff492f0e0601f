/*
 * Forwards a progress fraction to the owning thread's callback as a percentage out of 100, so 0.42
 * becomes 42; it runs on the looper of the handler it was posted to.
 */
package app.util;

class ProgressRunnable implements Runnable {

    final TranscodeProgressListener listener;
    final double progress;

    ProgressRunnable(TranscodeProgressListener listener, double progress) {
        this.listener = listener;
        this.progress = progress;
    }

    @Override
    public void run() {
        listener.thread.callback.updateProgress(100L, (int) (progress * 100));
    }
}
