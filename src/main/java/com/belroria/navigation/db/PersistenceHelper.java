/*
 * Maps entity classes to SQLite tables by reflection. The table name comes from the class's Table
 * annotation. Each public field that carries Column, inherited ones included, becomes a column
 * named by converting the field name from camelCase to snake_case. getDDL builds the CREATE
 * statement from the field types, mapping(entity, cursor) fills fields from a row, and
 * mapping(entity, values) goes the other way for writes, all using the same name conversion.
 */
package com.belroria.navigation.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.belroria.navigation.annotation.Column;
import com.belroria.navigation.annotation.Table;
import com.belroria.carinternet.utils.MyLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PersistenceHelper {
    private static final String TAG = PersistenceHelper.class.getSimpleName();

    /**
     * Throws IllegalStateException when the Table annotation is missing, so every class passed to
     * this helper must carry it.
     */
    public static String getTableName(Class<?> clazz) {
        Table table = clazz.getAnnotation(Table.class);
        if (table == null) {
            throw new IllegalStateException("Need Table Annotation!");
        } else {
            return table.value();
        }
    }

    /**
     * Only public fields are seen because getFields is used, and their order is whatever
     * reflection returns, which the language does not fix.
     */
    public static String[] getColumnNames(Class<?> clazz) {
        List<String> columns = new ArrayList<String>();
        Field[] fields = clazz.getFields();
        for (Field field : fields) {
            Column column = field.getAnnotation(Column.class);
            if (column != null) {
                columns.add(getColumnName(field.getName()));
            }
        }
        return columns.toArray(new String[columns.size()]);
    }

    /**
     * Puts an underscore before each upper-case letter and lowercases it: cityCode becomes
     * city_code and createDate becomes create_date. A leading capital gives a leading underscore
     * (Name to _name), and each capital in a run gets its own (URL to _u_r_l).
     */
    private static String getColumnName(String fieldname) {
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
     * A field named identity becomes the INTEGER PRIMARY KEY AUTOINCREMENT column whatever its
     * type. Otherwise int, long, boolean, Calendar and Date become INTEGER, String becomes TEXT
     * and float becomes REAL. For Column fields identity, name (String) and count (int) on table
     * t, the result is CREATE TABLE IF NOT EXISTS  t (identity INTEGER PRIMARY KEY
     * AUTOINCREMENT,name TEXT,count INTEGER);.
     */
    public static String getDDL(Class<?> clazz) {
        MyLog.d(TAG, "getDDL(): clazz | tableName = " + clazz.getSimpleName() + " " + getTableName(clazz));
        StringBuffer buffer = new StringBuffer();
        buffer.append(String.format("CREATE TABLE IF NOT EXISTS  %s (", getTableName(clazz)));
        boolean first = true;
        for (Field field : clazz.getFields()) {
            Column column = field.getAnnotation(Column.class);
            if (column != null) {
                // A comma goes before every column except the first, so no trailing comma comes
                // before the closing parenthesis.
                if (first) {
                    first = false;
                } else {
                    buffer.append(",");
                }
                if (field.getName().equals("identity")) {
                    buffer.append("identity INTEGER PRIMARY KEY AUTOINCREMENT");
                } else {
                    Class<?> type = field.getType();
                    String tableColumnName = getColumnName(field.getName());

                    buffer.append(tableColumnName);

                    if (type.equals(int.class) || type.equals(long.class)) {
                        buffer.append(" INTEGER");
                    } else if (type.equals(boolean.class)) {
                        buffer.append(" INTEGER");
                    } else if (type.equals(Calendar.class)) {
                        buffer.append(" INTEGER");
                    } else if (type.equals(Date.class)) {
                        buffer.append(" INTEGER");
                    } else if (type.equals(String.class)) {
                        buffer.append(" TEXT");
                    } else if (type.equals(float.class)) {
                        buffer.append(" REAL");
                    } else {
                        // With assertions disabled, any other field type leaves the column with
                        // its name only and no declared type.
                        assert false;
                    }
                }
            }
        }
        buffer.append(");");
        return buffer.toString();
    }

    /**
     * Fills each Column field from the cursor's current row, so the cursor must already be
     * positioned on it. Calendar and Date are read as epoch milliseconds, a boolean is true only
     * for 1, and a NULL string becomes an empty string. A read or set that throws is logged, that
     * field keeps its value and the loop moves on.
     */
    public static <T> void mapping(T entity, Cursor cursor) {
        for (Field field : entity.getClass().getFields()) {
            Column column = field.getAnnotation(Column.class);
            if (column != null) {

                Class<?> type = field.getType();
                String columnName = getColumnName(field.getName());
                int columnIndex = cursor.getColumnIndex(columnName);


                try {
                    if (type.equals(Calendar.class)) {
                        Calendar calendar = Calendar.getInstance();
                        long value = cursor.getLong(columnIndex);
                        calendar.setTimeInMillis(value);
                        field.set(entity, calendar);
                    } else if (type.equals(Date.class)) {
                        long value = cursor.getLong(columnIndex);
                        Date date = new Date(value);
                        field.set(entity, date);
                    } else if (type.equals(int.class)) {
                        field.setInt(entity, cursor.getInt(columnIndex));
                    } else if (type.equals(long.class)) {
                        field.setLong(entity, cursor.getLong(columnIndex));
                    } else if (type.equals(boolean.class)) {
                        field.setBoolean(entity, cursor.getInt(columnIndex) == 1);
                    } else if (type.equals(float.class)) {
                        field.setFloat(entity, cursor.getFloat(columnIndex));
                    } else if (type.equals(String.class)) {
                        String string = cursor.getString(columnIndex);
                        if (string == null) {
                            string = "";
                        }
                        field.set(entity, string);
                    }
                } catch (Exception e) {
                    MyLog.e(TAG, "RO-Mapping failed.", e);
                }
            }
        }
    }

    /**
     * Puts each Column field except identity into values under its column name, so the database
     * assigns identity on insert and an update never rewrites it. Calendar and Date go in as epoch
     * milliseconds and are left out when null, while a null String is put as an explicit null. A
     * field of any other type is skipped.
     */
    public static <T> void mapping(T entity, ContentValues values) {
        for (Field field : entity.getClass().getFields()) {
            Column column = field.getAnnotation(Column.class);
            String filedname = field.getName();
            if (column != null && !filedname.equals("identity")) {

                String columnName = getColumnName(filedname);
                Class<?> type = field.getType();

                try {
                    if (type.equals(int.class)) {
                        values.put(columnName, field.getInt(entity));
                    } else if (type.equals(long.class)) {
                        values.put(columnName, field.getLong(entity));
                    } else if (type.equals(boolean.class)) {
                        values.put(columnName, field.getBoolean(entity));
                    } else if (type.equals(float.class)) {
                        values.put(columnName, field.getFloat(entity));
                    } else if (type.equals(String.class)) {
                        values.put(columnName, (String) field.get(entity));
                    } else if (type.equals(Calendar.class)) {
                        Calendar calendar = (Calendar) field.get(entity);
                        if (calendar != null)
                            values.put(columnName, calendar.getTimeInMillis());
                    } else if (type.equals(Date.class)) {
                        Date date = (Date) field.get(entity);
                        if (date != null)
                            values.put(columnName, date.getTime());
                    }
                } catch (Exception e) {
                    MyLog.e(TAG, "OR-Mapping failed.", e);
                }
            }
        }
    }
}
