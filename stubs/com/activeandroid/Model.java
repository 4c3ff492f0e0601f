/*
 * Stand-in for ActiveAndroid's Model (the library is not served): a row of the model's table,
 * saved, deleted and loaded through its @Column fields. Part of the small ORM in
 * stubs/com/activeandroid, written from the app's callers.
 */
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import com.activeandroid.content.ContentProvider;
import com.activeandroid.query.Select;

import org.json.JSONArray;
import org.json.JSONException;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class Model {
    private Long mId = null;

    public final Long getId() {
        return mId;
    }

    public static <T extends Model> T load(Class<T> type, long id) {
        TableInfo info = Cache.getTableInfo(type);
        return new Select().from(type).where(info.getIdName() + "=?", id).executeSingle();
    }

    /** Inserts the model when it has no id yet, else updates its row. */
    public final void save() {
        TableInfo info = Cache.getTableInfo(getClass());
        ContentValues values = new ContentValues();
        try {
            for (Field field : info.getFields()) {
                putValue(values, TableInfo.columnName(field), field.get(this));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        // A failed insert (-1) leaves the id null here, so the next save tries an insert again.
        // This save also returns nothing, unlike ActiveAndroid's, which stores the insert result
        // as the id and returns that id.
        if (mId == null) {
            long id = Cache.openDatabase().insert(info.getTableName(), null, values);
            mId = id == -1 ? null : id;
        } else {
            Cache.openDatabase().update(info.getTableName(), values, info.getIdName() + "=?",
                    new String[]{mId.toString()});
        }
        Cache.addEntity(this);
        notifyChange();
    }

    public final void delete() {
        TableInfo info = Cache.getTableInfo(getClass());
        // For an unsaved model this binds the text null and deletes no row, whereas
        // ActiveAndroid's delete calls toString on the missing id and throws.
        Cache.openDatabase().delete(info.getTableName(), info.getIdName() + "=?",
                new String[]{String.valueOf(mId)});
        Cache.removeEntity(this);
        notifyChange();
    }

    /** Sets the fields whose columns the cursor holds, from its current row. */
    @SuppressWarnings("unchecked")
    public final void loadFromCursor(Cursor cursor) {
        TableInfo info = Cache.getTableInfo(getClass());
        int idIndex = cursor.getColumnIndex(info.getIdName());
        if (idIndex >= 0) {
            mId = cursor.getLong(idIndex);
        }
        try {
            for (Field field : info.getFields()) {
                int index = cursor.getColumnIndex(TableInfo.columnName(field));
                if (index < 0) {
                    continue;
                }
                Class<?> type = field.getType();
                if (cursor.isNull(index)) {
                    if (!type.isPrimitive()) {
                        field.set(this, null);
                    }
                } else if (type == int.class || type == Integer.class) {
                    field.set(this, cursor.getInt(index));
                } else if (type == long.class || type == Long.class) {
                    field.set(this, cursor.getLong(index));
                } else if (type == boolean.class || type == Boolean.class) {
                    field.set(this, cursor.getInt(index) != 0);
                } else if (type == float.class || type == Float.class) {
                    field.set(this, cursor.getFloat(index));
                } else if (type == double.class || type == Double.class) {
                    field.set(this, cursor.getDouble(index));
                } else if (type == Date.class) {
                    field.set(this, new Date(cursor.getLong(index)));
                } else if (Model.class.isAssignableFrom(type)) {
                    field.set(this, load((Class<? extends Model>) type, cursor.getLong(index)));
                } else if (type.isEnum()) {
                    field.set(this, Enum.valueOf((Class<? extends Enum>) type, cursor.getString(index)));
                } else if (List.class.isAssignableFrom(type)) {
                    JSONArray array = new JSONArray(cursor.getString(index));
                    List<Object> list = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        list.add(array.get(i));
                    }
                    field.set(this, list);
                } else {
                    field.set(this, cursor.getString(index));
                }
            }
        } catch (IllegalAccessException | JSONException e) {
            throw new IllegalStateException(e);
        }
        Cache.addEntity(this);
    }

    private static void putValue(ContentValues values, String column, Object value) {
        if (value == null) {
            values.putNull(column);
        } else if (value instanceof Boolean) {
            values.put(column, (Boolean) value ? 1 : 0);
        } else if (value instanceof Integer || value instanceof Long) {
            values.put(column, ((Number) value).longValue());
        } else if (value instanceof Float || value instanceof Double) {
            values.put(column, ((Number) value).doubleValue());
        } else if (value instanceof Date) {
            values.put(column, ((Date) value).getTime());
        } else if (value instanceof Model) {
            Long id = ((Model) value).getId();
            if (id == null) {
                values.putNull(column);
            } else {
                values.put(column, id);
            }
        } else if (value instanceof Enum) {
            values.put(column, ((Enum<?>) value).name());
        } else if (value instanceof List) {
            values.put(column, new JSONArray((List<?>) value).toString());
        } else {
            values.put(column, value.toString());
        }
    }

    private void notifyChange() {
        Cache.getContext().getContentResolver().notifyChange(ContentProvider.createUri(getClass(), mId), null);
    }
}
