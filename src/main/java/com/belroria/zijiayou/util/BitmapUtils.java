package com.belroria.zijiayou.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.belroria.carinternet.utils.BitmapUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

/**
 * 自驾游图片处理：压缩、保存、读取经纬度
 */
public class BitmapUtils {
    /*压缩后图片的宽高*/
    private static final int SMALL_WIDTH = 480;
    private static final int SMALL_HEIGHT = 800;
    /*显示用图片的最大边长*/
    private static final int MAX_SIDE = 1000;

    /**
     * 下载网络图片
     */
    public static Bitmap getBitmapFromUrl(String url) {
        return BitmapUtil.getBitMap(url);
    }

    /**
     * 采样读取本地图片(约480x800)
     */
    public static Bitmap getSmallBitmap(String filePath) {
        return BitmapUtil.getSmallBitmap(filePath, SMALL_WIDTH, SMALL_HEIGHT);
    }

    /**
     * 读取本地图片，宽高都不超过1000像素
     */
    public static Bitmap revitionImageSize(String path) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / sample > MAX_SIDE || options.outHeight / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inSampleSize = sample;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * 压缩后的图片(JPEG)作为上传用的输入流；图片读不到时是空流
     */
    public static InputStream bitmapToStream(String filePath) {
        Bitmap bm = getSmallBitmap(filePath);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        if (bm != null) {
            bm.compress(Bitmap.CompressFormat.JPEG, 80, baos);
        }
        return new ByteArrayInputStream(baos.toByteArray());
    }

    /**
     * 保存为 dir/fileName.jpg，返回文件路径，失败返回null
     */
    public static String savePhotoToSDCard(Bitmap photoBitmap, String path, String photoName) {
        if (photoBitmap == null || path == null || photoName == null) {
            return null;
        }
        File file = new File(path, photoName + ".jpg");
        return BitmapUtil.saveBitmap(photoBitmap, file) ? file.getAbsolutePath() : null;
    }

    /**
     * EXIF的度分秒("31/1,12/1,3456/100")转为十进制度数文字
     */
    public static String transformCoord(String dms) {
        if (dms == null || dms.length() == 0) {
            return "";
        }
        String[] parts = dms.split(",");
        double value = 0;
        double unit = 1;
        for (String part : parts) {
            value += rational(part.trim()) / unit;
            unit *= 60;
        }
        return String.valueOf(value);
    }

    private static double rational(String s) {
        int slash = s.indexOf('/');
        try {
            if (slash < 0) {
                return Double.parseDouble(s);
            }
            double den = Double.parseDouble(s.substring(slash + 1));
            return den == 0 ? 0 : Double.parseDouble(s.substring(0, slash)) / den;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
