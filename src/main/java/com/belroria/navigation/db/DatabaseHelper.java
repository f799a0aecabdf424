/*
 * Creates a table for each class in ENTITIES from PersistenceHelper's DDL when SQLiteOpenHelper
 * first creates the database. All of it runs in one transaction, so a failing statement is logged
 * and none of the tables are kept. On a version upgrade the same creation runs again; because the
 * DDL is CREATE TABLE IF NOT EXISTS, this adds missing tables and leaves existing ones unchanged.
 */
package com.belroria.navigation.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.belroria.navigation.entity.NavAddressEntity;

public class DatabaseHelper extends SQLiteOpenHelper {

    private final String TAG = DatabaseHelper.class.getSimpleName();

    public static Class<?>[] ENTITIES = {
            NavAddressEntity.class
    };

    public DatabaseHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        createTable(db);
    }

    /**
     * 创建表
     *
     * @param db
     */
    private void createTable(SQLiteDatabase db) {
        try {
            db.beginTransaction();
            for (Class<?> c : ENTITIES) {
                db.execSQL(PersistenceHelper.getDDL(c));
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, "Create Database Failed! ", e);
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            for (Class<?> c : ENTITIES) {
            }
            createTable(db);
        } catch (Exception e) {
            Log.e(TAG, "Update Database Failed! ", e);
        }
    }
}
