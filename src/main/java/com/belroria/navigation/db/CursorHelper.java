/*
 * Reads cursor columns by name and substitutes a default when the value is SQL NULL: empty bytes,
 * false, 0 or an empty string, so a stored zero and NULL look alike. getSQL builds a debug string
 * from an SQLiteCursor by reflection, reading its private query object and calling that object's
 * SQL and bind-argument getters.
 */
package com.belroria.navigation.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteProgram;

import com.belroria.carinternet.utils.MyLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class CursorHelper {
    private static final String TAG = CursorHelper.class.getSimpleName();

    public static byte[] getBlob(Cursor cursor, String key) {
        return !cursor.isNull(cursor.getColumnIndex(key)) ? cursor.getBlob(cursor.getColumnIndex(key)) : "".getBytes();
    }

    /**
     * Only a stored 1 counts as true; 2, -1 and NULL all give false.
     */
    public static boolean getBoolean(Cursor cursor, String key) {
        return !cursor.isNull(cursor.getColumnIndex(key)) ? cursor.getInt(cursor.getColumnIndex(key)) == 1 : false;
    }

    public static int getInt(Cursor cursor, String key) {
        return !cursor.isNull(cursor.getColumnIndex(key)) ? cursor.getInt(cursor.getColumnIndex(key)) : 0;
    }

    public static long getLong(Cursor cursor, String key) {
        return !cursor.isNull(cursor.getColumnIndex(key)) ? cursor.getLong(cursor.getColumnIndex(key)) : 0;
    }

    public static String getString(Cursor cursor, String key) {
        return !cursor.isNull(cursor.getColumnIndex(key)) ? cursor.getString(cursor.getColumnIndex(key)) : "";
    }

    /**
     * Returns text like "3 = SELECT * FROM t WHERE a=? | 5 ": the row count, then the SQL, then
     * each bind value followed by a space. A closed cursor gives the literal cursor.isClosed(). A
     * non-SQLite cursor, or reflection that fails before the SQL is read, gives an empty string.
     */
    public static String getSQL(Cursor cursor) {
        String sql = "";
        Object[] bindargs = null;

        if (cursor.isClosed()) {
            return "cursor.isClosed()";
        }
        if (cursor instanceof SQLiteCursor) {
            SQLiteCursor sc = (SQLiteCursor) cursor;

            Field f_mQuery;
            try {
                f_mQuery = SQLiteCursor.class.getDeclaredField("mQuery");
                f_mQuery.setAccessible(true);
                SQLiteProgram mQuery = (SQLiteProgram) f_mQuery.get(sc);

                Method[] methods = SQLiteProgram.class.getDeclaredMethods();
                boolean method_getSql_found = false;
                boolean method_getBindArgs_found = false;
                for (Method m : methods) {
                    // Stops once both getters have been called, so the rest of the declared
                    // methods are not scanned.
                    if (method_getSql_found && method_getBindArgs_found) {
                        break;
                    }
                    if ("getSql".equals(m.getName())) {
                        method_getSql_found = true;
                        m.setAccessible(true);
                        sql = (String) m.invoke(mQuery, (Object[]) null);
                    }
                    if ("getBindArgs".equals(m.getName())) {
                        method_getBindArgs_found = true;
                        m.setAccessible(true);
                        bindargs = (Object[]) m.invoke(mQuery, (Object[]) null);
                    }
                }

            } catch (Exception e) {
                MyLog.e(TAG, "CursorHelper.getSQL(): 反射出异常了");
                e.printStackTrace();
            }
        }
        // Bind values and the count are added only when SQL text was recovered.
        if (sql.length() > 0) {
            if ((bindargs != null) && (bindargs.length > 0)) {
                StringBuilder sb = new StringBuilder("");
                for (Object o : bindargs) {
                    sb.append(o + " ");
                }
                sql = sql + " | " + sb.toString();
            }
            sql = cursor.getCount() + " = " + sql;
        }
        return sql;
    }
}
