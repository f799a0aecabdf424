/*
 * Maps annotated entity classes to SQLite. The Table annotation gives the table name, and each
 * public field carrying Column becomes a column named by converting the field name. getDDL builds
 * the create statement from the field types. The two mapping methods copy a Cursor row into an
 * object and an object into ContentValues, using the same name conversion, so a field has one
 * column name in all three. Only public fields are seen, because getFields is used.
 */
package com.belroria.carinternet.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.belroria.carinternet.annotation.Column;
import com.belroria.carinternet.annotation.Table;
import com.belroria.carinternet.utils.MyLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PersistenceHelper {
	private static final String TAG = PersistenceHelper.class.getSimpleName();

	public static String getTableName(Class<?> clazz) {
		// Throws for a class without the Table annotation, so every persisted entity must carry
		// it.
		Table table = clazz.getAnnotation(Table.class);
		if (null == table) {
			throw new IllegalStateException("Need Table Annotation!");
		}
		return table.value();
	}

	public static String[] getColumnNames(Class<?> clazz) {
		List<String> columns = new ArrayList<String>();
		Field[] fields = clazz.getFields();
		for(Field field : fields){
			Column column = field.getAnnotation(Column.class);
			if(column != null){
				columns.add(getColumnName(field.getName()));
			}
		}
		return columns.toArray(new String[columns.size()]);
	}

	/**
	 * 字段名转列名：大写字母前加'_'并转为小写
	 * 
	 * @param fieldname
	 * @return 列名
	 */
	private static String getColumnName(String fieldname) {
		// Example: createDate becomes create_date, while home_items stays home_items. A leading
		// capital also gets an underscore, so Url gives _url.
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < fieldname.length(); i++) {
			char ch = fieldname.charAt(i);
			if (Character.isUpperCase(ch)) {
				buffer.append('_');
			}
			buffer.append(Character.toLowerCase(ch));
		}
		return buffer.toString();
	}
	
	/**
	 * [CREATE TABLE IF NOT EXISTS] tableName (columnName columnType,......);
	 * 
	 * @param clazz
	 * @return DDL of SQL
	 */
	public static String getDDL(Class<?> clazz) {
		StringBuffer buffer = new StringBuffer();
		// Example: a table t_user with identity and a String userName gives "CREATE TABLE IF NOT
		// EXISTS  t_user (identity INTEGER PRIMARY KEY AUTOINCREMENT,user_name TEXT);", with
		// columns in the order getFields returns.
		buffer.append(String.format("CREATE TABLE IF NOT EXISTS  %s (",getTableName(clazz)));
		Field[] fields = clazz.getFields();
		boolean first = true;
		for (Field field : fields) {
			Column column = field.getAnnotation(Column.class);
			if (column != null) {
				if(first){
					first = false;
				}else {
					buffer.append(",");
				}
				// A field named identity always becomes the autoincrement primary key, whatever
				// its Java type.
				if (field.getName().equals("identity")) {
					buffer.append("identity INTEGER PRIMARY KEY AUTOINCREMENT");
				} else {
					Class<?> type = field.getType();
					String tableColumnName = getColumnName(field.getName());
					buffer.append(tableColumnName);
					if(type.equals(int.class) || type.equals(long.class)){
						buffer.append(" INTEGER");
					}else if(type.equals(boolean.class)){
						// Booleans, Calendar and Date are all kept as INTEGER, as 0/1 or epoch
						// milliseconds, matching how both mapping methods convert them.
						buffer.append(" INTEGER");
					}else if(type.equals(Calendar.class)){
						buffer.append(" INTEGER");
					}else if(type.equals(Date.class)){
						buffer.append(" INTEGER");
					}else if(type.equals(String.class)){
						buffer.append(" TEXT");
					}else if(type.equals(float.class)){
						buffer.append(" REAL");
					}else if(type.equals(double.class)){
						buffer.append(" REAL");
					}else{
						// Unless assertions are enabled, an unlisted type gets a column with no
						// declared type.
						assert false;
					}
				}
			}
		}
		buffer.append(");");
		return buffer.toString();
	}

	public static <T> void mapping(T t, Cursor cursor) {
		Field[] fields = t.getClass().getFields();
		for (Field field : fields) {
			Column column = field.getAnnotation(Column.class);
			if(column != null){
				Class<?> type = field.getType();
				String columnName = getColumnName(field.getName());
				// getColumnIndex returns -1 for a column missing from the result. Any exception
				// while reading or setting one field is logged, and the loop moves on to the next
				// field.
				int columnIndex = cursor.getColumnIndex(columnName);
				try {
					if(type.equals(Calendar.class)){
						Calendar calendar = Calendar.getInstance();
						// A NULL column reads as 0 here, which gives the epoch instead of a null
						// Calendar or Date.
						long value = cursor.getLong(columnIndex);
						calendar.setTimeInMillis(value);
						field.set(t, calendar);
					}else if(type.equals(Date.class)){
						long value = cursor.getLong(columnIndex);
						field.set(t, new Date(value));
					}else if(type.equals(int.class)){
						field.setInt(t, cursor.getInt(columnIndex));
					}else if(type.equals(long.class)){
						field.setLong(t, cursor.getLong(columnIndex));
					}else if(type.equals(boolean.class)){
						field.setBoolean(t, cursor.getInt(columnIndex)==1);
					}else if(type.equals(float.class)){
						field.setFloat(t, cursor.getFloat(columnIndex));
					}else if(type.equals(double.class)){
						field.setDouble(t, cursor.getDouble(columnIndex));
					}else if(type.equals(String.class)){
						String value = cursor.getString(columnIndex);
						// NULL text becomes "", so String fields always come back non-null after
						// this mapping.
						if(value == null){
							value = "";
						}
						field.set(t, value);
					}
				} catch (Exception e) {
					MyLog.printStackTrace(e);
					MyLog.e(TAG, "RO-Mapping failed.",e);
				}
			}
		}
	}

	public static <T> void mapping(T t, ContentValues values) {
		Field[] fields = t.getClass().getFields();
		for (Field field : fields) {
			Column column = field.getAnnotation(Column.class);
			String fieldName = field.getName();
			// identity is left out, so the database assigns it on insert and it is never
			// overwritten on update.
			if (column != null && !fieldName.equals("identity")) {
				String columnName = getColumnName(fieldName);
				Class<?> type = field.getType();
				try {
					if(type.equals(int.class)){
						values.put(columnName, field.getInt(t));
					}else if(type.equals(long.class)){
						values.put(columnName, field.getLong(t));
					}else if(type.equals(boolean.class)){
						// Stored as 1 or 0, which the Cursor mapping above reads back by comparing
						// with 1.
						values.put(columnName, field.getBoolean(t));
					}else if(type.equals(float.class)){
						values.put(columnName, field.getFloat(t));
					}else if(type.equals(double.class)){
						values.put(columnName, field.getDouble(t));
					}else if(type.equals(String.class)){
						values.put(columnName, (String)field.get(t));
					}else if(type.equals(Calendar.class)){
						Calendar calendar = (Calendar) field.get(t);
						// A null Calendar or Date adds no key at all. An update then keeps the
						// column's existing value, and an insert leaves the column's default.
						if(calendar != null){
							values.put(columnName, calendar.getTimeInMillis());
						}
					}else if(type.equals(Date.class)){
						Date date = (Date)field.get(t);
						if(date != null){
							values.put(columnName, date.getTime());
						}
					}
				} catch (Exception e) {
					MyLog.printStackTrace(e);
					MyLog.e(TAG, "OR-Mapping failed.",e);
				}
			}
		}
	}
}
