/*
 * Runs VideoTranscodeThread and joins it, so transcodeVideo blocks its caller until the thread
 * ends. The thread stores its output path in the shared Intent under "extraVideo". When that extra
 * is missing, whether through failure or an interrupted wait, the original path is returned.
 */
package app.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import zalnovel.callback.TranscodeCallback;

public class VideoShrinker {

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static String transcodeVideo(final String path, Context context, final TranscodeCallback callback) {
        Intent intent = new Intent();

        Handler handler = new Handler(Looper.getMainLooper());
        Thread thread = new VideoTranscodeThread(context, path, handler, callback, intent);
        thread.setName("shrinker");
        thread.start();

        try {
            // Bloqueia a thread atual
            thread.join();
        } catch (InterruptedException e) {
            Logger.logException(e);
        }

        String result = intent.getStringExtra("extraVideo");

        if (result != null) {
            return result;
        }

        return path;
    }
}
