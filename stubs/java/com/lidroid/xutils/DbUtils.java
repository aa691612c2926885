// Stand-in for xUtils 2 DbUtils, which no registry serves: a small ORM over SQLiteDatabase.
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.db.table.TableInfo;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.IOUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * One instance per database file. Tables are made from entity classes (see TableInfo) when the
 * first entity of a class is saved; reading a table that does not exist yet gives null (count 0),
 * and updating or deleting in it does nothing. Values are always bound, never spliced into SQL.
 */
public class DbUtils {

    public interface DbUpgradeListener {
        void onUpgrade(DbUtils db, int oldVersion, int newVersion);
    }

    private static final HashMap<String, DbUtils> INSTANCES = new HashMap<String, DbUtils>();

    private final SQLiteDatabase database;
    private boolean allowTransaction;

    private DbUtils(SQLiteDatabase database) {
        this.database = database;
    }

    public static DbUtils create(Context context, String dbName) {
        return create(context, dbName, 1, null);
    }

    /**
     * When the version stored in the file is lower than dbVersion, the listener (if any) is called
     * with both versions and the file is then marked with dbVersion.
     */
    public static synchronized DbUtils create(Context context, String dbName, int dbVersion, DbUpgradeListener listener) {
        String path = context.getDatabasePath(dbName).getPath();
        DbUtils db = INSTANCES.get(path);
        if (db == null) {
            db = new DbUtils(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
            INSTANCES.put(path, db);
        }
        int oldVersion = db.database.getVersion();
        // A newly created file reports version 0, so in this stub the listener also runs on first
        // creation, and without a listener the existing tables are kept. xUtils instead acts on
        // any version difference, skips the listener for a new file, and drops every table when no
        // listener is given.
        if (oldVersion < dbVersion) {
            if (listener != null) {
                listener.onUpgrade(db, oldVersion, dbVersion);
            }
            db.database.setVersion(dbVersion);
        }
        return db;
    }

    /** With true, saveOrUpdate and saveOrUpdateAll write inside one transaction. */
    public DbUtils configAllowTransaction(boolean allowTransaction) {
        this.allowTransaction = allowTransaction;
        return this;
    }

    public void saveOrUpdate(Object entity) throws DbException {
        saveOrUpdateAll(Collections.singletonList(entity));
    }

    /**
     * Inserts each entity, replacing the row with the same id. An auto-increment id that is still
     * 0 is left to the database, and the generated id is set back into the entity.
     */
    public void saveOrUpdateAll(List<?> entities) throws DbException {
        try {
            if (allowTransaction) {
                database.beginTransaction();
            }
            try {
                Class<?> tableReady = null;
                for (Object entity : entities) {
                    if (entity.getClass() != tableReady) {
                        createTableIfNotExist(entity.getClass());
                        tableReady = entity.getClass();
                    }
                    insertOrReplace(entity);
                }
                if (allowTransaction) {
                    database.setTransactionSuccessful();
                }
            } finally {
                if (allowTransaction) {
                    database.endTransaction();
                }
            }
        } catch (DbException e) {
            throw e;
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    private void insertOrReplace(Object entity) throws Exception {
        TableInfo table = TableInfo.get(entity.getClass());
        boolean generateId = table.isAutoIncrement() && table.isIdUnset(entity);
        StringBuilder names = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        List<Object> values = new ArrayList<Object>();
        for (Field field : table.getColumns()) {
            if (generateId && field == table.getIdField()) {
                continue;
            }
            if (values.size() > 0) {
                names.append(", ");
                marks.append(", ");
            }
            names.append('"').append(field.getName()).append('"');
            marks.append('?');
            values.add(field.get(entity));
        }
        String sql = "INSERT OR REPLACE INTO \"" + table.getTableName() + "\" (" + names + ") VALUES (" + marks + ")";
        SQLiteStatement statement = database.compileStatement(sql);
        try {
            bind(statement, values);
            long rowId = statement.executeInsert();
            if (generateId) {
                table.setGeneratedId(entity, rowId);
            }
        } finally {
            statement.close();
        }
    }

    public <T> List<T> findAll(Class<T> entityType) throws DbException {
        return findAll(Selector.from(entityType));
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> findAll(Selector selector) throws DbException {
        if (!tableIsExist(selector.getEntityType())) {
            return null;
        }
        TableInfo table = TableInfo.get(selector.getEntityType());
        SqlInfo sqlInfo = selector.toSqlInfo();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sqlInfo.getSql(), toStrings(sqlInfo.getBindArgs()));
            List<T> result = new ArrayList<T>();
            while (cursor.moveToNext()) {
                result.add((T) table.readEntity(cursor));
            }
            return result;
        } catch (Exception e) {
            throw new DbException(e);
        } finally {
            IOUtils.closeQuietly(cursor);
        }
    }

    public <T> T findFirst(Class<T> entityType) throws DbException {
        return findFirst(Selector.from(entityType));
    }

    public <T> T findFirst(Selector selector) throws DbException {
        List<T> result = findAll(selector.limit(1));
        if (result == null || result.isEmpty()) {
            return null;
        }
        return result.get(0);
    }

    public long count(Selector selector) throws DbException {
        if (!tableIsExist(selector.getEntityType())) {
            return 0;
        }
        SqlInfo sqlInfo = selector.toSqlInfo();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("SELECT COUNT(*) FROM (" + sqlInfo.getSql() + ")", toStrings(sqlInfo.getBindArgs()));
            cursor.moveToFirst();
            return cursor.getLong(0);
        } catch (Exception e) {
            throw new DbException(e);
        } finally {
            IOUtils.closeQuietly(cursor);
        }
    }

    /** Writes the named columns, with the entity's values, into the rows matching the condition. */
    public void update(Object entity, WhereBuilder whereBuilder, String... columnNames) throws DbException {
        if (!tableIsExist(entity.getClass())) {
            return;
        }
        TableInfo table = TableInfo.get(entity.getClass());
        try {
            StringBuilder sql = new StringBuilder("UPDATE \"").append(table.getTableName()).append("\" SET ");
            List<Object> values = new ArrayList<Object>();
            for (String columnName : columnNames) {
                Field field = table.getColumn(columnName);
                if (values.size() > 0) {
                    sql.append(", ");
                }
                sql.append('"').append(field.getName()).append("\" = ?");
                values.add(field.get(entity));
            }
            sql.append(" WHERE ").append(whereBuilder.getSql());
            values.addAll(whereBuilder.getBindArgs());
            executeUpdateDelete(sql.toString(), values);
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    public void delete(Class<?> entityType, WhereBuilder whereBuilder) throws DbException {
        if (!tableIsExist(entityType)) {
            return;
        }
        try {
            executeUpdateDelete("DELETE FROM \"" + TableInfo.get(entityType).getTableName() + "\" WHERE "
                    + whereBuilder.getSql(), whereBuilder.getBindArgs());
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    public void deleteById(Class<?> entityType, Object idValue) throws DbException {
        if (!tableIsExist(entityType)) {
            return;
        }
        TableInfo table = TableInfo.get(entityType);
        try {
            executeUpdateDelete("DELETE FROM \"" + table.getTableName() + "\" WHERE \""
                    + table.getIdField().getName() + "\" = ?", Collections.singletonList(idValue));
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    public boolean tableIsExist(Class<?> entityType) throws DbException {
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
                    new String[]{TableInfo.get(entityType).getTableName()});
            cursor.moveToFirst();
            return cursor.getInt(0) > 0;
        } catch (Exception e) {
            throw new DbException(e);
        } finally {
            IOUtils.closeQuietly(cursor);
        }
    }

    public void dropTable(Class<?> entityType) throws DbException {
        try {
            database.execSQL("DROP TABLE IF EXISTS \"" + TableInfo.get(entityType).getTableName() + "\"");
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    public void createTableIfNotExist(Class<?> entityType) throws DbException {
        try {
            database.execSQL(TableInfo.get(entityType).getCreateTableSql());
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    /** The caller closes the returned cursor. */
    public Cursor execQuery(SqlInfo sqlInfo) throws DbException {
        try {
            return database.rawQuery(sqlInfo.getSql(), toStrings(sqlInfo.getBindArgs()));
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    private void executeUpdateDelete(String sql, List<Object> args) {
        SQLiteStatement statement = database.compileStatement(sql);
        try {
            bind(statement, args);
            statement.executeUpdateDelete();
        } finally {
            statement.close();
        }
    }

    private static void bind(SQLiteStatement statement, List<Object> args) {
        for (int i = 0; i < args.size(); i++) {
            Object value = args.get(i);
            int index = i + 1;
            if (value == null) {
                statement.bindNull(index);
            } else if (value instanceof Boolean) {
                statement.bindLong(index, (Boolean) value ? 1 : 0);
            } else if (value instanceof Number) {
                statement.bindLong(index, ((Number) value).longValue());
            } else {
                statement.bindString(index, value.toString());
            }
        }
    }

    /**
     * Queries bind text only; SQLite converts a text value compared with an INTEGER or REAL column
     * to a number, so numeric conditions still compare as numbers.
     */
    private static String[] toStrings(Object[] args) {
        String[] strings = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            Object value = args[i];
            if (value instanceof Boolean) {
                strings[i] = (Boolean) value ? "1" : "0";
            } else {
                strings[i] = value == null ? null : value.toString();
            }
        }
        return strings;
    }
}
