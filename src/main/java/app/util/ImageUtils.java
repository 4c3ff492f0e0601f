package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Image helpers: showing a URL in an ImageView, decoding a down-sampled bitmap and shrinking an
 * image file before upload.
 */
public class ImageUtils {
    private static final int UPLOAD_MAX_SIZE = 1920;

    public static void loadImage(String url, ImageView imageView) {
        ImageLoader.getInstance().displayImage(url, imageView);
    }

    /**
     * Decodes the file with the largest power-of-two sample size that keeps it at least
     * width x height.
     */
    public static Bitmap decodeSampledBitmap(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Example: 4000x4000 against 1920x1920 gives sample 2 (2000x2000), since 4000/4 = 1000
        // falls below 1920. An unreadable file leaves outWidth at -1, so sample stays 1 and the
        // decode returns null.
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Writes a JPEG copy of the image, down-sampled to about UPLOAD_MAX_SIZE pixels a side, to the
     * cache folder and returns its path.
     */
    public static String compressImage(String path, Context context) throws IOException {
        // Both sides must stay at least 1920, so a 4000x3000 photo is not down-sampled at all:
        // 3000/2 = 1500 is too small.
        Bitmap bitmap = decodeSampledBitmap(path, UPLOAD_MAX_SIZE, UPLOAD_MAX_SIZE);
        if (bitmap == null) throw new IOException("Cannot decode image: " + path);
        File file = new File(context.getCacheDir(), System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        } finally {
            // The bitmap is recycled even when writing fails; it must not be used after this.
            bitmap.recycle();
        }
        return file.getAbsolutePath();
    }
}
