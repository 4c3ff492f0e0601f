/*
 * Chooses the output video format. 16:9 input whose shorter side exceeds 480 maps to 854x480 AVC
 * (480x854 for portrait) at the configured bitrate, smaller 16:9 input gets null, and any other
 * shape throws OutputFormatUnavailableException.
 */
package app.util;

import android.annotation.TargetApi;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;

import net.ypresto.androidtranscoder.format.OutputFormatUnavailableException;
import net.ypresto.androidtranscoder.format.a_2;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
class Mp4FormatStrategy implements a_2 {
    /**
     * Output: 480p (854x480)
     */
    private final int bitrate;

    public Mp4FormatStrategy() {
        // The default bitrate is 1024 * 1000 = 1,024,000.
        this(1024 * 1000);
    }

    public Mp4FormatStrategy(int bitrate) {
        this.bitrate = bitrate;
    }

    @Override
    public MediaFormat a(MediaFormat inputVideoFormat) {
        return null;
    }

    @Override
    public MediaFormat b(MediaFormat inputVideoFormat) {
        int width = inputVideoFormat.getInteger(MediaFormat.KEY_WIDTH);
        int height = inputVideoFormat.getInteger(MediaFormat.KEY_HEIGHT);
        int longer, shorter, outWidth, outHeight;

        if (width >= height) {
            longer = width;
            shorter = height;
            outWidth = 854;
            outHeight = 480;
        } else {
            longer = height;
            shorter = width;
            outWidth = 480;
            outHeight = 854;
        }

        // A cross-multiplied 16:9 test: 1920x1080 gives 17280 on both sides and passes, while
        // 1440x1080 gives 12960 against 17280 and throws.
        if ((longer * 9) != (shorter * 16)) {
            throw new OutputFormatUnavailableException("This video is not 16:9, and is not able to transcode. (" + width + "x" + height + ")");
        }
        // A shorter side of 480 or less returns null, e.g. 640x360; 1280x720 continues on to the
        // 854x480 format.
        if (shorter <= 480) {
            return null;
        }

        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, outWidth, outHeight);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 23);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 3);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);

        return format;
    }
}
