/*
 * Gives static, reflection-driven data access over Deeper.database, where each entity class maps
 * to one table whose name, columns and CREATE statement come from PersistenceHelper. Queries and
 * writes first call checkTable, which runs that DDL the first time a class is seen; getCount skips
 * it. Reads build instances through the no-argument constructor. Insert stores the generated key
 * in identity, update and delete match on identity, and the batch methods wrap many writes in one
 * transaction.
 */
package com.belroria.carinternet.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.db.CursorHelper;
import com.belroria.carinternet.db.PersistenceHelper;
import com.belroria.carinternet.entity.BaseEntity;
import com.belroria.carinternet.utils.MyLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AbstractDao {
    private static final String TAG = AbstractDao.class.getSimpleName();
    /**
     * Classes already handed to checkTable. It is never cleared, so later calls for a class skip
     * the DDL for the rest of the process.
     */
    private static Set<Class> tables = new HashSet<Class>();


    /**
     * Returns every row of the class's table with only the columns PersistenceHelper lists for it;
     * an empty table gives an empty list, not null.
     */
    public static <T> List<T> getAll(Class<T> clazz) {
        checkTable(clazz);
        Cursor cursor = Deeper.database.query(PersistenceHelper.getTableName(clazz), PersistenceHelper.getColumnNames(clazz), null, null, null, null, null);
        return buildResult(clazz, cursor);
    }

    public static <T> List<T> getAll(Class<T> clazz, boolean distinct, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
        checkTable(clazz);
        Cursor cursor = Deeper.database.query(distinct, PersistenceHelper.getTableName(clazz), PersistenceHelper.getColumnNames(clazz), selection, selectionArgs, groupBy, having, orderBy, limit);
        return buildResult(clazz, cursor);

    }

    /**
     * Builds one instance per row and fills it with PersistenceHelper.mapping. A row whose
     * construction or mapping throws is logged and skipped, so the list can hold fewer items than
     * the cursor has rows. The cursor is closed here.
     */
    private static <T> List<T> buildResult(Class<T> clazz, Cursor cursor) {
        List<T> result = new ArrayList<T>();
        if (cursor != null && cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                try {
                    T object = clazz.newInstance();
                    PersistenceHelper.mapping(object, cursor);
                    result.add(object);
                } catch (Exception e) {
                    MyLog.e(AbstractDao.class.getSimpleName(), e.getLocalizedMessage(), e);
                }
                // Kept outside the try so a row that failed still advances the cursor; without it
                // the loop would retry the same row forever.
                cursor.moveToNext();
            }
        }
        cursor.close();
        return result;
    }

    /**
     * Matches the identity column against the key bound as text, so key 7 runs identity=? with
     * "7". Returns null when no row matches or when building the instance throws, which is only
     * logged.
     */
    public static <T> T getObject(Class<T> clazz, long identity) {
        checkTable(clazz);
        Cursor cursor = Deeper.database.query(PersistenceHelper.getTableName(clazz), PersistenceHelper.getColumnNames(clazz), "identity=?",
                new String[]{String.valueOf(identity)}, null, null, null);
        T object = null;
        if (cursor.getCount() != 0 && cursor.moveToFirst()) {
            try {
                object = clazz.newInstance();
                PersistenceHelper.mapping(object, cursor);
            } catch (Exception e) {
                MyLog.e(AbstractDao.class.getSimpleName(), e.getLocalizedMessage(), e);
            }
        }
        cursor.close();
        return object;
    }

    /**
     * Returns the first row matching the selection with no grouping or ordering, so when several
     * rows match the database decides which one comes back.
     */
    public static <T> T getObject(Class<T> clazz, String selection, String[] selectionArgs) {
        return getObject(clazz, selection, selectionArgs, null, null);
    }

    /**
     * Same as getObject(clazz, selection, selectionArgs) with GROUP BY and ORDER BY passed to the
     * query; the first row in that order is returned, or null.
     */
    public static <T> T getObject(Class<T> clazz, String selection, String[] selectionArgs, String groupBy, String orderBy) {
        checkTable(clazz);
        Cursor cursor = Deeper.database.query(PersistenceHelper.getTableName(clazz), PersistenceHelper.getColumnNames(clazz), selection, selectionArgs, groupBy, null, orderBy);
        T object = null;
        if (cursor.getCount() != 0 && cursor.moveToFirst()) {
            try {
                object = clazz.newInstance();
                PersistenceHelper.mapping(object, cursor);
            } catch (Exception e) {
                MyLog.e(AbstractDao.class.getSimpleName(), e.getLocalizedMessage(), e);
            }
        }
        cursor.close();
        return object;
    }

    /**
     * Writes the new row id into object.identity, which later update and delete calls key on.
     * insertOrThrow raises a failure as an exception rather than returning a value, which is what
     * lets batchInsertByTransaction roll back.
     */
    public static long insert(BaseEntity object) {
        checkTable(object.getClass());
        ContentValues values = new ContentValues();
        PersistenceHelper.mapping(object, values);
        MyLog.d(TAG, "---------------------insert: " + object.getClass());
        long identity = Deeper.database.insertOrThrow(PersistenceHelper.getTableName(object.getClass()), null, values);
        object.identity = identity;
        return identity;
    }

    /**
     * 根据identity进行更新
     */
    public static int update(BaseEntity object) {
        checkTable(object.getClass());
        ContentValues values = new ContentValues();
        PersistenceHelper.mapping(object, values);
        // Returns the number of rows changed, so 0 means no row has this identity, as with an
        // entity that was never inserted.
        return Deeper.database.update(PersistenceHelper.getTableName(object.getClass()), values, "identity=?", new String[]{String.valueOf(object.identity)});
    }

    public static int delete(BaseEntity object) {
        checkTable(object.getClass());
        return Deeper.database.delete(PersistenceHelper.getTableName(object.getClass()), "identity=?",
                new String[]{String.valueOf(object.identity)});
    }

    public static int delete(Class clazz, long identity) {
        checkTable(clazz);
        return Deeper.database.delete(PersistenceHelper.getTableName(clazz), "identity=?", new String[]{String.valueOf(identity)});
    }

    /**
     * The class is added to tables even when execSQL throws, so the DDL is attempted only once per
     * class and the failure is just logged.
     */
    public static void checkTable(Class classes) {
        if (!tables.contains(classes)) {
            try {
                String sql = PersistenceHelper.getDDL(classes);
                Deeper.database.execSQL(sql);
            } catch (SQLException e) {
                MyLog.e(TAG, "Create Database Failed! ", e);
            }
            tables.add(classes);
        }
    }


    /**
     * All inserts share one transaction. If any insert throws, the error is logged,
     * endTransaction rolls back the whole batch and the exception is rethrown. Entities inserted
     * before the failure still hold the identity they were given. A null or empty list does nothing.
     */
    public static void batchInsertByTransaction(List<BaseEntity> entityList) {
        if (entityList == null || entityList.size() == 0) {
            return;
        }
        Deeper.database.beginTransaction();
        try {
            for (BaseEntity entity : entityList) {
                insert(entity);
            }
            Deeper.database.setTransactionSuccessful();
        } catch (RuntimeException e) {
            MyLog.e(TAG, "batch Insert By Transaction Failed! ", e);
            throw e;
        } finally {
            Deeper.database.endTransaction();
        }
    }

    /**
     * An exception from any update skips setTransactionSuccessful, so endTransaction rolls all of
     * them back and the exception is rethrown. There is no null check, so a null list throws
     * NullPointerException inside the just-begun transaction; an empty list commits an empty
     * transaction.
     */
    public static void batchUpdateByTransaction(List<BaseEntity> entityList) {
        Deeper.database.beginTransaction();
        try {
            for (BaseEntity entity : entityList) {
                update(entity);
            }
            Deeper.database.setTransactionSuccessful();
        } catch (RuntimeException e) {
            e.printStackTrace();
            throw e;
        } finally {
            Deeper.database.endTransaction();
        }
    }

    /**
     * Counts rows with a raw count(*) query aliased ct. It does not call checkTable, so if the
     * table does not exist yet the query throws, the error is logged and 0 comes back, as it does
     * for any other failure.
     */
    public static int getCount(Class clazz
    ) {
        Cursor cursor = null;
        int count = 0;
        try {
            String sql = "select count(*) ct from " + PersistenceHelper.getTableName(clazz);
            cursor = Deeper.database.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                count = CursorHelper.getInt(cursor, "ct");
            }
        } catch (Exception e) {
            MyLog.e(TAG, "Get Cursor Error:", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }
}
