package com.belroria.carinternet.utils;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 数据库表操作
 */
public class SQLiteUtil {

    /**
     * 表是否存在
     */
    public static boolean isTableExist(SQLiteDatabase db, String tableName) {
        if (db == null || tableName == null) {
            return false;
        }
        Cursor cursor = db.rawQuery("select count(*) from sqlite_master where type='table' and name=?", new String[]{tableName});
        try {
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * 清空表中的数据
     */
    public static void clearTableData(SQLiteDatabase db, String tableName) {
        if (isTableExist(db, tableName)) {
            db.delete(tableName, null, null);
        }
    }
}
