/*
 * Walks the given image paths in list order and sends the Handler one ACQUIREPATH message per
 * path. Each message's obj is a Bundle holding the path, a time and, when both coordinates exist,
 * a GPS string. The time comes from the EXIF date via DateUtil.getPhotoTime. When the EXIF date is
 * missing, the file's last-modified time is used instead. If reading EXIF throws IOException, the
 * message is still sent, carrying only the path.
 */
package com.belroria.zijiayou.thread;

import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.belroria.carinternet.utils.DateUtil;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.StringUtils;
import com.belroria.zijiayou.util.DateUtils;
import com.belroria.zijiayou.constant.ProtocolConstant;

import java.io.IOException;
import java.util.List;

/**
 * Function:遍历选择的图片，获取图片的地址、时间、GPS(gps不为空时用到)
 */
public class PicturePathThread implements Runnable {
    private static final String TAG = "PicturePathThread";
    private List<String> mSelectedImage;
    private Handler mHandler;

    public PicturePathThread(List<String> selectedImage, Handler mHandler) {
        this.mSelectedImage = selectedImage;
        this.mHandler = mHandler;
    }

    @Override
    public void run() {
        for (String picturePath : mSelectedImage) {
            Bundle bundle = new Bundle();
            try {
                ExifInterface exifInterface = new ExifInterface(picturePath);
                String image_time = exifInterface.getAttribute(ExifInterface.TAG_DATETIME);
                String gps_latitude = exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
                String gps_longitude = exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
                if (image_time != null) {
                    bundle.putString("time", DateUtil.getPhotoTime(image_time));
                } else {
                    // Falls back to the file's modification time, formatted by
                    // DateUtils.getModifiedTime as yyyy-MM-dd HH:mm:ss.
                    bundle.putString("time", DateUtils.getModifiedTime(picturePath));
                }

                bundle.putString("imagePath", picturePath);
                if (!StringUtils.isEmpty(gps_latitude) && !StringUtils.isEmpty(gps_longitude))
                    bundle.putString("gps",
                            gps_latitude + ";" + gps_longitude);

                Message msg = Message.obtain();
                msg.obj = bundle;
                msg.what = ProtocolConstant.ACQUIREPATH;
                mHandler.sendMessage(msg);
            } catch (IOException e) {
                e.printStackTrace();
                MyLog.printStackTrace(e);
                // Neither time nor gps is set here, so the receiver must handle a Bundle with only
                // imagePath.
                bundle.putString("imagePath", picturePath);
                Message msg = Message.obtain();
                msg.obj = bundle;
                msg.what = ProtocolConstant.ACQUIREPATH;
                mHandler.sendMessage(msg);
            }
        }
    }
}
