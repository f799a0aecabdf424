/*
 * Reads cursor columns by name, with fixed defaults for SQL NULL. It also builds a debug string of
 * a cursor's query and bound arguments by reflecting into the private members of Android's
 * SQLiteCursor and SQLiteProgram. Each getter looks the column up by name twice: once for the null
 * test and once for the read.
 */
package com.belroria.carinternet.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteProgram;

import com.belroria.carinternet.utils.MyLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class CursorHelper {
	private static final String TAG = CursorHelper.class.getSimpleName();

	/**
	 * NULL becomes an empty array rather than null.
	 */
	public static byte[] getBlob(Cursor cursor, String columnName) {
		if (!cursor.isNull(cursor.getColumnIndex(columnName))) {
			return cursor.getBlob(cursor.getColumnIndex(columnName));
		} else {
			return "".getBytes();
		}
	}

	public static boolean getBoolean(Cursor cursor, String columnName) {
		boolean result = false;
		if (!cursor.isNull(cursor.getColumnIndex(columnName))) {
			// Only a stored 1 maps to true; 0, 2 or -1 all read as false.
			result = (cursor.getInt(cursor.getColumnIndex(columnName)) == 1);
		}
		return result;
	}
	
	public static int getInt(Cursor cursor, String columnName) {
		if (!cursor.isNull(cursor.getColumnIndex(columnName))) {
			return cursor.getInt(cursor.getColumnIndex(columnName));
		} else {
			return 0;
		}
	}
	
	public static long getLong(Cursor cursor, String columnName) {
		if (!cursor.isNull(cursor.getColumnIndex(columnName))) {
			return cursor.getLong(cursor.getColumnIndex(columnName));
		} else {
			return 0;
		}
	}
	
	public static String getString(Cursor cursor, String columnName) {
		if (!cursor.isNull(cursor.getColumnIndex(columnName))) {
			return cursor.getString(cursor.getColumnIndex(columnName));
		} else {
			return "";
		}
	}
	
	/**
	 * Returns "count = sql | arg1 arg2 " for a readable SQLiteCursor and a fixed text for a closed
	 * cursor. It returns "" for other cursor types or when reflection finds no SQL. Example: 3
	 * rows from "select * from t where a=?" bound to 7 gives "3 = select * from t where a=? | 7 ".
	 */
	public static String getSQL(Cursor c) {
		String sql = "";
		Object[] args = null;
		if (c.isClosed()) {
			return "cursor.isClosed()";
		}
		if (c instanceof SQLiteCursor) {
			SQLiteCursor sqc = (SQLiteCursor) c;
			try {
				boolean existGetSql = false;
				boolean existGetBindArgs = false;
				// get sql
				final String sFieldName = "mQuery";
				Field field = SQLiteCursor.class.getDeclaredField(sFieldName);
				field.setAccessible(true);
				SQLiteProgram mQuery = (SQLiteProgram) field.get(sqc);
				Method[] ms = SQLiteProgram.class.getDeclaredMethods();
				for (Method m : ms) {
					// Stops scanning once both getSql and getBindArgs have been found and invoked.
					if (existGetSql && existGetBindArgs) {
						break;
					}
					if ("getSql".equals(m.getName())) {
						existGetSql = true;
						m.setAccessible(true);
						sql = (String) m.invoke(mQuery);
					}
					if ("getBindArgs".equals(m.getName())) {
						existGetBindArgs = true;
						m.setAccessible(true);
						args = (Object[]) m.invoke(mQuery);
					}
				}
			} catch (Exception e) {
				// A reflection failure is only logged. Any SQL or arguments read before it are
				// still formatted below.
				MyLog.printStackTrace(e);
				MyLog.e(TAG, "CursorHelper.getSQL(): 反射出异常了");
			}
		}
		if (sql.length() > 0) {
			if (args != null && args.length > 0) {
				StringBuilder s = new StringBuilder("");
				for (Object arg : args) {
					s.append(arg + " ");
				}
				sql = sql + " | " + s.toString();
			}
			sql = c.getCount() + " = " + sql;
		}
		return sql;
	}
}
