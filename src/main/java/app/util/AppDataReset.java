package app.util;

import android.content.Context;
import android.webkit.WebStorage;

import java.io.File;

import zalnovel.barbosasm.R;

/**
 * Resets the data the app keeps outside its tables: web storage and the cache folder (downloaded
 * previews, compressed uploads, camera captures). Run on logout and from its menu entry.
 */
public class AppDataReset {

    public static void reset(Context context) {
        WebStorage.getInstance().deleteAllData();
        // The cache folder itself is kept; only its contents are deleted.
        File[] files = context.getCacheDir().listFiles();
        // listFiles returns null when the folder is missing or can't be read.
        if (files != null) {
            for (File file : files) {
                delete(file);
            }
        }
    }

    /**
     * Children go first because File.delete fails on a non-empty directory. Failed deletes are
     * ignored.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    public static String getResetLabel(Context context) {
        return context.getString(R.string.reset_data);
    }
}
