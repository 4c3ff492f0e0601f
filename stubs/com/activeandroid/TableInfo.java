/*
 * Stand-in for ActiveAndroid's TableInfo (the library is not served): what a model class's
 * annotations say of its table, and the SQL that creates it. Part of the small ORM in
 * stubs/com/activeandroid, written from the app's callers.
 */
package com.activeandroid;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class TableInfo {
    private final Class<? extends Model> type;
    private final String tableName;
    private final String idName;
    private final List<Field> fields = new ArrayList<>();

    TableInfo(Class<? extends Model> type) {
        this.type = type;
        Table table = type.getAnnotation(Table.class);
        tableName = table != null ? table.name() : type.getSimpleName();
        idName = table != null ? table.id() : "Id";
        // The walk stops before Model, so the id field is not among the fields, unlike
        // ActiveAndroid's TableInfo, whose fields include it.
        for (Class<?> c = type; c != Model.class && c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(Column.class)) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
    }

    public Class<? extends Model> getType() {
        return type;
    }

    public String getTableName() {
        return tableName;
    }

    public String getIdName() {
        return idName;
    }

    List<Field> getFields() {
        return fields;
    }

    static String columnName(Field field) {
        return field.getAnnotation(Column.class).name();
    }

    /** The SQL statements that create the table and its indexes, if they don't exist. */
    List<String> createStatements() {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName)
                .append(" (").append(idName).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        Map<String, List<String>> groups = new LinkedHashMap<>();
        Map<String, Column.ConflictAction> groupActions = new LinkedHashMap<>();
        List<String> statements = new ArrayList<>();
        for (Field field : fields) {
            Column column = field.getAnnotation(Column.class);
            sql.append(", ").append(column.name()).append(' ').append(sqlType(field.getType()));
            if (column.notNull()) {
                sql.append(" NOT NULL");
            }
            if (column.unique()) {
                sql.append(" UNIQUE ON CONFLICT ").append(column.onUniqueConflict().name());
            }
            if (Model.class.isAssignableFrom(field.getType())) {
                // Asking for the referenced class's table creates that table now if it is missing,
                // whereas ActiveAndroid creates every model's table when the database is first
                // made.
                sql.append(" REFERENCES ").append(Cache.getTableName(field.getType().asSubclass(Model.class)))
                        .append('(').append(Cache.getTableInfo(field.getType().asSubclass(Model.class)).getIdName())
                        .append(") ON DELETE ").append(column.onDelete().name().replace('_', ' '))
                        .append(" ON UPDATE ").append(column.onUpdate().name().replace('_', ' '));
            }
            for (int i = 0; i < column.uniqueGroups().length; i++) {
                String group = column.uniqueGroups()[i];
                groups.computeIfAbsent(group, g -> new ArrayList<>()).add(column.name());
                if (i < column.onUniqueConflicts().length) {
                    groupActions.put(group, column.onUniqueConflicts()[i]);
                }
            }
            if (column.index()) {
                statements.add("CREATE INDEX IF NOT EXISTS index_" + tableName + "_" + column.name()
                        + " ON " + tableName + "(" + column.name() + ")");
            }
        }
        for (Map.Entry<String, List<String>> group : groups.entrySet()) {
            Column.ConflictAction action = groupActions.getOrDefault(group.getKey(), Column.ConflictAction.FAIL);
            sql.append(", UNIQUE (").append(String.join(", ", group.getValue()))
                    .append(") ON CONFLICT ").append(action.name());
        }
        statements.add(0, sql.append(')').toString());
        return statements;
    }

    private static String sqlType(Class<?> type) {
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == boolean.class || type == Boolean.class || type == Date.class
                || Model.class.isAssignableFrom(type)) {
            return "INTEGER";
        }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        }
        return "TEXT";
    }
}
