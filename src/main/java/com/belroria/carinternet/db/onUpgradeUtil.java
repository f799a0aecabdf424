/*
 * Rebuilds one entity table during a database upgrade while keeping its rows. onUpgrade renames
 * the table to temp_<name>, creates it again from the DDL PersistenceHelper builds from the entity
 * class, copies the rows over and drops the copy. checkColumnExist tells, for each column, whether
 * the old table can supply it.
 */
package com.belroria.carinternet.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belroria.carinternet.utils.MyLog;

public class onUpgradeUtil {
    private static onUpgradeUtil instance;

    public static synchronized onUpgradeUtil getInstance(){
        if(instance==null){
            instance = new onUpgradeUtil();
        }
        return instance;
    }
    public void onUpgrade(SQLiteDatabase db,int oldVersion, int newVersion,Class<?> table) {
        String tableName = PersistenceHelper.getTableName(table);
        String TEMP_SQL_CREATE_TABLE_SUBSCRIBE = "alter table " + tableName + " rename to temp_"+tableName;
        String SQL_CREATE_TABLE_SUBSCRIBE = PersistenceHelper.getDDL(table);
        String[] colums = PersistenceHelper.getColumnNames(table);
        StringBuffer olderBuffer = new StringBuffer();
        StringBuffer newBuffer = new StringBuffer();
        for (String column : colums) {
            newBuffer.append(column + ",");
            // The check runs before the rename, so tableName still names the old table here.
            boolean include = checkColumnExist(db,tableName,column);
            if (include) {
                olderBuffer.append(column + ",");
            } else {
                olderBuffer.append("'',");
            }

        }
        // Drops the trailing comma that each loop pass leaves behind.
        String tabsOlder = olderBuffer.substring(0, olderBuffer.length() - 1);
        String tabsNew = newBuffer.substring(0, newBuffer.length() - 1);

        // Example: new columns id,name,age and an old table with only id,name give INSERT INTO
        // t(id,name,age) SELECT id,name,'' FROM temp_t. Added columns start as empty strings, and
        // columns the class no longer declares are not copied.
        String INSERT_SUBSCRIBE = "INSERT INTO " + tableName + "(" + tabsNew + ") SELECT " + tabsOlder + " FROM temp_"+tableName+";";
        String DELETE_TEMP_SUBSCRIBE = "drop table if exists temp_"+tableName;
        // Order matters: the rename frees the name for the create, and the copy reads temp_ before
        // the drop removes it.
        db.execSQL(TEMP_SQL_CREATE_TABLE_SUBSCRIBE);
        db.execSQL(SQL_CREATE_TABLE_SUBSCRIBE);
        db.execSQL(INSERT_SUBSCRIBE);
        db.execSQL(DELETE_TEMP_SUBSCRIBE);
    }

    private boolean checkColumnExist(SQLiteDatabase db,String tableName, String columnName)
    {
        boolean result = false ;
        Cursor cursor = null ;
        try{
            // LIMIT 0 returns no rows but still reports the table's column names. Any exception is
            // logged and yields false.
            cursor = db.rawQuery( "SELECT * FROM " + tableName + " LIMIT 0", null);
            if (cursor != null && cursor.getColumnIndex(columnName) != -1)
            {
                result = true ;
            }
        }catch (Exception e)
        {
            MyLog.printStackTrace(e);
        }
        finally
        {
            if (cursor != null && !cursor.isClosed()) cursor.close() ;
        }
        return result;
    }
}
