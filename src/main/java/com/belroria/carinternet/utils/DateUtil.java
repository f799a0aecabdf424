package com.belroria.carinternet.utils;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 日期时间的格式化与解析。
 * 常用的文字格式：服务器时间 "yyyy-MM-dd HH:mm:ss"；设备(摄像头)时间 "yyyy-MM-dd_HH:mm:ss"(日期和时间用"_"分开)；
 * 紧凑格式 "yyyyMMddHHmmss"、"yyyyMMdd"；月份 "yyyyMM"。
 * 读取时间文字的方法都能识别以上各种格式，读不出时返回0(long)或null(Date)。
 */
public class DateUtil {
    private static final String TAG = DateUtil.class.getSimpleName();

    private static final String YMD_HMS = "yyyy-MM-dd HH:mm:ss";
    private static final String YMD_HMS_UNDERLINE = "yyyy-MM-dd_HH:mm:ss";
    private static final String YMD = "yyyy-MM-dd";
    private static final String[] WEEK_CN = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
    /*摄像头文件名中的时间：/yyMMddHHmmss_ 或 /yyyyMMddHHmmss_*/
    private static final Pattern CAMERA_FILE_TIME = Pattern.compile("/(\\d{12}|\\d{14})_");

    private static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern).format(date);
    }

    private static String format(String pattern, long millis) {
        return format(pattern, new Date(millis));
    }

    /**
     * 按给定格式完整解析，解析不了返回null
     */
    private static Date parse(String pattern, String s) {
        if (s == null) {
            return null;
        }
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        sdf.setLenient(false);
        ParsePosition pos = new ParsePosition(0);
        Date date = sdf.parse(s.trim(), pos);
        return date != null && pos.getIndex() == s.trim().length() ? date : null;
    }

    /**
     * 识别常用的各种时间文字，读不出返回null。
     * 纯数字：14位为yyyyMMddHHmmss，8位为yyyyMMdd，其他长度按时间戳(不超过10位为秒，否则毫秒)
     */
    private static Date parseAny(String s) {
        if (s == null) {
            return null;
        }
        String t = s.trim();
        if (t.length() == 0) {
            return null;
        }
        if (t.matches("\\d+")) {
            if (t.length() == 14) {
                return parse("yyyyMMddHHmmss", t);
            }
            if (t.length() == 8) {
                return parse("yyyyMMdd", t);
            }
            try {
                long v = Long.parseLong(t);
                return new Date(t.length() <= 10 ? v * 1000 : v);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        t = t.replace('_', ' ').replace('/', '-');
        String[] patterns = {YMD_HMS, "yyyy-MM-dd HH:mm", YMD, "yyyy年M月d日 H时m分", "yyyy年M月d日 HH:mm", "yyyy年M月d日", "yyyy.MM.dd"};
        for (String p : patterns) {
            Date d = parse(p, t);
            if (d != null) {
                return d;
            }
        }
        return null;
    }

    private static long parseMillis(String s) {
        Date d = parseAny(s);
        return d == null ? 0 : d.getTime();
    }

    /**
     * 把时间文字换成另一种格式；读不出时原样返回
     */
    private static String convert(String s, String outPattern) {
        Date d = parseAny(s);
        return d == null ? s : format(outPattern, d);
    }

    // ---------------------------------------------------------------- 当前时间

    public static Calendar getInstance() {
        return Calendar.getInstance();
    }

    public static Date getNow() {
        return new Date();
    }

    /**
     * 当前时间(毫秒)
     */
    public static long getNowTime() {
        return System.currentTimeMillis();
    }

    /**
     * 当前时间(毫秒)
     */
    public static long getTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * 今天，yyyyMMdd(纯数字，可按整数比较)
     */
    public static String getCurrentDate() {
        return format("yyyyMMdd", new Date());
    }

    /**
     * 本月，yyyyMM
     */
    public static String getNowMonth() {
        return format("yyyyMM", new Date());
    }

    /**
     * 现在，yyyy-MM-dd HH:mm
     */
    public static String getNowYMD_HM() {
        return format("yyyy-MM-dd HH:mm", new Date());
    }

    /**
     * 现在是否是白天(6点到18点)
     */
    public static boolean isDayTime() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        return hour >= 6 && hour < 18;
    }

    // ---------------------------------------------------------------- 时间文字 -> 毫秒

    /**
     * 服务器时间(yyyy-MM-dd HH:mm:ss，也识别其他常用格式)的毫秒数，读不出返回0
     */
    public static long getLong(String time) {
        return parseMillis(time);
    }

    public static long getYMDHMS(String time) {
        return parseMillis(time);
    }

    /**
     * yyyy-MM-dd_HH:mm:ss 的毫秒数
     */
    public static long getLongFromYMD_HMS(String time) {
        return parseMillis(time);
    }

    /**
     * yyyyMMddHHmmss 的毫秒数
     */
    public static long getLongFromYMDHMS(String time) {
        return parseMillis(time);
    }

    /**
     * yyyy-MM-dd 的毫秒数(当天0点)
     */
    public static long getLongFromYMD(String date) {
        return parseMillis(date);
    }

    /**
     * yyyyMMdd 的毫秒数(当天0点)
     */
    public static long getLong_yyyyMMdd(String date) {
        return parseMillis(date);
    }

    /**
     * yyyy年MM月dd日 的毫秒数
     */
    public static long getYMDLong(String date) {
        return parseMillis(date);
    }

    /**
     * 时刻 HH:mm:ss 距当天0点的毫秒数，读不出返回0
     */
    public static long getLong_HSM(String time) {
        Date d = parse("HH:mm:ss", time);
        if (d == null) {
            return 0;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        return ((c.get(Calendar.HOUR_OF_DAY) * 60L + c.get(Calendar.MINUTE)) * 60 + c.get(Calendar.SECOND)) * 1000;
    }

    /**
     * 时间文字的秒数
     */
    public static long convertDateToSecond(String time) {
        return parseMillis(time) / 1000;
    }

    /**
     * 摄像头图片名中的时间 "20"+yyMMddHHmmss(即yyyyMMddHHmmss) 的毫秒数
     */
    public static long getFormatCFlistImageTime(String time) throws ParseException {
        return new SimpleDateFormat("yyyyMMddHHmmss").parse(time).getTime();
    }

    /**
     * 摄像头返回的文件列表(每个文件名含 /yyMMddHHmmss_)中最晚的文件时间(毫秒)
     */
    public static long getMaxCameraTime(String files) throws ParseException {
        Matcher m = CAMERA_FILE_TIME.matcher(files == null ? "" : files);
        long max = -1;
        while (m.find()) {
            String t = m.group(1);
            long time = getFormatCFlistImageTime(t.length() == 12 ? "20" + t : t);
            if (time > max) {
                max = time;
            }
        }
        if (max < 0) {
            throw new ParseException("no camera file time: " + files, 0);
        }
        return max;
    }

    /**
     * 两个 yyyy-MM-dd_HH:mm:ss 相差的毫秒数(end - start)
     */
    public static long getBetweenStartAndEnd(String start, String end) {
        return parseMillis(end) - parseMillis(start);
    }

    // ---------------------------------------------------------------- 时间文字 -> Date / 数字

    /**
     * 时间文字的Date，读不出返回null
     */
    public static Date getDate(String time) {
        return parseAny(time);
    }

    /**
     * yyyyMMdd 的Date
     */
    public static Date getDate_yyyyMMdd(String date) {
        return parseAny(date);
    }

    /**
     * yyyy-MM-dd 的Date
     */
    public static Date getYMD(String date) {
        return parseAny(date);
    }

    /**
     * date 的 field(Calendar字段)加上 amount 后的日期；date为null时返回null
     */
    public static Date getDate(Date date, int field, int amount) {
        if (date == null) {
            return null;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(field, amount);
        return c.getTime();
    }

    private static Calendar calendarOf(String time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(parseMillis(time));
        return c;
    }

    /**
     * 月份(0~11)
     */
    public static int getMonth(String time) {
        return calendarOf(time).get(Calendar.MONTH);
    }

    public static int getDay(String time) {
        return calendarOf(time).get(Calendar.DAY_OF_MONTH);
    }

    public static int getHour(String time) {
        return calendarOf(time).get(Calendar.HOUR_OF_DAY);
    }

    public static int getMinute(String time) {
        return calendarOf(time).get(Calendar.MINUTE);
    }

    // ---------------------------------------------------------------- 毫秒 / Date -> 时间文字

    /**
     * 秒数的 yyyy-MM-dd HH:mm:ss
     */
    public static String getString(long seconds) {
        return format(YMD_HMS, seconds * 1000);
    }

    public static String getString(Date date) {
        return format(YMD_HMS, date);
    }

    /**
     * 毫秒数的 yyyy-MM-dd HH:mm:ss
     */
    public static String getStringByMills(long millis) {
        return format(YMD_HMS, millis);
    }

    /**
     * 毫秒数的 yyyy-MM-dd_HH:mm:ss
     */
    public static String getStringYMD_HMS(long millis) {
        return format(YMD_HMS_UNDERLINE, millis);
    }

    public static String getStringYMD_HMS(Date date) {
        return format(YMD_HMS_UNDERLINE, date);
    }

    public static String getNormalUnderLineString(Date date) {
        return format(YMD_HMS_UNDERLINE, date);
    }

    /**
     * 设备缓存接口用的时间 yyyy-MM-dd_HH:mm:ss
     */
    public static String getOBDCacheCurrentTime(long millis) {
        return format(YMD_HMS_UNDERLINE, millis);
    }

    /**
     * start(yyyy-MM-dd_HH:mm:ss)加上millis毫秒后的 yyyy-MM-dd_HH:mm:ss
     */
    public static String getEndYMD_HMS(String start, long millis) {
        return format(YMD_HMS_UNDERLINE, parseMillis(start) + millis);
    }

    /**
     * yyyyMMddHHmmss 换成 yyyy-MM-dd_HH:mm:ss
     */
    public static String getVideoYMD_HMSTime(String time) {
        return convert(time, YMD_HMS_UNDERLINE);
    }

    /**
     * start(yyyy-MM-dd_HH:mm:ss)加上millis毫秒后的时刻 HH:mm:ss
     */
    public static String getHSM(String start, long millis) {
        return format("HH:mm:ss", parseMillis(start) + millis);
    }

    public static String getStringYYYYMMDDHHMMSS(Date date) {
        return format("yyyyMMddHHmmss", date);
    }

    public static String getStringYYMMDDHHMMSS(Date date) {
        return format("yyMMddHHmmss", date);
    }

    /**
     * yyyyMMdd(纯数字)
     */
    public static String getString_yyyyMMdd(Date date) {
        return format("yyyyMMdd", date);
    }

    /**
     * yyyy-MM-dd
     */
    public static String getStringYMD(Date date) {
        return format(YMD, date);
    }

    /**
     * yyyy年M月d日
     */
    public static String getStringYSINGLEMD(Date date) {
        return format("yyyy年M月d日", date);
    }

    public static String getSimpleString(Date date) {
        return format("yyyy-MM-dd HH:mm", date);
    }

    /**
     * 毫秒数的 yyyy-MM-dd
     */
    public static String getYearMonthDay(long millis) {
        return format(YMD, millis);
    }

    /**
     * 毫秒数的 yyyy/MM/dd
     */
    public static String getYMDString(long millis) {
        return format("yyyy/MM/dd", millis);
    }

    /**
     * 毫秒数的 yyyy.MM.dd
     */
    public static String getYmDSplitByPoint(long millis) {
        return format("yyyy.MM.dd", millis);
    }

    /**
     * 毫秒数的 yyyyMM
     */
    public static String getYEARMONTH(long millis) {
        return format("yyyyMM", millis);
    }

    /**
     * 毫秒数的 yyyy年MM月
     */
    public static String getYEARAndMONTH(long millis) {
        return format("yyyy年MM月", millis);
    }

    /**
     * 毫秒数的 yyyy年MM月dd日
     */
    public static String getYEARMONTHDATE(long millis) {
        return format("yyyy年MM月dd日", millis);
    }

    /**
     * 毫秒数的 yyyy年MM月dd日 HH:mm
     */
    public static String getYMDTime(long millis) {
        return format("yyyy年MM月dd日 HH:mm", millis);
    }

    /**
     * 毫秒数的 yyyy-MM-dd HH:mm
     */
    public static String getYMDHM(long millis) {
        return format("yyyy-MM-dd HH:mm", millis);
    }

    /**
     * 时间文字换成 yyyy-MM-dd HH:mm；读不出时原样返回
     */
    public static String getYMDHM(String time) {
        return convert(time, "yyyy-MM-dd HH:mm");
    }

    /**
     * 界面上选的 yyyy-MM-dd HH:mm 换成保存和上传用的 yyyy-MM-dd HH:mm:ss
     */
    public static String getYDHM(String time) {
        return convert(time, YMD_HMS);
    }

    /**
     * 毫秒数的 yyyy年MM月dd日 HH:mm(违章时间，日期和时刻之间没有分隔)
     */
    public static String getWeiZhangTime(long millis) {
        return format("yyyy年MM月dd日HH:mm", millis);
    }

    /**
     * 毫秒数的 M月d(如 3月15)
     */
    public static String getMonthAndDate(long millis) {
        return format("M月d", millis);
    }

    public static String getMonthAndDate(String time) {
        return convert(time, "M月d");
    }

    /**
     * 毫秒数的 M月d日
     */
    public static String getMonthSingleDate(long millis) {
        return format("M月d日", millis);
    }

    /**
     * 毫秒数的 MM月dd日
     */
    public static String getMDString(long millis) {
        return format("MM月dd日", millis);
    }

    /**
     * 毫秒数的 MM-dd
     */
    public static String getMonthAndDay(long millis) {
        return format("MM-dd", millis);
    }

    public static String getMMDD(long millis) {
        return format("MM-dd", millis);
    }

    /**
     * 毫秒数的 MM-dd HH:mm
     */
    public static String getDateHourMinute(long millis) {
        return format("MM-dd HH:mm", millis);
    }

    /**
     * 毫秒数的 HH:mm
     */
    public static String getHourMinute(long millis) {
        return format("HH:mm", millis);
    }

    /**
     * 毫秒数的 HH:mm:ss
     */
    public static String getHms(long millis) {
        return format("HH:mm:ss", millis);
    }

    /**
     * 列表下拉刷新的时间 MM-dd HH:mm
     */
    public static String getRefreshTime(long millis) {
        return format("MM-dd HH:mm", millis);
    }

    /**
     * yyyy-MM-dd_HH:mm:ss 换成 MM-dd HH:mm:ss
     */
    public static String getStringFromMD_HMS(String time) {
        return convert(time, "MM-dd HH:mm:ss");
    }

    /**
     * yyyy-MM-dd HH:mm:ss 换成 MM-dd HH:mm
     */
    public static String getStringFromYMDHMS(String time) {
        return convert(time, "MM-dd HH:mm");
    }

    /**
     * 把time按inFormat解析后按outFormat输出；解析不了时原样返回
     */
    public static String formatChange(SimpleDateFormat outFormat, SimpleDateFormat inFormat, String time) {
        if (time == null) {
            return null;
        }
        try {
            return outFormat.format(inFormat.parse(time));
        } catch (ParseException e) {
            MyLog.d(TAG, "formatChange: " + time);
            return time;
        }
    }

    /**
     * yyyy年MM月dd日 换成 yyyy-MM-dd
     */
    public static String getFormatorDate(String date) {
        return convert(date, YMD);
    }

    /**
     * 自驾游活动时间：服务器时间换成 yyyy年M月d日 H时m分(日期和时刻用空格分开)
     */
    public static String getActionDate(String time) {
        return convert(time, "yyyy年M月d日 H时m分");
    }

    /**
     * 界面上的 yyyy年M月d日 H时m分 换成服务器时间 yyyy-MM-dd HH:mm:ss
     */
    public static String getActionServerDate(String time) {
        return convert(time, YMD_HMS);
    }

    /**
     * 照片EXIF时间 yyyy:MM:dd HH:mm:ss 换成服务器时间 yyyy-MM-dd HH:mm:ss；读不出时原样返回
     */
    public static String getPhotoTime(String exifTime) {
        Date d = parse("yyyy:MM:dd HH:mm:ss", exifTime);
        return d == null ? exifTime : format(YMD_HMS, d);
    }

    /**
     * 照片说明用的时间 yyyy.MM.dd HH:mm(日期和时刻用空格分开)
     */
    public static String getPhotoIntroTime(String time) {
        return convert(time, "yyyy.MM.dd HH:mm");
    }

    /**
     * 照片分组标题用的时间 yyyy年MM月dd日 HH:mm(第一段是日期)
     */
    public static String getHeaderPhotoTime(String time) {
        return convert(time, "yyyy年MM月dd日 HH:mm");
    }

    /**
     * 图表底部的日期：yyyy-MM-dd_HH:mm:ss 换成 "MM-dd" 换行 星期
     */
    public static String getMDAndWeek(String time) {
        Date d = parseAny(time);
        if (d == null) {
            return time;
        }
        return format("MM-dd", d) + "\n" + getWeekCn(d);
    }

    public static String getWeekCn(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return WEEK_CN[c.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /**
     * 日期文字(如 yyyy年MM月dd日)是星期几；读不出返回""
     */
    public static String getWeekCn(String date) {
        Date d = parseAny(date);
        return d == null ? "" : getWeekCn(d);
    }

    /**
     * 与今天相比的日期：今天、昨天、明天，其他为 MM月dd日
     */
    public static String getDayToToday(String time) {
        Date d = parseAny(time);
        if (d == null) {
            return "";
        }
        int offset = calInterval(new Date(), d, "d");
        if (offset == 0) {
            return "今天";
        } else if (offset == -1) {
            return "昨天";
        } else if (offset == 1) {
            return "明天";
        }
        return format("MM月dd日", d);
    }

    /**
     * 按时间离现在的远近显示：1分钟内"刚刚"，1小时内"x分钟前"，1天内"x小时前"，days天内"x天前"，
     * 更早的按format显示。time读不出时抛出ParseException
     */
    public static String getTime(SimpleDateFormat format, String time, int days) throws ParseException {
        Date d = parseAny(time);
        if (d == null) {
            throw new ParseException("Unparseable date: " + time, 0);
        }
        long diff = System.currentTimeMillis() - d.getTime();
        if (diff >= 0) {
            if (diff < 60 * 1000L) {
                return "刚刚";
            } else if (diff < 60 * 60 * 1000L) {
                return diff / (60 * 1000L) + "分钟前";
            } else if (diff < 24 * 60 * 60 * 1000L) {
                return diff / (60 * 60 * 1000L) + "小时前";
            } else if (diff < days * 24 * 60 * 60 * 1000L) {
                return diff / (24 * 60 * 60 * 1000L) + "天前";
            }
        }
        return format.format(d);
    }

    /**
     * time按format输出；time读不出时抛出ParseException
     */
    public static String getTime(SimpleDateFormat format, String time) throws ParseException {
        Date d = parseAny(time);
        if (d == null) {
            throw new ParseException("Unparseable date: " + time, 0);
        }
        return format.format(d);
    }

    // ---------------------------------------------------------------- 时长

    /**
     * 播放时间：mm:ss，超过1小时为 HH:mm:ss
     */
    public static String generateTime(long millis) {
        long totalSeconds = millis / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;
        return hours > 0 ? String.format("%02d:%02d:%02d", hours, minutes, seconds)
                : String.format("%02d:%02d", minutes, seconds);
    }

    /**
     * 视频时长(秒)：mm:ss，超过1小时为 HH:mm:ss
     */
    public static String formatDownLoadVideoTime(long seconds) {
        return generateTime(seconds * 1000);
    }

    /**
     * 行程录像时长(毫秒)：mm:ss，超过1小时为 HH:mm:ss
     */
    public static String formatPhotoCamera(long millis) {
        return generateTime(millis);
    }

    /**
     * 停留(行驶)时长：x天x小时x分钟、x小时x分钟、x分钟，不到1分钟为x秒
     */
    public static String formatCarLocuStopTime(long millis) {
        if (millis < 0) {
            millis = 0;
        }
        long totalMinutes = millis / (60 * 1000);
        long days = totalMinutes / (24 * 60);
        long hours = totalMinutes / 60 % 24;
        long minutes = totalMinutes % 60;
        if (days > 0) {
            return days + "天" + hours + "小时" + minutes + "分钟";
        } else if (hours > 0) {
            return hours + "小时" + minutes + "分钟";
        } else if (minutes > 0) {
            return minutes + "分钟";
        }
        return millis / 1000 + "秒";
    }

    /**
     * 时长(毫秒)：h:min，如 1:30，不到1小时为 0:05
     */
    public static String getHmFromMilliSeconds(long millis) {
        long totalMinutes = millis / (60 * 1000);
        return totalMinutes / 60 + ":" + String.format("%02d", totalMinutes % 60);
    }

    /**
     * 秒数中的整小时数
     */
    public static long getHourNum(long seconds) {
        return seconds / 3600;
    }

    /**
     * 秒数去掉整小时后的分钟数
     */
    public static long getMinuteNum(long seconds) {
        return seconds % 3600 / 60;
    }

    /**
     * 两个秒数相差的小时数(first - second)
     */
    public static long getHourOffset(long firstSeconds, long secondSeconds) {
        return (firstSeconds - secondSeconds) / 3600;
    }

    // ---------------------------------------------------------------- 日、月的计算

    private static Calendar dayStart(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /**
     * 从early到late的间隔(late - early)。unit："d"/"D"按日历天数，"h"小时，"m"分钟，"s"秒
     */
    public static int calInterval(Date early, Date late, String unit) {
        if ("d".equalsIgnoreCase(unit)) {
            return getDayOffset(early, late);
        }
        long diff = late.getTime() - early.getTime();
        if ("h".equalsIgnoreCase(unit)) {
            return (int) (diff / (60 * 60 * 1000L));
        } else if ("m".equals(unit)) {
            return (int) (diff / (60 * 1000L));
        }
        return (int) (diff / 1000L);
    }

    /**
     * 从start到end相差的日历天数(end - start)
     */
    public static int getDayOffset(Date start, Date end) {
        Calendar s = dayStart(start);
        Calendar e = dayStart(end);
        int sign = 1;
        if (e.before(s)) {
            Calendar t = s;
            s = e;
            e = t;
            sign = -1;
        }
        int days = 0;
        while (s.get(Calendar.YEAR) < e.get(Calendar.YEAR)) {
            days += s.getActualMaximum(Calendar.DAY_OF_YEAR) - s.get(Calendar.DAY_OF_YEAR) + 1;
            s.set(Calendar.DAY_OF_YEAR, 1);
            s.add(Calendar.YEAR, 1);
        }
        days += e.get(Calendar.DAY_OF_YEAR) - s.get(Calendar.DAY_OF_YEAR);
        return sign * days;
    }

    public static boolean isSameDay(Date a, Date b) {
        return a != null && b != null && getDayOffset(a, b) == 0;
    }

    private static Calendar monthOf(String month) {
        Date d = parse("yyyyMM", month);
        Calendar c = Calendar.getInstance();
        if (d != null) {
            c.setTime(d);
        }
        return c;
    }

    /**
     * 上个月，yyyyMM
     */
    public static String getPreMonth(String month) {
        Calendar c = monthOf(month);
        c.add(Calendar.MONTH, -1);
        return format("yyyyMM", c.getTime());
    }

    /**
     * 下个月，yyyyMM
     */
    public static String getNextMonth(String month) {
        Calendar c = monthOf(month);
        c.add(Calendar.MONTH, 1);
        return format("yyyyMM", c.getTime());
    }

    /**
     * month(yyyyMM)是否是本月；也可以是以yyyyMM开头的日期(如yyyyMMdd)
     */
    public static boolean isCurMonth(String month) {
        return month != null && month.startsWith(getNowMonth());
    }

    /**
     * month(yyyyMM)的天数
     */
    public static int getMonthDays(String month) {
        return monthOf(month).getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * date所在月的天数
     */
    public static int getDaysForCurrMonth(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * month(yyyyMM)已有数据的天数：本月为今天是几号，其他月为该月天数
     */
    public static int getDaysCount(String month) {
        if (getNowMonth().equals(month)) {
            return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        }
        return getMonthDays(month);
    }

    /**
     * 两位数字，如 7 -> "07"
     */
    public static String getDate(int num) {
        return num < 10 ? "0" + num : String.valueOf(num);
    }

    /**
     * 从 yyyyMM 那个月到本月，每月一项（name 如 "3月"，year 如 "2016"），按时间先后
     */
    public static java.util.List<com.belroria.carinternet.bean.HistoryDataMonth> getListYearAndMonth(String yyyyMM) {
        java.util.List<com.belroria.carinternet.bean.HistoryDataMonth> months = new java.util.ArrayList<com.belroria.carinternet.bean.HistoryDataMonth>();
        int year = Integer.parseInt(yyyyMM.substring(0, 4));
        int month = Integer.parseInt(yyyyMM.substring(4, 6));
        Calendar now = Calendar.getInstance();
        int nowYear = now.get(Calendar.YEAR);
        int nowMonth = now.get(Calendar.MONTH) + 1;
        while (year < nowYear || (year == nowYear && month <= nowMonth)) {
            months.add(new com.belroria.carinternet.bean.HistoryDataMonth(String.valueOf(year), month + "月"));
            if (++month > 12) {
                month = 1;
                year++;
            }
        }
        return months;
    }
}
