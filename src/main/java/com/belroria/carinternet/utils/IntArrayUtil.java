/*
 * Holds fixed tables of Android resource ids as public static int arrays, so code elsewhere can
 * turn a plain index into a drawable or string. Tables that share a prefix have equal lengths:
 * addUpKeep_image and addUpKeep_str hold 25 entries each, and diagnose_images and diagnose_str
 * hold 6 each.
 */
package com.belroria.carinternet.utils;

import com.belroria.carinternet.R;

public class IntArrayUtil {
    /**
     * Ten car drawables in order, so index n (0 to 9) gives map_car_red_n; any index outside 0–9
     * throws ArrayIndexOutOfBoundsException.
     */
    public static int[] bitmapArray = {R.drawable.map_car_red_0,
            R.drawable.map_car_red_1, R.drawable.map_car_red_2,
            R.drawable.map_car_red_3, R.drawable.map_car_red_4,
            R.drawable.map_car_red_5, R.drawable.map_car_red_6,
            R.drawable.map_car_red_7, R.drawable.map_car_red_8,
            R.drawable.map_car_red_9};

    /**
     * Twenty-five drawables, where index 0 is jishu_1, so entry n holds jishu_(n+1) and the last
     * index is 24.
     */
    public static int[] addUpKeep_image = {
            R.drawable.jishu_1, R.drawable.jishu_2, R.drawable.jishu_3, R.drawable.jishu_4, R.drawable.jishu_5,
            R.drawable.jishu_6, R.drawable.jishu_7, R.drawable.jishu_8, R.drawable.jishu_9, R.drawable.jishu_10,
            R.drawable.jishu_11, R.drawable.jishu_12, R.drawable.jishu_13, R.drawable.jishu_14, R.drawable.jishu_15,
            R.drawable.jishu_16, R.drawable.jishu_17, R.drawable.jishu_18, R.drawable.jishu_19, R.drawable.jishu_20,
            R.drawable.jishu_21, R.drawable.jishu_22, R.drawable.jishu_23, R.drawable.jishu_24, R.drawable.jishu_25};

    /**
     * Twenty-five string ids, the same count as addUpKeep_image, so any index that is valid for
     * one table is valid for the other.
     */
    public static int[] addUpKeep_str = {
            R.string.shouche, R.string.tiaozhusudu, R.string.yingbipan,
            R.string.xitongjinghua, R.string.kongtiaochonghu, R.string.laban,
            R.string.shouchejuli, R.string.fadongjich, R.string.xunhuanjinghang,
            R.string.airongqich, R.string.fadongjiyou, R.string.biansuqiyou,
            R.string.cahuohuaqian, R.string.qigangbaoyang, R.string.qipaojingyan,
            R.string.yinshizhu, R.string.chejiankeqiti, R.string.diqiuyuanhuo,
            R.string.changgui, R.string.qidongdian, R.string.kongtiaojinghua,
            R.string.zhiliucheng, R.string.yizhouzuopao, R.string.didishan, R.string.geihouzhen
    };

    /**
     * Fifteen drawables, where index 0 is expression_1 and index 14 is expression_15.
     */
    public static int[] expression_img = {
            R.drawable.expression_1, R.drawable.expression_2, R.drawable.expression_3,
            R.drawable.expression_4, R.drawable.expression_5, R.drawable.expression_6,
            R.drawable.expression_7, R.drawable.expression_8, R.drawable.expression_9,
            R.drawable.expression_10, R.drawable.expression_11, R.drawable.expression_12,
            R.drawable.expression_13, R.drawable.expression_14, R.drawable.expression_15
    };

    /**
     * Six drawables at indices 0–5, matching the six entries of diagnose_str by position.
     */
    public static int[] diagnose_images = {
            R.drawable.bluetooth_connect_scan,
            R.drawable.bluetooth_connect_rescan,
            R.drawable.bluetooth_connect_failed,
            R.drawable.bluetooth_connect_too_more_scan,
            R.drawable.bluetooth_connect_earsing_fault_code,
            R.drawable.bluetooth_connect_failed_bluetooth
    };

    /**
     * Six string ids, as many as diagnose_images, so a single index in the range 0–5 reads both
     * tables.
     */
    public static int[] diagnose_str = {
            R.string.diagnose_scan,
            R.string.diagnose_rescan,
            R.string.connect_failed,
            R.string.diagnose_too_more_scan,
            R.string.diagnose_too_more_clear,
            R.string.diagnosing_connecting_bluetooth

    };

    /**
     * 14个银行图标，下标见 CashStyleAdapter(0为其它银行)；目前都用通用的银行卡图标
     */
    public static int[] bankList_icon = {
            R.drawable.insurance_cash_style_bank, R.drawable.insurance_cash_style_bank,
            R.drawable.insurance_cash_style_bank, R.drawable.insurance_cash_style_bank,
            R.drawable.insurance_cash_style_bank, R.drawable.insurance_cash_style_bank,
            R.drawable.insurance_cash_style_bank, R.drawable.insurance_cash_style_bank,
            R.drawable.insurance_cash_style_bank, R.drawable.insurance_cash_style_bank,
            R.drawable.insurance_cash_style_bank, R.drawable.insurance_cash_style_bank,
            R.drawable.insurance_cash_style_bank, R.drawable.insurance_cash_style_bank
    };
}
