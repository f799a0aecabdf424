package com.belroria.carinternet.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast提示
 */
public class ToastUtils {

    public static void showStringToast(Context context, String text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void showStringToast(Context context, int resId) {
        if (context == null) {
            return;
        }
        show(context, context.getString(resId), Toast.LENGTH_SHORT);
    }

    /**
     * @param duration 显示时长(毫秒)，Toast只有短、长两种，超过2秒的显示长时间
     */
    public static void showStringToast(Context context, int duration, String text) {
        show(context, text, duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, int resId) {
        showStringToast(context, resId);
    }

    public static void showLongToast(Context context, String text) {
        show(context, text, Toast.LENGTH_LONG);
    }

    public static void showLongToast(Context context, int resId) {
        if (context == null) {
            return;
        }
        show(context, context.getString(resId), Toast.LENGTH_LONG);
    }

    private static void show(Context context, String text, int length) {
        if (context == null || text == null) {
            return;
        }
        Toast.makeText(context, text, length).show();
    }
}
