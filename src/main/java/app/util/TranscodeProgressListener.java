/*
 * Receives progress fractions in a and posts each one as a ProgressRunnable to the thread's
 * handler, so the callback runs on that handler's looper rather than on the caller's thread.
 */
package app.util;

import net.ypresto.androidtranscoder.engine.d_2;

class TranscodeProgressListener implements d_2.a_2 {

    final VideoTranscodeThread thread;

    TranscodeProgressListener(VideoTranscodeThread thread) {
        this.thread = thread;
    }

    @Override
    public void a(final double progress) {
        thread.handler.post(new ProgressRunnable(this, progress));
    }
}
