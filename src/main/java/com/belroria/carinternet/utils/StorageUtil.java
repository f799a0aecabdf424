package com.belroria.carinternet.utils;

import android.os.Environment;
import android.os.StatFs;

/**
 * 存储空间
 */
public class StorageUtil {

    /**
     * 外部存储剩余空间是否放得下size字节
     */
    public static boolean isEnoughSDSpace(long size) {
        if (!FileUtils.isExternalStorageAvailable()) {
            return false;
        }
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return stat.getAvailableBytes() > size;
    }
}
