package com.belroria.carinternet.mrocker.util;

import com.belroria.carinternet.Library;

/**
 * 读写 Library.preferences(应用默认的SharedPreferences)
 */
public class PreferencesUtil {

    public static float getPreferences(String key, float defValue) {
        return Library.preferences.getFloat(key, defValue);
    }

    public static boolean getPreferences(String key, boolean defValue) {
        return Library.preferences.getBoolean(key, defValue);
    }

    public static long getPreferences(String key, long defValue) {
        return Library.preferences.getLong(key, defValue);
    }

    public static void putPreferences(String key, float value) {
        Library.preferences.edit().putFloat(key, value).commit();
    }

    public static void putPreferences(String key, boolean value) {
        Library.preferences.edit().putBoolean(key, value).commit();
    }

    public static void putPreferences(String key, long value) {
        Library.preferences.edit().putLong(key, value).commit();
    }
}
