package com.belroria.carinternet.mrocker.util;

import android.content.Context;

import com.belroria.carinternet.utils.CommonUtils;

/**
 * 网络状态(由 CommonUtils 实现)
 */
public class NetWorkUtil {

    /**
     * 是否有可用的网络连接
     */
    public static boolean checkNetworkConnection(Context context) {
        return CommonUtils.hasNetWork(context);
    }
}
