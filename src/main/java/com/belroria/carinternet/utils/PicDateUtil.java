/*
 * Returns the morning or afternoon label (上午 or 下午) for a millisecond timestamp. It reads the
 * system 12/24-hour setting to choose which of its two branches runs.
 */
package com.belroria.carinternet.utils;

import android.content.Context;
import android.provider.Settings;

import java.util.Calendar;

public class PicDateUtil {
    public static String getDate(Context context, long formatTime) {

        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(formatTime);
        int hours = time.get(Calendar.HOUR_OF_DAY);
        String strTimeFormat = Settings.System.getString(
                context.getContentResolver(),
                Settings.System.TIME_12_24);

        boolean is24Hour = false;

        // A missing setting (null), or any value other than "24", is treated as 12-hour.
        if (strTimeFormat != null && strTimeFormat.equals("24")) {
            is24Hour = true;
        }

        String str = null;
        if (!is24Hour) {
            // The 12-hour branch takes AM or PM from the given time in the default time zone.
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(formatTime);
            int am = c.get(Calendar.AM_PM);
            if (am == Calendar.AM) {
                str = "上午";
            } else {
                str = "下午";
            }
        } else {
            // HOUR_OF_DAY runs from 0 to 23 in the default time zone; 13:30 gives 13 and so 下午,
            // while 00:15 gives 0 and so 上午.
            if (hours < 12) {
                str = "上午";
            } else {
                str = "下午";
            }
        }

        return str;
    }

}
