/*
 * Stand-in for ActiveAndroid's Cache (the library is not served): the open database, the table
 * of each model class (created on first use) and a small cache of loaded models. Part of the
 * small ORM in stubs/com/activeandroid, written from the app's callers.
 */
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.LruCache;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class Cache {
    private static Context context;
    private static SQLiteOpenHelper helper;
    private static LruCache<String, Model> entities;
    private static final ThreadLocal<Set<Class<? extends Model>>> creating = ThreadLocal.withInitial(HashSet::new);
    private static final Map<Class<? extends Model>, TableInfo> created = new ConcurrentHashMap<>();

    private Cache() {
    }

    static synchronized void initialize(Configuration configuration) {
        if (helper != null) {
            return;
        }
        context = configuration.getContext();
        entities = new LruCache<>(configuration.getCacheSize());
        // Name and version are fixed and upgrades run nothing, unlike ActiveAndroid, which takes
        // both from its configuration and runs migration scripts.
        helper = new SQLiteOpenHelper(context, "Application.db", null, 1) {
            @Override
            public void onConfigure(SQLiteDatabase db) {
                db.setForeignKeyConstraintsEnabled(true);
            }

            // No tables are made here, unlike ActiveAndroid, which creates every model's table in
            // onCreate.
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    static synchronized void dispose() {
        if (helper != null) {
            helper.close();
        }
        helper = null;
        context = null;
        entities = null;
        created.clear();
    }

    public static synchronized SQLiteDatabase openDatabase() {
        return helper.getWritableDatabase();
    }

    public static Context getContext() {
        return context;
    }

    /** The table of a model class; the first call creates it in the database, if it isn't there. */
    public static TableInfo getTableInfo(Class<? extends Model> type) {
        TableInfo info = created.get(type);
        return info != null ? info : createTable(type);
    }

    // Unlocked (its statements are IF NOT EXISTS): a lock held while waiting for the database would deadlock
    // with a thread whose open transaction needs a table. A table counts as created once its statements ran,
    // so another thread never reads one still being made; one that refers to itself only takes its info.
    private static TableInfo createTable(Class<? extends Model> type) {
        TableInfo info = new TableInfo(type);
        if (creating.get().add(type)) {
            try {
                for (String sql : info.createStatements()) {
                    openDatabase().execSQL(sql);
                }
            } finally {
                creating.get().remove(type);
            }
            created.put(type, info);
        }
        return info;
    }

    public static String getTableName(Class<? extends Model> type) {
        return getTableInfo(type).getTableName();
    }

    public static synchronized Model getEntity(Class<? extends Model> type, long id) {
        return entities == null ? null : entities.get(getTableName(type) + "@" + id);
    }

    static synchronized void addEntity(Model entity) {
        if (entities != null && entity.getId() != null) {
            entities.put(getTableName(entity.getClass()) + "@" + entity.getId(), entity);
        }
    }

    static synchronized void removeEntity(Model entity) {
        if (entities != null && entity.getId() != null) {
            entities.remove(getTableName(entity.getClass()) + "@" + entity.getId());
        }
    }
}
