/*
 * Downloads one history picture from ObdEntity.ip on port 8088 into Constant.PHOTO_DOWNLOADER_IMG
 * and records the outcome in AsyncConstants. A non-200 reply queues the SynchronPic for deletion.
 * A download whose byte count matches the expected length is marked done and queued for update in
 * onPostExecute. Any other result just drops the task. Each of these paths removes the key from
 * historyImageMap, and whichever task empties that map broadcasts action ControlService with
 * status image.
 */
package com.belroria.carinternet.net.task;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.belroria.carinternet.constant.Constant;
import com.belroria.carinternet.entity.ObdEntity;
import com.belroria.carinternet.entity.SynchronPic;
import com.belroria.carinternet.utils.FileDownloadUtil;
import com.belroria.carinternet.utils.MyLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HistoryImageAsync extends AsyncTask<String,Integer,String> {
    private String TAG = "HistoryImageAsync";
    /**
     * Ends the read loop once set. onCancelled sets it to stop a running download early.
     */
    private boolean finished = false;
    /**
     * Bytes written so far. onPostExecute compares it with length to decide success.
     */
    private int curSize = 0;
    private int length = 0;
    private String strUrl; //存放的是需要remove的Map的key
    private SynchronPic synchronPic;
    /**
     * Stays null unless the server answered 200, and a null path makes onPostExecute take the
     * failure branch.
     */
    private String filePath;
    private Context context;

    public HistoryImageAsync(Context context, SynchronPic synchronPic) {
        this.synchronPic = synchronPic;
        this.context = context;
        FileDownloadUtil.makeDir(Constant.PHOTO_DOWNLOADER_IMG);
    }

    @Override
    protected String doInBackground(String... params) {
        // The key must contain '/', since substring starts at its last '/' and keeps it:
        // "a/b/c.jpg" gives "/c.jpg", and the file path becomes PHOTO_DOWNLOADER_IMG + "/c.jpg".
        strUrl = params[0];
        String realUrl = "http://" + ObdEntity.ip + ":8088/" + params[0];
        int startPosition = 0;
        URL url;
        HttpURLConnection connection = null;
        InputStream is = null;
        RandomAccessFile file = null;
        String sdPath = Constant.PHOTO_DOWNLOADER_IMG;
        String filePathName = strUrl.substring(strUrl.lastIndexOf('/'));
        try {
            // Uses a separate request only to read Content-Length. The value is -1 if unknown or 0
            // if this lookup failed; then the byte count read up to end of stream is taken.
            length = getContentLength(realUrl);//图片响应得长度
            url = new URL(realUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setReadTimeout(10000);
            int responseCode = connection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                // deleteInExistenceImg already removes the key here, so onPostExecute finds no key
                // and does nothing more.
                deleteInExistenceImg();
                return strUrl;
            }
            is = connection.getInputStream();
            filePath = sdPath + filePathName; //文件路径
            File saveFile = new File(filePath);
            file = new RandomAccessFile(saveFile, "rw");
            // Truncates any earlier file at this path, so each download starts from byte zero.
            file.setLength(startPosition);
            file.seek(startPosition);
            byte[] buffer = new byte[1024 * 100];
            int readbyte;
            curSize = startPosition;
            while (!finished && (readbyte = is.read(buffer)) != -1) {
                file.write(buffer, 0, readbyte);
                curSize += readbyte;
                // With a known length, reading stops as soon as that many bytes arrive.
                if (curSize==length)
                    break;
            }
            // With an unknown length, the bytes read count as the full size, so the check in
            // onPostExecute passes.
            if (!finished && length <= 0)
                length = curSize;
            if (!finished)
                finished = true;
            is.close();
            file.close();
            connection.disconnect();
        } catch (MalformedURLException e) {
            MyLog.printStackTrace(e);
        } catch (IOException e) {
            MyLog.printStackTrace(e);
        } finally {
            finished = true;
            try {
                if (connection != null)
                    connection.disconnect();
                if (is != null) {
                    is.close();
                    if (file != null)
                        file.close();
                }
            } catch (IOException e) {
                MyLog.printStackTrace(e);
            }
        }
        return strUrl;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        try {
            if (s != null) {
                if (AsyncConstants.historyImageMap.containsKey(s)){
                    // Success needs a saved path and a byte count equal to length. For example,
                    // 5000 of 5000 bytes updates the picture, while 4000 of 5000 takes the else
                    // branch and the partial file is not recorded.
                    if (AsyncConstants.historyImageMap.get(s) != null && filePath != null&&curSize == length) {
                        finished = true;
                        updateDownloadImg();
                    }else {
                        // The failure branch only drops the task and queues nothing, so the
                        // SynchronPic stays as it was.
                        if (AsyncConstants.historyImageMap.size() > 0 && AsyncConstants.historyImageMap.containsKey(strUrl)) {
                            AsyncConstants.historyImageMap.remove(strUrl); //移除该url对应的下载任务
                        }
                        // Only the task that empties the map sends the broadcast, so it is sent
                        // once per batch.
                        if (AsyncConstants.historyImageMap.size() == 0) {
                            Intent intent = new Intent();
                            intent.putExtra("status", "image");
                            intent.setAction("ControlService");
                            context.sendBroadcast(intent);
                        }
                    }
                }
            }
        } catch (NumberFormatException e) {
            MyLog.printStackTrace(e);
        }
    }

    @Override
    protected void onCancelled() {
        // AsyncTask then skips onPostExecute, so a cancelled task's key is not removed from
        // historyImageMap here.
        finished = true;//取消标志
        super.onCancelled();
    }

    /**
     * Opens a second connection only to read the Content-Length header. It returns -1 when the
     * header is absent and 0 when opening the connection throws.
     */
    private int getContentLength(String strUrl) {
        int length = 0;
        HttpURLConnection con = null;
        try {
            URL url = new URL(strUrl);
            con = (HttpURLConnection) url.openConnection();
            length = con.getContentLength();
        } catch (MalformedURLException e) {
            MyLog.printStackTrace(e);
        } catch (IOException e) {
            MyLog.printStackTrace(e);
        } finally {
            if (con != null)
                con.disconnect();
        }
        return length;
    }

    /**
     * 服务器不存在的图片要删除本地数据库垃圾数据
     */
    private void deleteInExistenceImg() {
        // Called from doInBackground, so unlike the other two outcomes it runs on the background
        // thread.
        AsyncConstants.deletePicList.add(synchronPic); //待删除图片集合
        AsyncConstants.historyImageMap.remove(strUrl); //移除该url对应的下载任务
        if (AsyncConstants.historyImageMap.size() == 0) {
            Intent intent = new Intent();
            intent.putExtra("status", "image");
            intent.setAction("ControlService");
            context.sendBroadcast(intent);
        }
    }

    /**
     * 更新下载成功的图片
     */
    private void updateDownloadImg() {
        // Marks the picture as downloaded, saves where the file was written and stamps the time,
        // before queueing it in updateHistoryPicList.
        synchronPic.isDone = 1;
        synchronPic.img_filepath = filePath;
        synchronPic.updateDate = System.currentTimeMillis();
        AsyncConstants.updateHistoryPicList.add(synchronPic); //更新请求成功的synchronPic对象
        AsyncConstants.historyImageMap.remove(strUrl); //移除该url对应的下载任务
        if (AsyncConstants.historyImageMap.size() == 0) {//图片全部下载完毕
            Intent intent = new Intent();
            intent.putExtra("status", "image");
            intent.setAction("ControlService");
            context.sendBroadcast(intent);
        }
    }
}
