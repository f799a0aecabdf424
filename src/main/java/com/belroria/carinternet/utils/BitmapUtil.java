package com.belroria.carinternet.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片的读取、缩放、加水印和保存
 */
public class BitmapUtil {
    private static final String TAG = BitmapUtil.class.getSimpleName();
    /*微信分享缩略图的边长(与Constant.WX_THUMB_SIZE相同)*/
    private static final int WX_THUMB_SIZE = 150;

    /**
     * 计算采样率，使解码后的宽高不小于要求的宽高
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (reqWidth <= 0 || reqHeight <= 0) {
            return inSampleSize;
        }
        while (height / (inSampleSize * 2) >= reqHeight && width / (inSampleSize * 2) >= reqWidth) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    /**
     * 按要求的宽高采样读取本地图片，读不到返回null
     */
    public static Bitmap getSmallBitmap(String filePath, int reqWidth, int reqHeight) {
        if (filePath == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * 读取图片：http(s)地址从网络下载，其他按本地文件读取
     */
    public static Bitmap getBitMap(String path) {
        if (path == null || path.length() == 0) {
            return null;
        }
        if (path.startsWith("http://") || path.startsWith("https://")) {
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(path).openConnection();
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                InputStream in = conn.getInputStream();
                try {
                    return BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                MyLog.e(TAG, "getBitMap: " + path, e);
                return null;
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
        if (path.startsWith("file://")) {
            path = path.substring("file://".length());
        }
        return BitmapFactory.decodeFile(path);
    }

    /**
     * 保存为JPEG
     */
    public static boolean saveBitmap(Bitmap bitmap, File file) {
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
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            MyLog.e(TAG, "saveBitmap: " + file, e);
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

    public static boolean saveBitmap(Bitmap bitmap, String path) {
        return path != null && saveBitmap(bitmap, new File(path));
    }

    /**
     * 加水印：watermark画在右下角，text(可多行)画在左下角；返回新的图片
     */
    public static Bitmap watermarkBitmap(Bitmap src, Bitmap watermark, String text) {
        if (src == null) {
            return null;
        }
        int w = src.getWidth();
        int h = src.getHeight();
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(src, 0, 0, null);
        if (watermark != null) {
            canvas.drawBitmap(watermark, w - watermark.getWidth() - 5, h - watermark.getHeight() - 5, null);
        }
        if (text != null && text.length() > 0) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.YELLOW);
            paint.setTextSize(Math.max(12, h / 24));
            String[] lines = text.split("\n");
            float lineHeight = paint.getTextSize() * 1.2f;
            float y = h - 8 - lineHeight * (lines.length - 1);
            for (String line : lines) {
                canvas.drawText(line, 8, y, paint);
                y += lineHeight;
            }
        }
        return result;
    }

    /**
     * 微信分享用的缩略图：长边缩到150像素
     */
    public static Bitmap createBitmapThumbnail_WX(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (w <= 0 || h <= 0) {
            return null;
        }
        float scale = Math.min(1f, (float) WX_THUMB_SIZE / Math.max(w, h));
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(w * scale)), Math.max(1, Math.round(h * scale)), true);
    }

    public static Bitmap createBitmapThumbnail_WX(String path) {
        return createBitmapThumbnail_WX(getSmallBitmap(path, WX_THUMB_SIZE, WX_THUMB_SIZE));
    }

    public static Bitmap createBitmapThumbnail_WX(byte[] data) {
        if (data == null) {
            return null;
        }
        return createBitmapThumbnail_WX(BitmapFactory.decodeByteArray(data, 0, data.length));
    }
}
