/*
 * Maps plain objects to SQLite rows by reflection over the column list that Table.get gives for
 * each class. The save, find and delete methods call ensureTable first, which issues CREATE TABLE
 * IF NOT EXISTS once per class per instance. values() turns fields into ContentValues, and read()
 * rebuilds objects. create() shares one instance per database name, and getDatabase() gives the
 * upgrade listener the database under upgrade instead of re-entering the helper.
 */
package com.landaRen.support.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.landaRen.support.db.table.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A small object store on SQLite: each entity class is a table (see Table), made on first use.
 * Values always go to SQLite as parameters.
 */
public class DbUtils {
    public interface DbUpgradeListener {
        void onUpgrade(DbUtils db, int oldVersion, int newVersion);
    }

    /**
     * Keyed by name alone: a later create() with the same name returns the first instance and
     * ignores its version and listener.
     */
    private static final Map<String, DbUtils> instances = new HashMap<>();

    private final SQLiteOpenHelper helper;
    /**
     * Classes whose table this instance has made; touched only inside the synchronized
     * ensureTable.
     */
    private final Set<Class<?>> created = new HashSet<>();
    /** The database being upgraded, while the upgrade listener runs. */
    private SQLiteDatabase upgrading;

    private DbUtils(Context context, String name, int version, final DbUpgradeListener listener) {
        helper = new SQLiteOpenHelper(context.getApplicationContext(), name, null, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // With no listener no migration runs, though the helper still records the new
                // version.
                if (listener == null) {
                    return;
                }
                // Seen by getDatabase() only while the listener runs; the finally block clears it
                // even if the listener throws.
                upgrading = db;
                try {
                    listener.onUpgrade(DbUtils.this, oldVersion, newVersion);
                } finally {
                    upgrading = null;
                }
            }
        };
    }

    public static synchronized DbUtils create(Context context, String name, int version, DbUpgradeListener listener) {
        DbUtils db = instances.get(name);
        if (db == null) {
            db = new DbUtils(context, name, version, listener);
            instances.put(name, db);
        }
        return db;
    }

    public SQLiteDatabase getDatabase() {
        return upgrading != null ? upgrading : helper.getWritableDatabase();
    }

    public static boolean isSupported(Class<?> type) {
        return type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == boolean.class || type == Boolean.class || type == float.class || type == Float.class
                || type == double.class || type == Double.class || type == String.class;
    }

    /**
     * String is TEXT, float and double are REAL, and every other type, booleans included, is
     * INTEGER.
     */
    private static String sqlType(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        }
        return "INTEGER";
    }

    /**
     * Does not call ensureTable, so it reports false for a class not yet used.
     */
    public boolean tableIsExist(Class<?> clazz) {
        try (Cursor c = getDatabase().rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?",
                new String[]{Table.get(this, clazz).tableName})) {
            return c.moveToFirst();
        }
    }

    /**
     * Synchronized so that the statement for one class is built and recorded once. With IF NOT
     * EXISTS an existing table keeps its columns, so a field added later gets no column.
     */
    private synchronized void ensureTable(Class<?> clazz) {
        if (created.contains(clazz)) {
            return;
        }
        Table table = Table.get(this, clazz);
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(table.tableName).append("\" (");
        for (int i = 0; i < table.columns.size(); i++) {
            Table.ColumnInfo col = table.columns.get(i);
            if (i > 0) {
                sql.append(", ");
            }
            sql.append('"').append(col.name).append("\" ").append(sqlType(col.field.getType()));
            // Only the id gets a key: an integer-typed id becomes INTEGER PRIMARY KEY
            // AUTOINCREMENT and a String id TEXT PRIMARY KEY; UNIQUE applies only to other
            // columns.
            if (col == table.id) {
                sql.append(sqlType(col.field.getType()).equals("INTEGER") ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
            } else if (col.unique) {
                sql.append(" UNIQUE");
            }
        }
        getDatabase().execSQL(sql.append(')').toString());
        created.add(clazz);
    }

    private ContentValues values(Table table, Object entity, boolean withAutoId) throws IllegalAccessException {
        ContentValues cv = new ContentValues();
        for (Table.ColumnInfo col : table.columns) {
            Object v = col.field.get(entity);
            // When withAutoId is false, a numeric id of 0 is left out of the insert so
            // AUTOINCREMENT gives it a fresh value; a nonzero id is written as it is.
            if (col == table.id && !withAutoId && v instanceof Number && ((Number) v).longValue() == 0) {
                continue;
            }
            if (v == null) {
                cv.putNull(col.name);
            } else if (v instanceof Boolean) {
                cv.put(col.name, (Boolean) v ? 1 : 0);
            } else if (v instanceof Number) {
                // Floats widen to double and other numbers to long: int 7 is stored as 7L.
                if (v instanceof Float || v instanceof Double) {
                    cv.put(col.name, ((Number) v).doubleValue());
                } else {
                    cv.put(col.name, ((Number) v).longValue());
                }
            } else {
                cv.put(col.name, v.toString());
            }
        }
        return cv;
    }

    /** Inserts the entity, or replaces the row with the same id (or unique value). */
    public void saveOrUpdate(Object entity) {
        ensureTable(entity.getClass());
        Table table = Table.get(this, entity.getClass());
        try {
            // CONFLICT_REPLACE drops any row clashing on the primary key or a UNIQUE column before
            // inserting, which is how an update happens; a result of -1 means the insert failed.
            long rowId = getDatabase().insertWithOnConflict("\"" + table.tableName + "\"", null,
                    values(table, entity, false), SQLiteDatabase.CONFLICT_REPLACE);
            // After a good insert, a zero id, or a null Long or Integer id, gets the new rowid: id
            // 0 saved as the first row becomes 1. long and Long fields take the rowid as it is;
            // any other field gets it cast to int.
            if (table.id != null && rowId > 0) {
                Object idValue = table.id.field.get(entity);
                Class<?> t = table.id.field.getType();
                if (idValue instanceof Number ? ((Number) idValue).longValue() == 0
                        : idValue == null && (t == Long.class || t == Integer.class)) {
                    table.id.field.set(entity, t == long.class || t == Long.class ? (Object) rowId : (Object) (int) rowId);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public void save(Object entity) {
        saveOrUpdate(entity);
    }

    public <T> List<T> findAll(Class<T> clazz) {
        return findAll(clazz, null, null);
    }

    /** The rows whose column equals value (all rows when column is null). */
    public <T> List<T> findAll(Class<T> clazz, String column, Object value) {
        ensureTable(clazz);
        Table table = Table.get(this, clazz);
        // The column name is quoted into the SQL and the value is bound as text: column "age" with
        // 30 gives "age" = ? and "30". A null value binds the text "null", not SQL NULL.
        String where = column == null ? null : "\"" + column + "\" = ?";
        String[] args = column == null ? null : new String[]{String.valueOf(value)};
        List<T> result = new ArrayList<>();
        try (Cursor c = getDatabase().query("\"" + table.tableName + "\"", null, where, args, null, null, null)) {
            while (c.moveToNext()) {
                result.add(read(table, clazz, c));
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return result;
    }

    /**
     * Loads every match, then returns the first in cursor order, or null when there is none.
     */
    public <T> T findFirst(Class<T> clazz, String column, Object value) {
        List<T> all = findAll(clazz, column, value);
        return all.isEmpty() ? null : all.get(0);
    }

    private <T> T read(Table table, Class<T> clazz, Cursor c) throws ReflectiveOperationException {
        // Needs a no-argument constructor, private allowed; without one, findAll throws
        // IllegalStateException.
        java.lang.reflect.Constructor<T> ctor = clazz.getDeclaredConstructor();
        ctor.setAccessible(true);
        T entity = ctor.newInstance();
        for (Table.ColumnInfo col : table.columns) {
            int i = c.getColumnIndex(col.name);
            // A missing or NULL column leaves the field as the constructor set it.
            if (i < 0 || c.isNull(i)) {
                continue;
            }
            Field f = col.field;
            Class<?> t = f.getType();
            if (t == String.class) {
                f.set(entity, c.getString(i));
            } else if (t == int.class || t == Integer.class) {
                f.set(entity, c.getInt(i));
            } else if (t == long.class || t == Long.class) {
                f.set(entity, c.getLong(i));
            } else if (t == boolean.class || t == Boolean.class) {
                f.set(entity, c.getInt(i) != 0);
            } else if (t == float.class || t == Float.class) {
                f.set(entity, c.getFloat(i));
            } else {
                f.set(entity, c.getDouble(i));
            }
        }
        return entity;
    }

    /** Deletes the entity's row, found by its id. */
    public void delete(Object entity) {
        Table table = Table.get(this, entity.getClass());
        // Without an id column nothing is deleted.
        if (table.id == null) {
            return;
        }
        try {
            // Matches on the id's current value as text: id 5 deletes rows whose id column equals
            // "5".
            delete(entity.getClass(), table.id.name, table.id.field.get(entity));
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public void delete(Class<?> clazz, String column, Object value) {
        ensureTable(clazz);
        getDatabase().delete("\"" + Table.get(this, clazz).tableName + "\"", "\"" + column + "\" = ?",
                new String[]{String.valueOf(value)});
    }

    public void deleteAll(Class<?> clazz) {
        ensureTable(clazz);
        getDatabase().delete("\"" + Table.get(this, clazz).tableName + "\"", null, null);
    }

    /**
     * Runs the SQL as given with no bound arguments; the caller closes the returned cursor.
     */
    public Cursor execQuery(String sql) {
        return getDatabase().rawQuery(sql, null);
    }

    public void execNonQuery(String sql) {
        getDatabase().execSQL(sql);
    }
}
