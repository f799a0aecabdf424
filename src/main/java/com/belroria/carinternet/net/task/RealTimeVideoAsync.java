/*
 * Downloads one captured video from port 8088 of the device at ObdEntity.ip into
 * Constant.VIDEO_ZBCAMER. Then, on the UI thread, it builds a JPEG thumbnail, rewrites the
 * CaptureVideo's time fields, saves the record through CaptureVideoDao and broadcasts "refresh".
 * doInBackground gets the expected length from a separate connection, streams the body into a
 * truncated file and counts bytes in curSize. onPostExecute calls updateCapture only when that
 * count matches. A non-200 answer deletes the database record and broadcasts "refresh" with an
 * "error" extra instead. Tasks are tracked in AsyncConstants.realTimeVideoAsyncMap, keyed by the
 * relative uri.
 */
package com.belroria.carinternet.net.task;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.provider.MediaStore;

import com.belroria.carinternet.R;
import com.belroria.carinternet.constant.Constant;
import com.belroria.carinternet.dao.CaptureVideoDao;
import com.belroria.carinternet.entity.CaptureVideo;
import com.belroria.carinternet.entity.ObdEntity;
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.carinternet.utils.FileDownloadUtil;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.ThumbnailUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class RealTimeVideoAsync extends AsyncTask<String, Integer, String> {

    private static final String TAG = "RealTimeVideoAsync";
    private String strUrl;
    private String fileName;
    private boolean finished = false;
    private int curSize = 0;
    private int length = 0;
    private String filePath;
    private Context context;
    private CaptureVideo captureVideo;

    public RealTimeVideoAsync(Context context, CaptureVideo captureVideo) {
        this.context = context;
        this.captureVideo = captureVideo;
    }

    @Override
    protected String doInBackground(String... uri) {
        strUrl = uri[0];
        String url = "http://" + ObdEntity.ip + ":8088" + uri[0];
        int startPos = 0;// 开始读取的位置
        HttpURLConnection httpConnection = null;
        InputStream inputStream = null;
        RandomAccessFile randomAccessFile = null;
        // fileName keeps its leading slash, for example "/a.mp4", so it can be appended directly
        // to the directory constants.
        fileName = strUrl.substring(strUrl.lastIndexOf('/'));
        try {
            length = getContentLength(url);
            URL requestUrl = new URL(url);
            httpConnection = (HttpURLConnection) requestUrl.openConnection();
            // This 60-second timeout applies to each read, and longer video transfers need it,
            // unlike the 10 seconds used for images.
            httpConnection.setReadTimeout(60 * 1000);
            int code = httpConnection.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                inputStream = httpConnection.getInputStream();
                filePath = Constant.VIDEO_ZBCAMER + fileName;
                File newFile = new File(filePath);
                randomAccessFile = new RandomAccessFile(newFile, "rw");
                // Truncating to zero discards any earlier file with the same name before writing
                // from offset 0.
                randomAccessFile.setLength(startPos);
                randomAccessFile.seek(startPos);
                int length;
                byte[] buffer = new byte[102400];
                curSize = startPos;
                // The loop stops on cancellation, at end of stream, or when curSize equals the
                // reported length. Because the break is checked after each buffer of up to 102400
                // bytes, a file of 300000 bytes ends after the third read.
                while (!finished && (length = inputStream.read(buffer)) != -1) {
                    randomAccessFile.write(buffer, 0, length);
                    curSize += length;
                    if (curSize == this.length) {
                        break;
                    }
                }
                // An unknown length (0 or -1) is replaced by the bytes actually read, so the later
                // equality check succeeds.
                if (!finished && this.length <= 0) {
                    this.length = curSize;
                }
                if (!finished) {
                    finished = true;
                }
                inputStream.close();
                randomAccessFile.close();
                httpConnection.disconnect();
                SystemClock.sleep(100);
            } else {
                /**
                 * 直接删除该数据库记录
                 */
                CaptureVideoDao.getInstance().deleteCaptureVideo(captureVideo);
                // The ordered broadcast carries the deleted record's startTime under "error", so
                // receivers can tell which entry failed.
                Intent intent = new Intent();
                intent.setAction("refresh");
                intent.putExtra("error", captureVideo.startTime);
                context.sendOrderedBroadcast(intent, null);
            }
        } catch (MalformedURLException e) {
            MyLog.printStackTrace(e);
        } catch (IOException e) {
            MyLog.printStackTrace(e);
            // Removing the entry on an I/O error makes onPostExecute skip updateCapture for this
            // uri.
            AsyncConstants.realTimeVideoAsyncMap.remove(strUrl);
        } finally {
            finished = true;
            if (inputStream != null) {
                try {
                    inputStream.close();
                    if (randomAccessFile != null) {
                        randomAccessFile.close();
                    }
                } catch (IOException e) {
                    MyLog.printStackTrace(e);
                }
            }
            // The connection is disconnected here even when no stream was opened, for example
            // after a non-200 answer.
            if (httpConnection != null) {
                httpConnection.disconnect();
            }
        }
        return strUrl;
    }

    /**
     * 更新数据库中已下载的记录，并通知界面刷新
     */
    private void updateCapture() {
        captureVideo.isdone = 1;
        captureVideo.video_filepath = filePath;
        // The last four characters are dropped on the assumption of a three-letter extension.
        // "/a.mp4" becomes VIDEO_ZBCAMER_IMAGE + "/a.jpg". A fileName shorter than four characters
        // would throw.
        String imagePath = Constant.VIDEO_ZBCAMER_IMAGE + fileName.substring(0, fileName.length() - 4) + ".jpg";
        // Builds a thumbnail from the downloaded file at the configured size and writes it as JPEG
        // to the path computed above.
        Bitmap bitmap = ThumbnailUtil.getVideoThumbnail(filePath, Constant.VIDEO_THUMBNAIL_WIDTH, Constant.VIDEO_THUMBNAIL_HEIGHT, MediaStore.Images.Thumbnails.MINI_KIND, R.drawable.img_zw);
        FileDownloadUtil.saveBitmapToLocal(bitmap, new File(imagePath), Bitmap.CompressFormat.JPEG);
        captureVideo.image_filepath = Constant.VIDEO_ZBCAMER_IMAGE + fileName.substring(0, fileName.length() - 4) + ".jpg";

        // cameraTime is in milliseconds. For 120000 ms, date and l_starttime become 120 seconds
        // and l_endtime becomes 180. A zero value keeps the existing time fields.
        long cameraTime = captureVideo.getCameraTime();
        if (cameraTime != 0) {
            captureVideo.startTime = DateUtil.getStringYMD_HMS(cameraTime);
            // Each clip is treated as exactly one minute long, so the end time is the start plus
            // 60000 ms.
            captureVideo.endTime = DateUtil.getEndYMD_HMS(captureVideo.startTime, 60 * 1000L);
            captureVideo.date = cameraTime / 1000;
            captureVideo.l_starttime = cameraTime / 1000;
            captureVideo.l_endtime = (cameraTime + 60 * 1000) / 1000;
        }

        // The map entry is removed only if the update changed at least one row. The "refresh"
        // broadcast is sent either way.
        int result = CaptureVideoDao.getInstance().updateCaptureVideo(captureVideo);
        if (result > 0) {
            if (AsyncConstants.realTimeVideoAsyncMap.get(strUrl) != null && AsyncConstants.realTimeVideoAsyncMap.containsKey(strUrl)) {
                AsyncConstants.realTimeVideoAsyncMap.remove(strUrl);
            }
        }
        Intent intent = new Intent();
        intent.setAction("refresh");
        context.sendOrderedBroadcast(intent, null);
    }

    @Override
    protected void onPostExecute(String result) {
        try {

            if (AsyncConstants.realTimeVideoAsyncMap.containsKey(result)) {
                if (AsyncConstants.realTimeVideoAsyncMap.get(result) != null) {
                    // Completion needs the byte count to match getContentLength, or, when that
                    // length was unknown, the whole stream to have been read.
                    if (curSize == length) {
                        /**
                         * 下载完后更改数据库以及界面的相关服务
                         */
                        finished = true;
                        // This guard matters after a non-200 answer, where the map entry is kept
                        // and filePath stays null. If getContentLength also returned 0, curSize 0
                        // equals length 0, and only this check prevents the update.
                        if (filePath != null) {
                            updateCapture();
                        }
                    }
                }
            }
        } catch (NumberFormatException e) {
            MyLog.printStackTrace(e);
        }
        super.onPostExecute(result);
    }

    @Override
    protected void onCancelled() {
        finished = true;
        super.onCancelled();
    }

    /**
     * Reads only the length header on its own connection. It returns -1 when the server sends none
     * and 0 after an exception, and it always disconnects.
     */
    private int getContentLength(String downloadUrl) {
        URL url;
        HttpURLConnection conn = null;
        try {
            url = new URL(downloadUrl);
            conn = (HttpURLConnection) url.openConnection();
            return conn.getContentLength();
        } catch (MalformedURLException e) {
            MyLog.printStackTrace(e);
        } catch (IOException e) {
            MyLog.printStackTrace(e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return 0;
    }

}
