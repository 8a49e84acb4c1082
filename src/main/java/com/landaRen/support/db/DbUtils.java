/*
 * Keeps plain objects in SQLite tables through reflection. create hands out one instance per open
 * database file. Each query, count, insert, update and delete first calls table(), which creates
 * the class's table once per instance. fields() gives the columns in the same order for writing
 * and for reading. values() turns an object into ContentValues, and query() builds new objects
 * from rows, with set() narrowing longs and skipping nulls. Selector's where clause reaches SQLite
 * with its values as bound "?" arguments.
 */
package com.landaRen.support.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.landaRen.support.db.annotation.Table;
import com.landaRen.support.db.sqlite.Selector;
import com.landaRen.support.db.sqlite.WhereBuilder;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Objects kept in SQLite: one table a class (its @Table name), one column a field of the class
 * and its bases (the field's name in snake case: loginAccount is login_account), the int field
 * "id" the row's key. Fields are String, int, long or boolean. A table is made at its first use.
 */
public class DbUtils {
    private static final String ID = "id";
    private static final Map<String, DbUtils> OPEN = new HashMap<>();
    private final SQLiteDatabase db;
    /**
     * Classes whose CREATE TABLE has already run on this store. A table that already exists is
     * left as it is, so a field added later gets no column.
     */
    private final Set<Class<?>> made = new HashSet<>();

    private DbUtils(SQLiteDatabase db) {
        this.db = db;
    }

    /** The store of the app's database dbName, one for each database while it is open. */
    public static synchronized DbUtils create(Context context, String dbName) {
        String path = context.getDatabasePath(dbName).getPath();
        DbUtils open = OPEN.get(path);
        // A store whose database has been closed is replaced by a newly opened one.
        if (open == null || !open.db.isOpen()) {
            open = new DbUtils(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
            OPEN.put(path, open);
        }
        return open;
    }

    /** The first object that selector finds, or null. */
    public Object findFirst(Selector selector) {
        List<Object> found = query(selector, 1);
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * A limit of -1 means no LIMIT. The cast is unchecked, so a wrong T fails only where an
     * element is used.
     */
    @SuppressWarnings("unchecked")
    public <T> List<T> findAll(Selector selector) {
        return (List<T>) query(selector, -1);
    }

    public long count(Selector selector) {
        String table = table(selector.getType());
        WhereBuilder where = selector.getWhere();
        String sql = "SELECT COUNT(*) FROM \"" + table + "\"" + (where.getSql() == null ? "" : " WHERE " + where.getSql());
        try (Cursor cursor = db.rawQuery(sql, where.getArgs())) {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        }
    }

    /** Adds entity as a new row and sets its id to the row's. */
    public void saveBindingId(Object entity) {
        ContentValues values = values(entity);
        // The id is dropped so that SQLite's AUTOINCREMENT picks the key. The returned row id is
        // then written back into the entity, and set() narrows it for an int field.
        values.remove(ID);
        long id = db.insertOrThrow(table(entity.getClass()), null, values);
        set(field(entity.getClass(), ID), entity, id);
    }

    /** Writes entity into the row of its id. */
    public void update(Object entity) {
        ContentValues values = values(entity);
        db.update(table(entity.getClass()), values, "\"" + ID + "\" = ?", new String[]{values.getAsString(ID)});
    }

    /** Writes entity into the row of its id, or adds it where there is none. */
    public void saveOrUpdate(Object entity) {
        Object id = get(field(entity.getClass(), ID), entity);
        // An int id of 0 means the object was never saved, so it goes straight to insert;
        // otherwise a count by id decides. An id with no row is inserted through saveBindingId,
        // which drops it, so SQLite gives the entity a new id.
        if (!Integer.valueOf(0).equals(id) && count(Selector.from(entity.getClass()).where(ID, "=", id)) > 0) {
            update(entity);
        } else {
            saveBindingId(entity);
        }
    }

    public void deleteById(Class<?> type, Object id) {
        db.delete(table(type), "\"" + ID + "\" = ?", new String[]{String.valueOf(id)});
    }

    public void delete(Class<?> type, WhereBuilder where) {
        // With an empty WhereBuilder getSql is null, which SQLiteDatabase.delete takes as no
        // condition, so every row of the table is removed.
        db.delete(table(type), where.getSql(), where.getArgs());
    }

    public void execNonQuery(String sql) {
        db.execSQL(sql);
    }

    private List<Object> query(Selector selector, int limit) {
        Class<?> type = selector.getType();
        WhereBuilder where = selector.getWhere();
        List<Object> found = new ArrayList<>();
        try (Cursor cursor = db.query(table(type), null, where.getSql(), where.getArgs(), null, null,
                selector.getOrderBy(), limit < 0 ? null : String.valueOf(limit))) {
            while (cursor.moveToNext()) {
                // Each row needs a public no-argument constructor; reflective failures are wrapped
                // in IllegalStateException below.
                Object entity = type.getConstructor().newInstance();
                for (Field field : fields(type)) {
                    int column = cursor.getColumnIndexOrThrow(column(field));
                    // A NULL cell gives null, which set() skips for primitive fields. String
                    // fields read text, boolean fields read 0 as false and anything else as true,
                    // and every other field reads a long.
                    Class<?> t = field.getType();
                    set(field, entity, cursor.isNull(column) ? null : t == String.class ? cursor.getString(column)
                            : t == boolean.class ? (Object) (cursor.getInt(column) != 0) : cursor.getLong(column));
                }
                found.add(entity);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return found;
    }

    /** The table of type, made where it is missing. */
    private String table(Class<?> type) {
        Table table = type.getAnnotation(Table.class);
        String name = table == null ? type.getSimpleName() : table.name();
        if (made.add(type)) {
            // The id column is declared first as the key, so the loop leaves out the id field;
            // String fields become TEXT and every other field INTEGER.
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"" + name + "\" (\"" + ID + "\" INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : fields(type)) {
                if (!field.getName().equals(ID)) {
                    sql.append(", \"").append(column(field)).append("\" ").append(field.getType() == String.class ? "TEXT" : "INTEGER");
                }
            }
            db.execSQL(sql.append(')').toString());
        }
        return name;
    }

    /**
     * Every listed field goes in, id included: null as NULL, booleans as 1 or 0, any Number
     * widened to long, and anything else as its toString text.
     */
    private static ContentValues values(Object entity) {
        ContentValues values = new ContentValues();
        for (Field field : fields(entity.getClass())) {
            Object value = get(field, entity);
            if (value == null) {
                values.putNull(column(field));
            } else if (value instanceof Boolean) {
                values.put(column(field), (Boolean) value ? 1 : 0);
            } else if (value instanceof Number) {
                values.put(column(field), ((Number) value).longValue());
            } else {
                values.put(column(field), value.toString());
            }
        }
        return values;
    }

    private static List<Field> fields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        // Walks from the class up through its bases, so subclass fields come first. Static and
        // transient fields get no column, and setAccessible lets private fields be read and
        // written.
        for (Class<?> c = type; c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isTransient(field.getModifiers())) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static Field field(Class<?> type, String name) {
        for (Field field : fields(type)) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        throw new IllegalArgumentException(type + " has no field " + name);
    }

    private static String column(Field field) {
        // Each capital letter gains a leading underscore and then everything is lowercased: userID
        // becomes user_i_d.
        return field.getName().replaceAll("([A-Z])", "_$1").toLowerCase();
    }

    private static Object get(Field field, Object entity) {
        try {
            return field.get(entity);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sets a field from a column's value: a long for an int field is narrowed. */
    private static void set(Field field, Object entity, Object value) {
        try {
            // Example: a row id of 4294967297 put into an int field becomes 1, because intValue
            // keeps the low 32 bits.
            if (value instanceof Long && field.getType() == int.class) {
                field.setInt(entity, ((Long) value).intValue());
            } else if (value != null || !field.getType().isPrimitive()) {
                field.set(entity, value);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
