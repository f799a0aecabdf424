package com.belroria.carinternet.mrocker.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.belroria.carinternet.utils.IOUtils;
import com.belroria.carinternet.utils.MyLog;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片读取
 */
public class ImageUtil {
    private static final String TAG = ImageUtil.class.getSimpleName();

    /**
     * 读取图片(http(s)地址或本地路径)，按2的倍数缩小，直到图片占用内存不超过maxSize KB；读不到返回null
     */
    public static Bitmap convertBitmap(String picUrl, int maxSize) {
        if (picUrl == null || picUrl.length() == 0) {
            return null;
        }
        byte[] data;
        try {
            data = read(picUrl);
        } catch (IOException e) {
            MyLog.e(TAG, "convertBitmap: " + picUrl, e);
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        long maxBytes = Math.max(1, maxSize) * 1024L;
        int sample = 1;
        while ((long) (options.outWidth / sample) * (options.outHeight / sample) * 4 > maxBytes && options.outWidth / sample > 1) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    private static byte[] read(String picUrl) throws IOException {
        InputStream in;
        HttpURLConnection conn = null;
        if (picUrl.startsWith("http://") || picUrl.startsWith("https://")) {
            conn = (HttpURLConnection) new URL(picUrl).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            try {
                in = conn.getInputStream();
            } catch (IOException e) {
                conn.disconnect();
                throw e;
            }
        } else {
            in = new FileInputStream(picUrl);
        }
        try {
            return IOUtils.toByteArray(in);
        } finally {
            in.close();
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
