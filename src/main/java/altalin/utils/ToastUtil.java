package altalin.utils;

import android.content.Context;

/**
 * Toast提示(由 UIHelper.Toast 实现)
 */
public class ToastUtil {

    public static void show(Context context, String text) {
        UIHelper.Toast(context, text);
    }

    public static void show(Context context, int resId) {
        UIHelper.Toast(context, resId);
    }
}
