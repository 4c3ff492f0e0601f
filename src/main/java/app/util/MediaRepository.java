package app.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/**
 * The device gallery's most recent images and videos, newest first, for the bottom picker.
 */
public class MediaRepository {
    private static final int MAX_ITEMS = 100;

    public static class MediaItem {
        /** A file:// URI of the media file. */
        public String uri;
        public String mimeType;
    }

    public static List<MediaItem> getMediaItems(Context context) {
        List<MediaItem> items = new ArrayList<>();
        String[] projection = {MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.MIME_TYPE};
        // The two placeholders are bound to the image and video media types in args.
        String selection = MediaStore.Files.FileColumns.MEDIA_TYPE + " IN (?, ?)";
        String[] args = {String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE),
                String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)};
        // The SQL sort puts the newest first, so the cap keeps the 100 most recent items.
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Files.getContentUri("external"),
                projection, selection, args, MediaStore.Files.FileColumns.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext() && items.size() < MAX_ITEMS) {
                MediaItem item = new MediaItem();
                item.uri = "file://" + cursor.getString(0);
                item.mimeType = cursor.getString(1);
                items.add(item);
            }
        } catch (SecurityException e) {
            // Without the storage permission the gallery part stays empty.
            Logger.logException(e);
        }
        return items;
    }
}
