/*
 * Stand-in for ActiveAndroid's ContentProvider (the library is not served): the models' tables
 * through a content resolver, at content://<package>/<table>[/<id>]. Part of the small ORM in
 * stubs/com/activeandroid, written from the app's callers.
 */
package com.activeandroid.content;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.activeandroid.Cache;
import com.activeandroid.Model;

public class ContentProvider extends android.content.ContentProvider {

    public static Uri createUri(Class<? extends Model> type, Long id) {
        Uri uri = new Uri.Builder().scheme("content").authority(Cache.getContext().getPackageName())
                .appendPath(Cache.getTableName(type)).build();
        return id == null ? uri : ContentUris.withAppendedId(uri, id);
    }

    /**
     * This only reports success. ActiveAndroid's provider initializes the library here, so with
     * this one the app must already have initialized the cache.
     */
    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // This always gives a directory type, even for a URI ending in an id, unlike
        // ActiveAndroid, which gives an item type there.
        return "vnd.android.cursor.dir/vnd." + getContext().getPackageName() + "." + table(uri);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = Cache.openDatabase().query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = Cache.openDatabase().insert(table(uri), null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = Cache.openDatabase().update(table(uri), values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = Cache.openDatabase().delete(table(uri), selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    private static String table(Uri uri) {
        return uri.getPathSegments().get(0);
    }
}
