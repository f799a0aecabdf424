package com.belroria.carinternet.mrocker.util;

import com.belroria.carinternet.Deeper;

/**
 * 屏幕信息(由 com.belroria.carinternet.utils.DeviceUtil 实现)
 */
public class DeviceUtil extends com.belroria.carinternet.utils.DeviceUtil {

    /**
     * 屏幕宽度(像素)
     */
    public static int getWidth() {
        return getDisplayWidth(Deeper.context);
    }
}
