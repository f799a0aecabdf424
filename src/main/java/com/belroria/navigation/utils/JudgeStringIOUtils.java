/*
 * Maps parts of a distance, a bearing and a speed value to raw audio resources, and returns each
 * one as an InputStream opened through Resources.openRawResource. The string-based methods test
 * for a Chinese numeral phrase with contains and return the first match or null.
 * getAudioQianBaiShi reads the digits of a number directly and collects several clips in speaking
 * order. No state is shared, every method is static, and each returned stream is left open for the
 * caller to play and close.
 */
package com.belroria.navigation.utils;

import android.content.Context;

import com.belroria.carinternet.R;
import com.belroria.carinternet.utils.MyLog;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class JudgeStringIOUtils {

    private static final String TAG = JudgeStringIOUtils.class.getSimpleName();

    /**
     * Only the one-thousand and two-thousand phrases are recognized, so any other string yields
     * null; a null str throws NullPointerException at contains.
     */
    public static InputStream getAudioThousand(Context context, String str) {
        InputStream is = null;
        if (str.contains("一千")) {
            is =context.getResources().openRawResource(R.raw.yiqian);
        } else if (str.contains("二千")) {
            is =context.getResources().openRawResource(R.raw.erqian);
        }
        return is;
    }

    /**
     * Branches are tested in order and the first phrase found wins. The two-hundred branch matches
     * 两百 rather than 二百, so a string holding only 二百 returns null.
     */
    public static InputStream getAudioHundred(Context context, String str) {
        InputStream is = null;
        if (str.contains("一百")) {
            is =context.getResources().openRawResource(R.raw.yibai);
        } else if (str.contains("两百")) {
            is =context.getResources().openRawResource(R.raw.erbai);
        } else if (str.contains("三百")) {
            is =context.getResources().openRawResource(R.raw.sanbai);
        } else if (str.contains("四百")) {
            is =context.getResources().openRawResource(R.raw.sibai);
        } else if (str.contains("五百")) {
            is =context.getResources().openRawResource(R.raw.wubai);
        } else if (str.contains("六百")) {
            is =context.getResources().openRawResource(R.raw.liubai);
        } else if (str.contains("七百")) {
            is =context.getResources().openRawResource(R.raw.qibai);
        } else if (str.contains("八百")) {
            is =context.getResources().openRawResource(R.raw.babai);
        } else if (str.contains("九百")) {
            is =context.getResources().openRawResource(R.raw.jiubai);
        }
        return is;
    }

    /**
     * Checks run from ninety down to twenty, so a string containing several tens phrases gets the
     * highest one. There is no ten branch, so 十 or 一十 alone returns null.
     */
    public static InputStream getAudioTen(Context context, String str) {
        InputStream is = null;
        if (str.contains("九十")) {
            is =context.getResources().openRawResource(R.raw.jiushi);
        } else if (str.contains("八十")) {
            is =context.getResources().openRawResource(R.raw.bashi);
        } else if (str.contains("七十")) {
            is =context.getResources().openRawResource(R.raw.qishi);
        } else if (str.contains("六十")) {
            is =context.getResources().openRawResource(R.raw.liushi);
        } else if (str.contains("五十")) {
            is =context.getResources().openRawResource(R.raw.wushi);
        } else if (str.contains("四十")) {
            is =context.getResources().openRawResource(R.raw.sishi);
        } else if (str.contains("三十")) {
            is =context.getResources().openRawResource(R.raw.sanshi);
        } else if (str.contains("二十")) {
            is =context.getResources().openRawResource(R.raw.ershi);
        }
        return is;
    }
    /**
     * Reads the thousands, hundreds and tens digits of the truncated distance, appends one clip
     * for each nonzero digit, then adds the R.raw.mi clip; the ones digit is never voiced.
     * Example: dis = 1257.9 becomes "1257" and yields yiqian, erbai, wushi, mi. dis = 305 yields
     * sanbai, mi, because the tens digit '0' has no case.
     */
    public static List<InputStream> getAudioQianBaiShi(Context context,float dis) {
        List<InputStream> listInputStream = new ArrayList<>();
        InputStream is;
        int qian;
        int bai;
        int shi;
        // Distances of 3000 or more return null instead of a list, so a four-digit value that
        // reaches the switches always starts with 1 or 2, matching the two thousand cases.
        if (dis >= 3000) {
            listInputStream = null;
        } else {
            // The cast truncates toward zero, so 999.9 becomes "999"; a negative value keeps its
            // minus sign, which matches no switch case.
            String str_dis = (int) dis + "";
            MyLog.e(TAG,"dis:" + str_dis);
            //语音合成 千
            if (str_dis.length() == 4) {
                is = null;
                // charAt returns a char that is widened to int here, so the switch still matches
                // the character constants but the log prints the code point, for example 49 for
                // '1'.
                qian =str_dis.charAt(str_dis.length() - 4);
                MyLog.e(TAG,"qian:" + qian);
                switch (qian) {
                    case '1':
                        is =context.getResources().openRawResource(R.raw.yiqian);
                        break;
                    case '2':
                        is =context.getResources().openRawResource(R.raw.erqian);
                        break;
                }
                if (is != null) {
                    listInputStream.add(is);
                }
            }

            //语音合成 百
            if (str_dis.length() >= 3) {
                is = null;
                bai =str_dis.charAt(str_dis.length() - 3);
                MyLog.e(TAG,"bai:" + bai);
                switch (bai) {
                    case '1':
                        is =context.getResources().openRawResource(R.raw.yibai);
                        break;
                    case '2':
                        is =context.getResources().openRawResource(R.raw.erbai);
                        break;
                    case '3':
                        is =context.getResources().openRawResource(R.raw.sanbai);
                        break;
                    case '4':
                        is =context.getResources().openRawResource(R.raw.sibai);
                        break;
                    case '5':
                        is =context.getResources().openRawResource(R.raw.wubai);
                        break;
                    case '6':
                        is =context.getResources().openRawResource(R.raw.liubai);
                        break;
                    case '7':
                        is =context.getResources().openRawResource(R.raw.qibai);
                        break;
                    case '8':
                        is =context.getResources().openRawResource(R.raw.babai);
                        break;
                    case '9':
                        is =context.getResources().openRawResource(R.raw.jiubai);
                        break;
                }
                if (is != null) {
                    listInputStream.add(is);
                }
            }

            //语音合成 十
            if (str_dis.length() >= 2) {
                is = null;
                shi =str_dis.charAt(str_dis.length() - 2);
                MyLog.e(TAG,"shi:" + shi);
                switch (shi) {
                    case '1':
                        is = context.getResources().openRawResource(R.raw.yishi);
                        break;
                    case '2':
                        is =context.getResources().openRawResource(R.raw.ershi);
                        break;
                    case '3':
                        is =context.getResources().openRawResource(R.raw.sanshi);
                        break;
                    case '4':
                        is =context.getResources().openRawResource(R.raw.sishi);
                        break;
                    case '5':
                        is =context.getResources().openRawResource(R.raw.wushi);
                        break;
                    case '6':
                        is =context.getResources().openRawResource(R.raw.liushi);
                        break;
                    case '7':
                        is =context.getResources().openRawResource(R.raw.qishi);
                        break;
                    case '8':
                        is =context.getResources().openRawResource(R.raw.bashi);
                        break;
                    case '9':
                        is =context.getResources().openRawResource(R.raw.jiushi);
                        break;
                }
                if (is != null) {
                    listInputStream.add(is);
                }
            }
            // Appended last in every non-null result, so a distance below 10 returns a one-element
            // list.
            listInputStream.add(context.getResources().openRawResource(R.raw.mi));
        }
        return listInputStream;
    }


    /**
     * 根据方位角返回对应的方向播报音频
     * @param bearing
     */
    public static InputStream getBearing(Context context,float bearing) {
        // The value is compared against 45, 135, 225 and 315. The open range 45 to 135 picks
        // from_e_to_w, and the half-open ranges from 135 and from 225 pick from_n_to_s and
        // from_w_to_e. Everything else, including exactly 45, 315 and above, negative values and
        // NaN, falls to from_s_to_n. Example: 180 gives from_n_to_s.
        InputStream is;
        if (45 < bearing && bearing < 135) {
            is =context.getResources().openRawResource(R.raw.from_e_to_w);
        } else if (135 <= bearing && bearing < 225) {
            is =context.getResources().openRawResource(R.raw.from_n_to_s);
        } else if (225 <= bearing && bearing < 315) {
            is =context.getResources().openRawResource(R.raw.from_w_to_e);
        } else {
            is =context.getResources().openRawResource(R.raw.from_s_to_n);
        }
        return is;
    }

    /**
     * The value is truncated to int and bucketed in order, so a shared bound goes to the lower
     * bucket. 0 to 10 gives yanzhongyongdu, 11 to 20 zhongduyongdu, 21 to 30 qingduyongdu, 31 to
     * 40 jibenchangtong, and above 40 changtong. Example: 20.9 truncates to 20 and lands in the
     * second bucket.
     */
    public static InputStream getAsInfo(Context context, double as) {
        InputStream is = null;
        int spd = (int) as;
        // Only values at or below -1 reach this null return; -0.5 truncates to 0 and gets the
        // first clip.
        if (spd < 0) {
            return is;
        } else if (spd <= 10 && spd >= 0) {
            is = context.getResources().openRawResource(R.raw.yanzhongyongdu);
        } else if (spd <= 20 && spd >= 10) {
            is = context.getResources().openRawResource(R.raw.zhongduyongdu);
        } else if (spd <= 30 && spd >= 20) {
            is = context.getResources().openRawResource(R.raw.qingduyongdu);
        } else if (spd <= 40 && spd >= 30) {
            is = context.getResources().openRawResource(R.raw.jibenchangtong);
        } else {
            is = context.getResources().openRawResource(R.raw.changtong);
        }
        return is;
    }
}
