package com.belroria.carinternet.utils;

import android.content.Context;
import android.util.DisplayMetrics;

import altalin.utils.UIHelper;

/**
 * 尺寸换算
 */
public class DensityUtil {
    /*设计稿的屏幕宽度(dp)*/
    private static final float DESIGN_WIDTH_DP = 360f;

    /**
     * 根据手机的分辨率从 dip 的单位 转成为 px(像素)
     */
    public static int dip2px(Context context, float dpValue) {
        return UIHelper.dip2px(context, dpValue);
    }

    /**
     * 将sp值转换为px值，保证文字大小不变
     */
    public static int spTopx(float spValue, Context context) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    /**
     * 当前屏幕宽度(dp)与设计稿宽度的比率
     */
    public static float getBiLv(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels / dm.density / DESIGN_WIDTH_DP;
    }
}
