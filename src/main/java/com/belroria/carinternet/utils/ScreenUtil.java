package com.belroria.carinternet.utils;

import android.app.Activity;
import android.graphics.Rect;

/**
 * 屏幕信息
 */
public class ScreenUtil {

    /**
     * 状态栏高度(像素)：窗口可见区域的顶端；还没有布局时取系统的 status_bar_height
     */
    public static int getStatusBarHeight(Activity activity) {
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        if (frame.top > 0) {
            return frame.top;
        }
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }
}
