/*
 * Builds the mapping of an entity class to a table by reflection and caches it per class. The
 * private constructor reads the Table, Column, Id and Unique annotations and the fields the class
 * itself declares. Each kept field becomes a ColumnInfo, in field order, and one of them may take
 * the id slot. get returns the cached mapping for a class, or builds and stores a new one.
 */
package com.landaRen.support.db.table;

import android.text.TextUtils;

import com.landaRen.support.db.DbUtils;
import com.landaRen.support.db.annotation.Column;
import com.landaRen.support.db.annotation.Id;
import com.landaRen.support.db.annotation.Unique;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/** How an entity class maps to a table: its name and its columns (fields). */
public class Table {
    /**
     * Cache keyed by entity class, shared by every caller of get.
     */
    private static final ConcurrentHashMap<Class<?>, Table> tables = new ConcurrentHashMap<>();

    public final String tableName;
    public final List<ColumnInfo> columns = new ArrayList<>();
    /**
     * Null when no field is annotated Id or named id or _id.
     */
    public ColumnInfo id;

    public static class ColumnInfo {
        public final Field field;
        public final String name;
        public final boolean unique;

        ColumnInfo(Field field, String name, boolean unique) {
            this.field = field;
            this.name = name;
            this.unique = unique;
        }
    }

    private Table(Class<?> clazz) {
        com.landaRen.support.db.annotation.Table t = clazz.getAnnotation(com.landaRen.support.db.annotation.Table.class);
        // For example, an unannotated com.example.User gets the table name com_example_User.
        tableName = t != null && !TextUtils.isEmpty(t.name()) ? t.name() : clazz.getName().replace('.', '_');
        // Only fields declared on the class itself are read, so inherited fields get no column.
        for (Field field : clazz.getDeclaredFields()) {
            // Static, final and transient fields, and field types that DbUtils.isSupported
            // rejects, get no column.
            if (Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers())
                    || Modifier.isTransient(field.getModifiers()) || !DbUtils.isSupported(field.getType())) {
                continue;
            }
            // Lets the mapping read and write private fields.
            field.setAccessible(true);
            Column c = field.getAnnotation(Column.class);
            String name = c != null && !TextUtils.isEmpty(c.column()) ? c.column() : field.getName();
            ColumnInfo info = new ColumnInfo(field, name, field.isAnnotationPresent(Unique.class));
            // An Id annotation always takes the id slot, even over an earlier choice, while the
            // names id and _id take it only while it is empty; the id column also stays in
            // columns.
            if (field.isAnnotationPresent(Id.class) || (id == null && ("id".equals(name) || "_id".equals(name)))) {
                id = info;
            }
            columns.add(info);
        }
    }

    /**
     * Builds the mapping on the first call for a class and returns the cached one afterwards; db
     * is not read.
     */
    public static Table get(DbUtils db, Class<?> clazz) {
        Table table = tables.get(clazz);
        if (table == null) {
            table = new Table(clazz);
            tables.put(clazz, table);
        }
        return table;
    }
}
