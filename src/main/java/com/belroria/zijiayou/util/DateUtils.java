package com.belroria.zijiayou.util;

import com.belroria.carinternet.utils.DateUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

    /**
     * Both arguments are epoch milliseconds; the day count comes from calInterval with unit "d".
     */
    public static int daysBetween(long startTime, long endTime) {
        Date earlydate = new Date(startTime);
        Date latedate = new Date(endTime);
        return DateUtil.calInterval(earlydate, latedate, "d");
    }

    public static String getModifiedTime(String filePath) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // For a missing file, lastModified gives 0, so the epoch is formatted in the default time
        // zone.
        Date date = new Date(new File(filePath).lastModified());
        return formatter.format(date);
    }
}
