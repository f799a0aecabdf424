/*
 * Small date helpers built on DateUtil. They give a day count between two epoch-millisecond times,
 * a file's last-modified time as yyyy-MM-dd HH:mm:ss, and relative chat-time text.
 */
package com.belroria.zijiayou.util;

import com.belroria.carinternet.utils.DateUtil;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

    public static int daysBetween(long startTime, long endTime) {
        Date earlydate = new Date(startTime);
        Date latedate = new Date(endTime);
        return DateUtil.calInterval(earlydate, latedate, "d");
    }

    public static String getModifiedTime(String filePath) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // File.lastModified returns 0 for a missing file, which formats as the epoch start in the
        // default time zone.
        Date date = new Date(new File(filePath).lastModified());
        return formatter.format(date);
    }

    /**
     * 评论、分享的时间：days天内按离现在的远近显示(刚刚、x分钟前、x小时前、x天前)，更早的按format显示
     */
    public static String getChatTime(SimpleDateFormat format, String time, int days) throws ParseException {
        return DateUtil.getTime(format, time, days);
    }
}
