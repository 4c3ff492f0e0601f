// Stand-in for the unserved video transcoder library: the output formats a caller asks for (a = audio, b = video;
// null keeps a track as it is).
package net.ypresto.androidtranscoder.format;

import android.media.MediaFormat;

public interface a_2 {
    MediaFormat a(MediaFormat inputFormat);

    MediaFormat b(MediaFormat inputFormat);
}
