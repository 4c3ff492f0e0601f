/*
 * Stand-in for ActiveAndroid's From (the library is not served): the clauses of a query or a
 * deletion, run with their arguments bound. Conditions given by several where or and calls all
 * hold. Part of the small ORM in stubs/com/activeandroid.
 */
package com.activeandroid.query;

import android.database.Cursor;

import com.activeandroid.Cache;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class From {
    private final Class<? extends Model> type;
    private final String start;
    private final boolean delete;
    private final StringBuilder where = new StringBuilder();
    private final List<String> arguments = new ArrayList<>();
    private String orderBy;
    private String limit;

    From(Class<? extends Model> type, String start, boolean delete) {
        this.type = type;
        this.start = start;
        this.delete = delete;
    }

    public From where(String clause) {
        if (where.length() > 0) {
            where.append(" AND ");
        }
        where.append(clause);
        return this;
    }

    public From where(String clause, Object... args) {
        where(clause);
        for (Object arg : args) {
            arguments.add(toArgument(arg));
        }
        return this;
    }

    public From and(String clause, Object... args) {
        return where(clause, args);
    }

    public From orderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    public From limit(int limit) {
        this.limit = String.valueOf(limit);
        return this;
    }

    /** The rows found as models; a deletion deletes them and gives null. */
    @SuppressWarnings("unchecked")
    public <T extends Model> List<T> execute() {
        TableInfo info = Cache.getTableInfo(type);
        StringBuilder sql = new StringBuilder(start).append(info.getTableName());
        if (where.length() > 0) {
            sql.append(" WHERE ").append(where);
        }
        String[] args = arguments.toArray(new String[0]);
        if (delete) {
            // A deletion sends no change notification here, unlike ActiveAndroid's, which notifies
            // the table's URI after running it.
            Cache.openDatabase().execSQL(sql.toString(), args);
            return null;
        }
        if (orderBy != null) {
            sql.append(" ORDER BY ").append(orderBy);
        }
        if (limit != null) {
            sql.append(" LIMIT ").append(limit);
        }
        List<T> result = new ArrayList<>();
        try (Cursor cursor = Cache.openDatabase().rawQuery(sql.toString(), args)) {
            int idIndex = cursor.getColumnIndex(info.getIdName());
            while (cursor.moveToNext()) {
                T entity = idIndex < 0 ? null : (T) Cache.getEntity(type, cursor.getLong(idIndex));
                if (entity == null) {
                    Constructor<? extends Model> constructor = type.getDeclaredConstructor();
                    constructor.setAccessible(true);
                    entity = (T) constructor.newInstance();
                }
                entity.loadFromCursor(cursor);
                result.add(entity);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return result;
    }

    public <T extends Model> T executeSingle() {
        // A deletion ignores the limit, so on a Delete this removes every matching row, whereas
        // ActiveAndroid's executeSingle deletes only the first match.
        limit(1);
        List<T> result = execute();
        return result == null || result.isEmpty() ? null : result.get(0);
    }

    private static String toArgument(Object arg) {
        if (arg instanceof Boolean) {
            return (Boolean) arg ? "1" : "0";
        }
        if (arg instanceof Model) {
            return String.valueOf(((Model) arg).getId());
        }
        if (arg instanceof Date) {
            return String.valueOf(((Date) arg).getTime());
        }
        return String.valueOf(arg);
    }
}
