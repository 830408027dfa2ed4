/*
 * Stand-in for xUtils 3's database manager (org.xutils, not served by the registry): stores the
 * app's @Table entities in SQLite through android.database.sqlite, creating each table on first use
 * and binding every value as a parameter.
 */
package org.xutils.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.DbManager;
import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;
import org.xutils.ex.DbException;

public final class DbManagerImpl implements DbManager {

    private static final Map<String, DbManagerImpl> OPEN = new HashMap<String, DbManagerImpl>();

    private final SQLiteDatabase database;

    private DbManagerImpl(SQLiteDatabase database) {
        this.database = database;
    }

    /** Opens (once per process and name) the database, running the upgrade listener on a version change. */
    public static synchronized DbManager getInstance(Context context, DaoConfig config) throws DbException {
        String path = context.getDatabasePath(config.getDbName()).getPath();
        DbManagerImpl db = OPEN.get(path);
        if (db != null && db.database.isOpen()) {
            return db;
        }
        try {
            context.getDatabasePath(config.getDbName()).getParentFile().mkdirs();
            db = new DbManagerImpl(SQLiteDatabase.openOrCreateDatabase(path, null));
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
        OPEN.put(path, db);
        int oldVersion = db.database.getVersion();
        int newVersion = config.getDbVersion();
        if (oldVersion != newVersion) {
            // A new file has version 0: it has nothing to upgrade.
            if (oldVersion != 0 && config.getDbUpgradeListener() != null) {
                config.getDbUpgradeListener().onUpgrade(db, oldVersion, newVersion);
            }
            db.database.setVersion(newVersion);
        }
        return db;
    }

    // ---- entity mapping ----

    static String tableName(Class<?> type) throws DbException {
        Table table = type.getAnnotation(Table.class);
        if (table == null) {
            throw new DbException(type.getName() + " has no @Table");
        }
        return table.name();
    }

    static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<Field>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getAnnotation(Column.class) != null) {
                    f.setAccessible(true);
                    fields.add(f);
                }
            }
        }
        return fields;
    }

    private static Field idField(Class<?> type) throws DbException {
        for (Field f : columns(type)) {
            if (f.getAnnotation(Column.class).isId()) {
                return f;
            }
        }
        throw new DbException(type.getName() + " has no id column");
    }

    private static boolean isAutoId(Field f) {
        Class<?> t = f.getType();
        return f.getAnnotation(Column.class).autoGen()
                && (t == int.class || t == long.class || t == Integer.class || t == Long.class);
    }

    private static String sqlType(Class<?> t) {
        if (t == int.class || t == long.class || t == short.class || t == boolean.class
                || t == Integer.class || t == Long.class || t == Short.class || t == Boolean.class) {
            return "INTEGER";
        }
        if (t == float.class || t == double.class || t == Float.class || t == Double.class) {
            return "REAL";
        }
        // Any other type, such as java.util.Date, is stored as its toString() text and read back
        // as a String, unlike xUtils, which converts dates to and from stored numbers; in query a
        // field of such a type then fails to be set and the load ends in a DbException.
        return t == byte[].class ? "BLOB" : "TEXT";
    }

    private void createTableIfNotExists(Class<?> type) throws DbException {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(tableName(type)).append("\" (");
        boolean first = true;
        for (Field f : columns(type)) {
            Column c = f.getAnnotation(Column.class);
            sql.append(first ? "" : ", ").append('"').append(c.name()).append("\" ").append(sqlType(f.getType()));
            if (c.isId()) {
                sql.append(isAutoId(f) ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
            }
            first = false;
        }
        execNonQuery(sql.append(')').toString());
    }

    private boolean tableExists(Class<?> type) throws DbException {
        Cursor c = database.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND name=?",
                new String[] {tableName(type)});
        try {
            return c.moveToFirst() && c.getInt(0) > 0;
        } finally {
            c.close();
        }
    }

    private static Object get(Field f, Object entity) throws DbException {
        try {
            return f.get(entity);
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    private static void put(ContentValues values, String name, Object v) {
        if (v == null) {
            values.putNull(name);
        } else if (v instanceof Boolean) {
            values.put(name, (Boolean) v ? 1 : 0);
        } else if (v instanceof Integer || v instanceof Short) {
            values.put(name, ((Number) v).intValue());
        } else if (v instanceof Long) {
            values.put(name, (Long) v);
        } else if (v instanceof Float || v instanceof Double) {
            values.put(name, ((Number) v).doubleValue());
        } else if (v instanceof byte[]) {
            values.put(name, (byte[]) v);
        } else {
            values.put(name, v.toString());
        }
    }

    private ContentValues values(Object entity, boolean withAutoId, String... only) throws DbException {
        ContentValues values = new ContentValues();
        List<String> wanted = only.length == 0 ? null : java.util.Arrays.asList(only);
        for (Field f : columns(entity.getClass())) {
            Column c = f.getAnnotation(Column.class);
            if (wanted != null && !wanted.contains(c.name())) {
                continue;
            }
            if (c.isId() && isAutoId(f) && !withAutoId) {
                continue;
            }
            put(values, c.name(), get(f, entity));
        }
        return values;
    }

    private static Object read(Cursor cursor, int index, Class<?> t) {
        if (cursor.isNull(index)) {
            return t.isPrimitive() ? (t == boolean.class ? Boolean.FALSE : (Object) 0) : null;
        }
        if (t == int.class || t == Integer.class) {
            return cursor.getInt(index);
        }
        if (t == long.class || t == Long.class) {
            return cursor.getLong(index);
        }
        if (t == short.class || t == Short.class) {
            return cursor.getShort(index);
        }
        if (t == boolean.class || t == Boolean.class) {
            return cursor.getInt(index) != 0;
        }
        if (t == float.class || t == Float.class) {
            return cursor.getFloat(index);
        }
        if (t == double.class || t == Double.class) {
            return cursor.getDouble(index);
        }
        if (t == byte[].class) {
            return cursor.getBlob(index);
        }
        return cursor.getString(index);
    }

    private static List<Object> flatten(Object entity) {
        List<Object> list = new ArrayList<Object>();
        if (entity instanceof List) {
            list.addAll((List<?>) entity);
        } else {
            list.add(entity);
        }
        return list;
    }

    private void insert(Object entity, boolean replace) throws DbException {
        createTableIfNotExists(entity.getClass());
        Field id = idField(entity.getClass());
        Object idValue = get(id, entity);
        boolean autoId = isAutoId(id) && (idValue == null || ((Number) idValue).longValue() == 0);
        ContentValues values = values(entity, !autoId);
        try {
            long row = replace
                    ? database.insertWithOnConflict(tableName(entity.getClass()), null, values, SQLiteDatabase.CONFLICT_REPLACE)
                    : database.insertOrThrow(tableName(entity.getClass()), null, values);
            if (autoId) {
                if (id.getType() == int.class || id.getType() == Integer.class) {
                    id.set(entity, (int) row);
                } else {
                    id.set(entity, row);
                }
            }
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    // ---- DbManager ----

    @Override
    public void save(Object entity) throws DbException {
        // Each entity of a list is inserted on its own with no transaction, here and in
        // saveOrUpdate, update and delete, so a failure leaves the entities before it saved;
        // xUtils by default wraps such a call in one transaction and rolls all of it back.
        for (Object e : flatten(entity)) {
            insert(e, false);
        }
    }

    @Override
    public void saveOrUpdate(Object entity) throws DbException {
        for (Object e : flatten(entity)) {
            insert(e, true);
        }
    }

    @Override
    public void update(Object entity, String... columnNames) throws DbException {
        for (Object e : flatten(entity)) {
            if (!tableExists(e.getClass())) {
                continue;
            }
            Field id = idField(e.getClass());
            Object idValue = get(id, e);
            try {
                database.update(tableName(e.getClass()), values(e, false, columnNames),
                        "\"" + id.getAnnotation(Column.class).name() + "\" = ?",
                        new String[] {String.valueOf(idValue)});
            } catch (RuntimeException ex) {
                throw new DbException(ex);
            }
        }
    }

    @Override
    public void delete(Object entity) throws DbException {
        for (Object e : flatten(entity)) {
            if (!tableExists(e.getClass())) {
                continue;
            }
            Field id = idField(e.getClass());
            // A SQLite failure here, and in delete(Class) below, escapes as an unchecked
            // SQLiteException rather than a DbException, unlike xUtils, which reports such
            // failures as DbException.
            database.delete(tableName(e.getClass()), "\"" + id.getAnnotation(Column.class).name() + "\" = ?",
                    new String[] {String.valueOf(get(id, e))});
        }
    }

    @Override
    public void delete(Class<?> entityType) throws DbException {
        if (tableExists(entityType)) {
            database.delete(tableName(entityType), null, null);
        }
    }

    @Override
    public void dropTable(Class<?> entityType) throws DbException {
        execNonQuery("DROP TABLE IF EXISTS \"" + tableName(entityType) + "\"");
    }

    @Override
    public <T> Selector<T> selector(Class<T> entityType) throws DbException {
        return new Selector<T>(this, entityType);
    }

    @Override
    public <T> T findFirst(Class<T> entityType) throws DbException {
        return selector(entityType).findFirst();
    }

    @Override
    public <T> List<T> findAll(Class<T> entityType) throws DbException {
        return selector(entityType).findAll();
    }

    /** Rows of entityType matching where (with its args); null when the table was never created. */
    <T> List<T> query(Class<T> entityType, String where, List<Object> args, int limit) throws DbException {
        if (!tableExists(entityType)) {
            return null;
        }
        String[] bind = new String[args.size()];
        for (int i = 0; i < bind.length; i++) {
            Object a = args.get(i);
            bind[i] = a instanceof Boolean ? ((Boolean) a ? "1" : "0") : String.valueOf(a);
        }
        List<T> result = new ArrayList<T>();
        Cursor cursor = null;
        try {
            cursor = database.query(tableName(entityType), null, where.isEmpty() ? null : where, bind,
                    null, null, null, limit > 0 ? String.valueOf(limit) : null);
            List<Field> fields = columns(entityType);
            while (cursor.moveToNext()) {
                T entity = entityType.getDeclaredConstructor().newInstance();
                for (Field f : fields) {
                    int index = cursor.getColumnIndex(f.getAnnotation(Column.class).name());
                    if (index >= 0) {
                        f.set(entity, read(cursor, index, f.getType()));
                    }
                }
                result.add(entity);
            }
        } catch (DbException e) {
            throw e;
        } catch (Exception e) {
            throw new DbException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    @Override
    public void execNonQuery(String sql) throws DbException {
        try {
            database.execSQL(sql);
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    @Override
    public Cursor execQuery(String sql) throws DbException {
        try {
            return database.rawQuery(sql, null);
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }
}
