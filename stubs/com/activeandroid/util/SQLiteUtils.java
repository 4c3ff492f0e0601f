/*
 * Stand-in for ActiveAndroid's SQLiteUtils (the library is not served): runs a query whose
 * answer is one number. Part of the small ORM in stubs/com/activeandroid.
 */
package com.activeandroid.util;

import android.database.Cursor;

import com.activeandroid.Cache;

public final class SQLiteUtils {
    private SQLiteUtils() {
    }

    /** The first column of the first row, or 0 when there is no row. */
    public static int intQuery(String sql, String[] selectionArgs) {
        try (Cursor cursor = Cache.openDatabase().rawQuery(sql, selectionArgs)) {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }
}
