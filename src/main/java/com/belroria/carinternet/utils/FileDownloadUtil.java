package com.belroria.carinternet.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 下载文件保存
 */
public class FileDownloadUtil {
    private static final String TAG = FileDownloadUtil.class.getSimpleName();

    public static boolean makeDir(String path) {
        return FileUtils.makeDir(path);
    }

    public static boolean isFileExist(String path) {
        return FileUtils.isExist(path);
    }

    public static boolean isFileExisted(String path) {
        return FileUtils.isExist(path);
    }

    /**
     * 把图片按给定格式写入文件(上级目录不存在时创建)
     */
    public static boolean saveBitmapToLocal(Bitmap bitmap, File file, Bitmap.CompressFormat format) {
        if (bitmap == null || file == null) {
            return false;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            return bitmap.compress(format, 100, out);
        } catch (IOException e) {
            MyLog.e(TAG, "saveBitmapToLocal: " + file, e);
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    MyLog.printStackTrace(e);
                }
            }
        }
    }
}
