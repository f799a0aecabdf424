/*
 * Captures screens and video frames as JPEG images. Activity screenshots come from the window's
 * decor-view drawing cache with the status bar cut off; they can have a second bitmap drawn over
 * them at a vertical offset, and are then either saved to one fixed file on external storage or
 * returned as bytes. Video frames are pulled with MediaMetadataRetriever, shrunk by saveBitmap to
 * about 100 KB and written under Constant.PHOTO_CAPTURE_IMAGE. When a trip video object is
 * supplied, a SynchronPic row describing the image is also inserted through SynchronPicDao.
 */
package com.belroria.carinternet.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.view.View;

import com.belroria.carinternet.constant.Constant;
import com.belroria.carinternet.dao.CarLocusDao;
import com.belroria.carinternet.dao.SynchronPicDao;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.entity.CaptureVideo;
import com.belroria.carinternet.entity.CarLocus;
import com.belroria.carinternet.entity.CuttingVideo;
import com.belroria.carinternet.entity.SynchronPic;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public class ScreenShotUtil {
    private static final String TAG = ScreenShotUtil.class.getSimpleName();

    /**
     * 截取activity全屏界面（去掉状态栏）
     *
     * @param activity
     * @return：截屏bitmap
     */
    public static Bitmap takeScreenShot(Activity activity) {
        // The decor view covers the whole window, status bar included, so the crop starts at the
        // status bar height. Example: a 1080×1920 cache with a 72-pixel bar gives a 1080×1848
        // bitmap starting at row 72. The crop is made before destroyDrawingCache frees the cache
        // it reads from.
        View view = activity.getWindow().getDecorView();

        // 强制构建绘图缓存
        view.buildDrawingCache();

        // 返回这个缓存视图
        Bitmap bitmap = view.getDrawingCache();

        // 获取状态栏高度
        int statusBarHeight = ScreenUtil.getStatusBarHeight(activity);
        // 去掉状态栏
        Bitmap resBitmap = Bitmap.createBitmap(bitmap,
                0,
                statusBarHeight,
                bitmap.getWidth(),
                bitmap.getHeight()
                        - statusBarHeight);
        // 释放资源
        view.destroyDrawingCache();
        return resBitmap;
    }

    public static boolean compressAndSavePic(Bitmap bitmap, String filepath) {

        // Saving takes two JPEG steps. compressImage first shrinks the image to about 100 KB and
        // decodes it back to a Bitmap, and that bitmap is then written again at quality 50.
        Bitmap newBitmap = compressImage(bitmap);
        FileOutputStream fos = null;
        try {
            try {
                fos = new FileOutputStream(filepath);
                newBitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos);
                fos.flush();
            } catch (FileNotFoundException e) {
                MyLog.printStackTrace(e);
                return false;
            } catch (IOException e) {
                MyLog.printStackTrace(e);
                return false;
            }
            // A failure to open or write the file returns false. A failing close is only logged,
            // so true is still returned once the write has finished.
            return true;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    MyLog.printStackTrace(e);
                }
            }
        }

    }

    public static Bitmap compressImage(Bitmap image) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
        // options is lowered only after each compress, so a 300 KB first pass is followed by
        // passes at 100, 90, 80 and so on. Sizes are counted in whole kilobytes, so 103,423 bytes
        // (100 after division) already ends the loop.
        int options = 100;

        while (baos.toByteArray().length / 1024 > 100) { // 循环判断如果压缩后图片是否大于100kb,大于继续压缩
            baos.reset();// 重置baos即清空baos
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
            options -= 10;// 每次都减少10

        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
        // The result is a new Bitmap decoded from the lossy JPEG bytes, so it carries compression
        // artefacts and leaves the input bitmap unchanged.
        return BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片

    }

    public static String shot(Activity a) {

        // Every call writes the same file under the external storage root, replacing the previous
        // screenshot; on failure the path comes back as an empty string and not null.
        String filepath = getDefaultSavePath(a);
        if (!compressAndSavePic(takeScreenShot(a), filepath)) {
            filepath = "";
        }
        return filepath;
    }

    public static byte[] shot1(Activity a) {

        Bitmap bitmap = takeScreenShot(a);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Unlike shot, no size loop runs here: a single quality-50 pass, with the bytes returned
        // and nothing written to storage.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);

        return baos.toByteArray();
    }

    public static String shot(Activity a, Bitmap mapViewBmp, int y_offset) {

        Bitmap bmp1 = takeScreenShot(a);
        // The second bitmap is drawn onto the screenshot itself, and y_offset counts from the top
        // of the cropped image, which is just below the status bar.
        Bitmap bmp2 = combineBitmap(bmp1, mapViewBmp, y_offset);

        String filepath = getDefaultSavePath(a);
        if (!compressAndSavePic(bmp2, filepath)) {
            filepath = "";
        }
        return filepath;
    }

    public static byte[] shot1(Activity a, Bitmap mapViewBmp, int y_offset) {

        Bitmap bmp1 = takeScreenShot(a);
        Bitmap bmp2 = combineBitmap(bmp1, mapViewBmp, y_offset);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp2.compress(Bitmap.CompressFormat.JPEG, 50, baos);

        return baos.toByteArray();

    }

    private static String getDefaultSavePath(Activity a) {
        String base_path = Environment.getExternalStorageDirectory().getPath();
        return base_path + "/" + "screenshot_20150101.png";
    }

    /**
     * 将两个bmp合成一个
     *
     * @param bmp1
     * @param bmp2
     * @param y_offset 从bmp1的哪个y位置绘图，如标题栏占了y_offset个像素，可以把y_offset设为其高度
     * @return：合成结果bitmap
     */
    public static Bitmap combineBitmap(Bitmap bmp1, Bitmap bmp2, int y_offset) {

        // bmp1 is drawn into and returned, not copied. bmp2's top-left corner lands at (0,
        // y_offset), so an offset of 150 leaves rows 0–149 of bmp1 showing.
        Canvas canvas = new Canvas(bmp1);
        canvas.drawBitmap(bmp2, 0, y_offset, null);
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();

        return bmp1;
    }

    //在视频播放中快照视频
    public static String createVideoPicture(String uri,
                                            int currentVideoTime, CuttingVideo cuttingVideo) {
        Bitmap bitmap = null;
        String filepath;
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        try {
            media.setDataSource(uri);
            // getFrameAtTime takes microseconds, so seconds are multiplied by a million; 12 s
            // becomes 12,000,000. The 1000L makes the product a long, since 3000 s would be
            // 3,000,000,000 µs, beyond int range.
            long dCurrentTime = currentVideoTime * 1000L * 1000;
            bitmap = media.getFrameAtTime(dCurrentTime);
        } catch (Exception e) {
            MyLog.printStackTrace(e);
        } finally {
            releaseRetriever(media);
        }
        // Any retriever failure was logged above and leaves bitmap null, so the caller gets null
        // and nothing is saved.
        if (bitmap == null) {
            return null;
        }

        if (cuttingVideo != null) {
            // l_starttime and the offset are added as seconds, and the sum times 1000 gives
            // milliseconds for Date; 100 + 12 = 112 s becomes 112,000 ms.
            long time = (cuttingVideo.l_starttime + currentVideoTime) * 1000L;
            // The name is the formatted frame time, an underscore, then DateUtil.getTimeMillis()
            // divided by 1000.
            String image_name = DateUtil.getStringYYMMDDHHMMSS(new Date(time))
                    + "_"
                    + DateUtil.getTimeMillis() / 1000L;
            filepath = saveBitmap(bitmap, image_name);
            // A database row is written only when the file exists after saving; a failed write
            // still returns the path, with no row.
            if (new File(filepath).exists()) {
                //保存到数据库
                CarLocus carLocus = CarLocusDao.getCarLocus("" + cuttingVideo.l_id);
                SynchronPic synchronPic = new SynchronPic();
                // Creation and update stamps here are in seconds, while the trip bounds taken from
                // CarLocus are scaled from seconds to milliseconds.
                synchronPic.createDate = System.currentTimeMillis() / 1000L;
                synchronPic.updateDate = System.currentTimeMillis() / 1000L;
                if (carLocus != null) {
                    synchronPic.l_starttime = carLocus.l_start_time * 1000L;
                    synchronPic.l_endtime = carLocus.l_end_time * 1000L;
                    synchronPic.startTime = DateUtil.getStringYMD_HMS(synchronPic.l_starttime);
                    synchronPic.endTime = DateUtil.getStringYMD_HMS(synchronPic.l_endtime);
                }
                synchronPic.isDone = 1;
                synchronPic.imgae_time = (cuttingVideo.l_starttime + currentVideoTime) * 1000L;
                synchronPic.img_down_url = filepath;
                synchronPic.img_filepath = filepath;
                // l_id is parsed as an int; text that is not a number throws
                // NumberFormatException, and this method does not catch it.
                synchronPic.trip_id = Integer.parseInt(cuttingVideo.l_id);
                synchronPic.isLock = 0;
                synchronPic.car_number = UserDao.getUser().carnumber;
                synchronPic.userid = "" + cuttingVideo.userid;
                SynchronPicDao.insert(synchronPic);
            }
        } else {
            // Without a trip, the frame is saved as cut.jpg, and saveBitmap deletes any earlier
            // file of that name first.
            filepath = saveBitmap(bitmap, "cut");
        }
        return filepath;
    }

    //在视频播放中快照视频
    public static String createVideoPicture(String uri,
                                            int currentVideoTime, CaptureVideo captureVideo) {
        String filepath = null;
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        // Saving and the database insert both run inside this try, so any exception is logged and
        // the method returns whatever path was set by then, or null.
        try {
            media.setDataSource(uri);
            long dCurrentTime = currentVideoTime * 1000L * 1000;
            Bitmap bitmap = media.getFrameAtTime(dCurrentTime);

            // A null captureVideo skips saving and leaves the result null. A null frame with a
            // non-null captureVideo makes saveBitmap throw before filepath is assigned, so the
            // result is null there as well.
            if (captureVideo != null) {
                long time = (captureVideo.l_starttime + currentVideoTime) * 1000L;
                // Unlike the CuttingVideo overload, the name has no suffix, so the same frame time
                // always maps to the same file, which saveBitmap replaces.
                String image_name = DateUtil.getStringYYMMDDHHMMSS(new Date(time));
                filepath = saveBitmap(bitmap, image_name);
                if (new File(filepath).exists()) {
                    //保存到数据库
                    CarLocus carLocus = CarLocusDao.getCarLocus("" + captureVideo.l_id);
                    SynchronPic synchronPic = new SynchronPic();
                    // Stamps here are in milliseconds.
                    synchronPic.createDate = System.currentTimeMillis();
                    synchronPic.updateDate = System.currentTimeMillis();
                    if (carLocus != null) {
                        // The recorded window is the 30 seconds that end at the frame time, so
                        // 112,000 ms gives 82,000 to 112,000; it is set only when a CarLocus row
                        // is found.
                        synchronPic.l_starttime = time - 30000L;
                        synchronPic.l_endtime = time;
                        synchronPic.startTime = DateUtil.getStringYMD_HMS(synchronPic.l_starttime);
                        synchronPic.endTime = DateUtil.getStringYMD_HMS(synchronPic.l_endtime);
                    }
                    synchronPic.isDone = 1;
                    synchronPic.imgae_time = time;
                    synchronPic.img_down_url = filepath;
                    synchronPic.img_filepath = filepath;
                    synchronPic.trip_id = captureVideo.l_id;
                    synchronPic.isLock = 0;
                    synchronPic.car_number = UserDao.getUser().carnumber;
                    synchronPic.userid = "" + captureVideo.userid;
                    SynchronPicDao.insert(synchronPic);
                } else {
                    // Reached when the named file is missing after the save: the frame is written
                    // again as cut.jpg, and that path is returned.
                    filepath = saveBitmap(bitmap, "cut");
                }
            }
        } catch (Exception e) {
            MyLog.printStackTrace(e);
        } finally {
            releaseRetriever(media);
        }
        return filepath;
    }

    //得到视频缩略图
    public static String getVideoThumbnailAtTime(String uri, int currentVideoTime) {
        String filepath = null;
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        // No catch here, so a bad uri throws out of this method.
        Bitmap bitmap;
        try {
            media.setDataSource(uri);
            // Uses the same seconds-to-microseconds scaling; OPTION_CLOSEST_SYNC takes the sync
            // frame nearest that time, which can differ from the exact moment asked for.
            double dCurrentTime = currentVideoTime * 1000L * 1000;
            bitmap = media.getFrameAtTime(new Double(dCurrentTime).longValue(), MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } finally {
            releaseRetriever(media);
        }
        if (bitmap != null) {
            // A missing frame returns null; otherwise the file name is share_ followed by the
            // value of DateUtil.getTimeMillis().
            filepath = saveBitmap(bitmap, "share_" + DateUtil.getTimeMillis());
        }
        return filepath;
    }

    /**
     * Catching here keeps a failing release from replacing the frame result, or the exception, of
     * the try block whose finally calls this method.
     */
    private static void releaseRetriever(MediaMetadataRetriever media) {
        try {
            media.release();
        } catch (Exception e) {
            MyLog.printStackTrace(e);
        }
    }

    /**
     * 保存位图到sd卡
     *
     * @param bitmap
     * @param image_name ：位图保存名称
     * @return
     */
    public static String saveBitmap(Bitmap bitmap, String image_name) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Starts at quality 50 and, while the result is over 100 whole kilobytes, lowers the
        // quality by 10 before each new pass: 50, 40, 30 and so on. The loop stops at the first
        // pass of 100 KB or less; for example, 180 KB at 50 and then 95 KB at 40 ends at 40.
        int options = 50;
        bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
        while (baos.toByteArray().length / 1024 > 100) { // 循环判断如果压缩后图片是否大于100kb,大于继续压缩
            baos.reset();// 重置baos即清空baos
            options -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
        }
        // The directory is created before the file is opened, and an existing file of the same
        // name is deleted so the new image replaces it completely.
        String filePath = Constant.PHOTO_CAPTURE_IMAGE + "/" + image_name + ".jpg";
        FileUtils.makeDir(Constant.PHOTO_CAPTURE_IMAGE);
        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }
        // Write failures are logged, a partly written file is removed, and the path is returned
        // anyway. Callers check that the file exists, as createVideoPicture does.
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            byte[] b = baos.toByteArray();
            out.write(b);
            out.flush();
        } catch (FileNotFoundException e) {
            MyLog.printStackTrace(e);
        } catch (IOException e) {
            MyLog.printStackTrace(e);
            file.delete();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    MyLog.printStackTrace(e);
                    file.delete();
                }
            }
        }
        return filePath;
    }

}
