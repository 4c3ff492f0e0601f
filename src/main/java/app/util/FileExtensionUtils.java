package app.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers: picking a file, turning a content Uri into a local path or copy, and writing bytes
 * to a file.
 */
public class FileExtensionUtils {

    /**
     * Writes the bytes (a camera capture) to the file, replacing its content.
     */
    public static void writeToFile(byte[] data, File file) {
        // FileOutputStream truncates an existing file. Errors are only logged, so the caller can't
        // tell that the write failed.
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data);
        } catch (IOException e) {
            Logger.logException(e);
        }
    }

    /**
     * A path that is not an http(s) URL is a file on the device.
     */
    public static boolean isLocalFile(String path) {
        return !path.startsWith("http://") && !path.startsWith("https://");
    }

    /**
     * The file path behind a Uri: the path of a file Uri, or the data column of a MediaStore
     * content Uri. Null when the provider gives no path.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.MediaColumns.DATA};
        // The query may return a null cursor, and the DATA value itself may be null. Either way
        // the caller gets null.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        } catch (IllegalArgumentException e) {
            // getColumnIndexOrThrow throws IllegalArgumentException when the provider has no DATA
            // column; that case returns null.
            Logger.logException(e);
        }
        return null;
    }

    /**
     * Copies what the Uri points to into a new file in the cache folder and returns its path, or
     * null when it can't be read.
     */
    public static String copyUriToFile(Context context, Uri uri) {
        // The millisecond prefix keeps repeated copies of the same name apart. A Uri with no last
        // segment puts "null" in the file name.
        File file = new File(context.getCacheDir(), System.currentTimeMillis() + "_" + uri.getLastPathSegment());
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            // openInputStream can return null; the NullPointerException that follows is caught and
            // null is returned.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return file.getAbsolutePath();
        } catch (IOException | NullPointerException e) {
            Logger.logException(e);
            return null;
        }
    }

    /**
     * An intent to pick any openable file.
     */
    public static Intent createPickIntent() {
        return createPickIntent("*/*");
    }

    public static Intent createPickIntent(String mimeType) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(mimeType);
        // CATEGORY_OPENABLE limits the results to Uris that can be opened as a stream, which
        // copyUriToFile needs.
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        return intent;
    }
}
