package com.belroria.carinternet.utils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Random;
import java.util.regex.Pattern;

/**
 * 数字解析与格式化：解析失败时返回给出的默认值
 */
public class NumberUtil {
    private static final Pattern NUMERIC = Pattern.compile("^\\d+(\\.\\d+)?$");
    private static final Random RANDOM = new Random();

    public static int parseInt(String str, int defaultValue) {
        if (str == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(str.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static long parseLong(String str, long defaultValue) {
        if (str == null) {
            return defaultValue;
        }
        try {
            return Long.parseLong(str.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static float parseFloat(String str, float defaultValue) {
        if (str == null) {
            return defaultValue;
        }
        try {
            return Float.parseFloat(str.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static double parseDouble(String str, double defaultValue) {
        if (str == null) {
            return defaultValue;
        }
        try {
            return Double.parseDouble(str.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * 是否是非负的数字（可带小数）
     */
    public static boolean isNumeric(String str) {
        return str != null && NUMERIC.matcher(str).matches();
    }

    /**
     * [min, max) 之间的随机整数
     */
    public static int getRandom(int min, int max) {
        if (max <= min) {
            return min;
        }
        return min + RANDOM.nextInt(max - min);
    }

    /**
     * 两位数字，不足补0，如 5 -> "05"
     */
    public static String getToFormatNum(int num) {
        return num < 10 && num >= 0 ? "0" + num : String.valueOf(num);
    }

    /**
     * 保留一位小数
     */
    public static String DoubleFormat(double d) {
        return new DecimalFormat("#0.0").format(d);
    }

    public static int convertFloatToInt(float f) {
        return (int) f;
    }

    public static int convertDoubleToInt(double d) {
        return (int) d;
    }

    /**
     * 四舍五入保留scale位小数
     */
    public static float getFloatFromDoubletRoundHalfUp(double d, int scale) {
        if (Double.isNaN(d) || Double.isInfinite(d)) {
            return 0f;
        }
        return new BigDecimal(Double.toString(d)).setScale(scale, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    public static float getFloatFromFloatRoundHalfUp(float f, int scale) {
        if (Float.isNaN(f) || Float.isInfinite(f)) {
            return 0f;
        }
        return new BigDecimal(Float.toString(f)).setScale(scale, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    /**
     * 向上进位保留scale位小数，null时返回null
     */
    public static Float getFloatFromDoubletRoundUp(Double d, int scale) {
        if (d == null || d.isNaN() || d.isInfinite()) {
            return d == null ? null : 0f;
        }
        return new BigDecimal(d.toString()).setScale(scale, BigDecimal.ROUND_UP).floatValue();
    }
}
