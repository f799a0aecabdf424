/*
 * Formats numbers as strings with exactly one, two or three decimals through DecimalFormat, which
 * rounds half-even and uses the default locale's decimal separator.
 */
package com.belroria.carinternet.utils;

import java.text.DecimalFormat;

public class NumberFormatUtils {


    public static String reservationOne(String num) {


        // Null or empty input gives "0.0", while any other text that is not a number makes
        // parseDouble throw NumberFormatException; for example, "3.14159" gives "3.1".
        if (num == null || "".equals(num)) {
            return "0.0";
        }
        DecimalFormat df = new DecimalFormat("#0.0");
        return df.format(Double.parseDouble(num)).toString();
    }
    public static String floatOne(float num) {
        DecimalFormat df = new DecimalFormat("#0.0");
        return df.format(num).toString();
    }
    public static String floatTwo(float num) {
        DecimalFormat df = new DecimalFormat("#0.00");
        return df.format(num).toString();
    }
    public static String floatThree(float num) {
        DecimalFormat df = new DecimalFormat("#0.000");
        return df.format(num).toString();
    }
}
