package com.belroria.deviceupgrade.download;

import android.content.Context;

import com.belroria.carinternet.utils.MyLog;
import com.belroria.deviceupgrade.entity.SoftWareData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 升级包同步下载（在调用线程上完成）。
 * 升级包存放在 saveDir 目录下，文件名取下载地址的最后一段：saveDir/<文件名>
 * （DownUpTask 上传时按 new File(filePath, 文件名) 取文件）。
 */
public class SyncDownload {
    private static final String TAG = "SyncDownload";
    private static final int TIME_OUT = 30 * 1000;

    private final Context mContext;
    private final SoftWareData mSoftWareData;
    private final File saveFile;
    private HttpURLConnection conn;
    /** 文件总长度，服务端未给出时为 -1，下载完成后为实际长度 */
    private int fileSize;

    /**
     * 连接下载地址并取得文件长度
     *
     * @param saveDir 保存目录，不存在时创建
     * @throws Exception 地址无效、连接失败或服务端不是 200
     */
    public SyncDownload(Context context, SoftWareData softWareData, File saveDir) throws Exception {
        mContext = context;
        mSoftWareData = softWareData;
        String downUrl = softWareData.getUrl();
        String fileName = downUrl.substring(downUrl.lastIndexOf('/') + 1);
        if (!saveDir.exists() && !saveDir.mkdirs()) {
            throw new IOException("can not create " + saveDir);
        }
        saveFile = new File(saveDir, fileName);
        conn = (HttpURLConnection) new URL(downUrl).openConnection();
        conn.setConnectTimeout(TIME_OUT);
        conn.setReadTimeout(TIME_OUT);
        conn.setRequestMethod("GET");
        int code = conn.getResponseCode();
        if (code != HttpURLConnection.HTTP_OK) {
            conn.disconnect();
            throw new IOException("download " + downUrl + " : HTTP " + code);
        }
        fileSize = conn.getContentLength();
        MyLog.d(TAG, "fileSize:" + fileSize + ", saveFile:" + saveFile);
    }

    public int getFileSize() {
        return fileSize;
    }

    /**
     * 下载到保存文件。listener 收到累计下载的字节数，最后一次等于 getFileSize()；失败时收到 -1。
     */
    public void download(DownloadProgressListener listener) {
        int downLength = 0;
        boolean ok = false;
        InputStream in = null;
        FileOutputStream out = null;
        try {
            in = conn.getInputStream();
            out = new FileOutputStream(saveFile);
            byte[] buffer = new byte[8 * 1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                downLength += len;
                mSoftWareData.setDownLength(downLength);
                if (listener != null && downLength != fileSize) {
                    listener.onDownloadSize(downLength);
                }
            }
            out.flush();
            // 长度不明时以实际下载长度为准
            if (fileSize < 0) {
                fileSize = downLength;
            }
            ok = downLength == fileSize;
        } catch (IOException e) {
            MyLog.e(TAG, "download fail", e);
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                MyLog.printStackTrace(e);
            }
            conn.disconnect();
        }
        if (!ok) {
            saveFile.delete();
        }
        if (listener != null) {
            listener.onDownloadSize(ok ? fileSize : -1);
        }
    }
}
