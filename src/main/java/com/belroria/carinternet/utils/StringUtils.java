package com.belroria.carinternet.utils;

import android.content.Context;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.regex.Pattern;

/**
 * 字符串工具
 */
public class StringUtils {
    /*手机号：1开头的11位数字*/
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern NUMBER = Pattern.compile("^\\d+$");

    /**
     * null、空串或只有空白都算空
     */
    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }

    /**
     * 有内容的字符串（服务器返回的"null"也算无效）
     */
    public static boolean isValid(String str) {
        return !isEmpty(str) && !"null".equalsIgnoreCase(str.trim());
    }

    /**
     * 是否是手机号码
     */
    public static boolean isMobileNO(String mobiles) {
        return mobiles != null && MOBILE.matcher(mobiles.trim()).matches();
    }

    /**
     * 同isMobileNO，用于输入框中的号码
     */
    public static boolean isMobileString(String str) {
        return isMobileNO(str);
    }

    /**
     * 是否全是数字
     */
    public static boolean isNumString(String str) {
        return str != null && NUMBER.matcher(str).matches();
    }

    /**
     * 四舍五入保留scale位小数，返回金额文字，如 12.5 -> "12.50"
     */
    public static String getMoneyFromDouble(double money, int scale) {
        if (Double.isNaN(money) || Double.isInfinite(money)) {
            money = 0;
        }
        return new BigDecimal(Double.toString(money)).setScale(scale, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    /**
     * 金额两位小数，如 3 -> "3.00"
     */
    public static String getMoneyFormat(float money) {
        return new DecimalFormat("#0.00").format(new BigDecimal(Float.toString(money)));
    }

    /**
     * 只显示首尾各四分之一的字符，中间用*代替
     */
    public static String passWordString(String str) {
        if (str == null || str.length() < 2) {
            return str;
        }
        int keep = Math.max(1, str.length() / 4);
        StringBuilder sb = new StringBuilder(str.substring(0, keep));
        for (int i = keep; i < str.length() - keep; i++) {
            sb.append('*');
        }
        sb.append(str.substring(str.length() - keep));
        return sb.toString();
    }

    public static String getString(Context context, int resId) {
        return context.getString(resId);
    }
}
