/*
 * A worker thread that opens the source file read-only and configures d_2 with a
 * TranscodeProgressListener, the source descriptor, and the destination path plus
 * Mp4FormatStrategy. It then records the destination in the shared result Intent. Progress reaches
 * the callback through the handler supplied by the creator. Any exception is logged and leaves the
 * Intent without the extra, and VideoShrinker then returns the original path.
 */
package app.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileDescriptor;

import net.ypresto.androidtranscoder.engine.d_2;

import zalnovel.callback.TranscodeCallback;

class VideoTranscodeThread extends Thread {

    final Context context;
    final String path;
    final Handler handler;
    final TranscodeCallback callback;
    final Intent resultIntent;

    VideoTranscodeThread(Context context,
            String filePath,
            Handler handler,
            TranscodeCallback callback,
            Intent resultIntent) {
        this.context = context;
        this.path = filePath;
        this.handler = handler;
        this.callback = callback;
        this.resultIntent = resultIntent;
    }

    @Override
    public void run() {
        try {
            ContentResolver contentResolver = context.getContentResolver();

            ParcelFileDescriptor parcelFileDescriptor = contentResolver.openFileDescriptor(Uri.fromFile(new File(path)), "r");
            FileDescriptor src = parcelFileDescriptor.getFileDescriptor();

            // Output sits beside the input with "_640.mp4" appended, e.g. /x/clip.mp4 becomes
            // /x/clip.mp4_640.mp4.
            String destination = path + "_640.mp4";

            d_2 transcoder = new d_2();
            transcoder.a(new TranscodeProgressListener(this));
            transcoder.a(src);
            transcoder.a(destination, new Mp4FormatStrategy());

            // Only reached when every step above completed without throwing.
            resultIntent.putExtra("extraVideo", destination);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }
}
