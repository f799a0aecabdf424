/*
 * Finds an image by URI in Universal Image Loader's memory cache, otherwise decodes its
 * disk-cached file through BitmapUtil; any failure yields null.
 */
package com.belroria.carinternet.utils;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 获取缓存工具类
 */

public class UILUtils {
    public static Bitmap getImageFromCache(String uri) {
        Bitmap bitmap = null;
        try {
            bitmap = ImageLoader.getInstance().getMemoryCache().get(uri);
            if (bitmap == null) {
                // Reached only on a memory miss; a failed disk lookup or decode is caught below
                // and leaves null.
                String file = ImageLoader.getInstance().getDiskCache().get(uri).getPath();
                bitmap = BitmapUtil.createBitmapThumbnail_WX(file);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }
}
