/*
 * Stores and reads simple values in one private SharedPreferences file, share_date. The typed put
 * or get method is chosen from the runtime class of the value or default. Writes go through
 * commit, so they are written out before the method returns. Only String, Integer, Boolean, Float
 * and Long are handled; other types are passed over without error.
 */
package com.belroria.carinternet.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.belroria.carinternet.Deeper;

/**
 * 轻量级数据存储
 * 键是String类型，值支持: Integer, Boolean, Float, Long 和String
 */

public class SharedPreferencesUtils {
    /*保存在手机里面的文件名*/
    private static final String FILE_NAME = "share_date";

    /**
     * 存储
     *
     * @param key
     * @param object
     */
    public static void setParam(Context context, String key, Object object) {
        // A null context turns every writer into a no-op instead of throwing.
        if (context == null) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        // Storing a null string is treated by SharedPreferences as removing the key.
        if (object == null) {
            editor.putString(key,null);
        }else {
            // getSimpleName matches exact class names, and these wrapper types are final, so no
            // subclass slips past. Example: a Double matches no branch, and commit runs with
            // nothing changed.
            String type = object.getClass().getSimpleName();
            if ("String".equals(type)) {
                editor.putString(key, (String) object);
            } else if ("Integer".equals(type)) {
                editor.putInt(key, (Integer) object);
            } else if ("Boolean".equals(type)) {
                editor.putBoolean(key, (Boolean) object);
            } else if ("Float".equals(type)) {
                editor.putFloat(key, (Float) object);
            } else if ("Long".equals(type)) {
                editor.putLong(key, (Long) object);
            }
        }


        editor.commit();
    }

    /**
     * 更新
     *
     * @param key
     * @param object
     */
    public static void updateParam(Context context, String key, Object object) {
        if (context == null) {
            return;
        }
        // Unlike setParam there is no null branch here, so a null object throws from getClass.
        String type = object.getClass().getSimpleName();
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        if ("String".equals(type)) {
            // Each branch writes the given object, replacing any stored value. For example, a key
            // holding 5 becomes 7 after updateParam(key, 7), and an absent key also gets 7.
            String updateStr = (String) object;
            // Each branch commits on its own, so an unsupported type commits nothing.
            editor.putString(key, updateStr).commit();
        } else if ("Integer".equals(type)) {
            int updateInt = (Integer) object;
            editor.putInt(key, updateInt).commit();
        } else if ("Boolean".equals(type)) {
            boolean updateBol = (Boolean) object;
            editor.putBoolean(key, updateBol).commit();
        } else if ("Float".equals(type)) {
            float updateFlo = (Float) object;
            editor.putFloat(key, updateFlo).commit();
        } else if ("Long".equals(type)) {
            Long updateLon = (Long) object;
            editor.putLong(key, updateLon).commit();
        }

    }

    /**
     * 得到保存数据的方法，我们根据默认值得到保存的数据的具体类型，然后调用相对于的方法获取值
     *
     * @param key
     * @param defaultObject
     * @return
     */
    public static Object getParam(Context context, String key, Object defaultObject) {

        // Reads through Deeper.context, so this works even when the context argument is null.
        SharedPreferences sp = Deeper.context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);

        Object result = null;
        if(defaultObject == null){
            // With a null default the key is read as a String; SharedPreferences throws
            // ClassCastException if it holds another type.
            result = sp.getString(key, null);
        }else{
            String type = defaultObject.getClass().getSimpleName();
            if ("String".equals(type)) {
                // The default's type must match how the key was stored. Example: a key saved as
                // Integer 5 and read with default 0L throws ClassCastException instead of
                // returning 5.
                result = sp.getString(key, (String) defaultObject);
            } else if ("Integer".equals(type)) {
                result = sp.getInt(key, (Integer) defaultObject);
            } else if ("Boolean".equals(type)) {
                result = sp.getBoolean(key, (Boolean) defaultObject);
            } else if ("Float".equals(type)) {
                result = sp.getFloat(key, (Float) defaultObject);
            } else if ("Long".equals(type)) {
                result = sp.getLong(key, (Long) defaultObject);
            }
        }

        // An unsupported default type yields null, not the default.
        return result;

    }

    /**
     * 清除所有数据
     */
    public static void clear(Context context) {
        if (context == null) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Removes every key in share_date, not only keys written through this class.
        editor.clear();
        editor.commit();
    }

    /**
     * 清除指定数据
     */
    public static void remove(Context context, String key) {
        if (context == null) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        editor.commit();

    }
}
