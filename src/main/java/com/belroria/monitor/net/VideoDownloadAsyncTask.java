package com.belroria.monitor.net;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载监控事件视频到本地目录 dir，文件名为 url 的 MD5 加 url 最后一段（与播放时查找的本地文件名一致）。
 * 下载中保存按钮不可点；完成后隐藏保存按钮，失败或取消时删除未完成的文件并恢复按钮。
 */
public class VideoDownloadAsyncTask extends AsyncTask<Void, Integer, File> {
    private static final String TAG = "VideoDownloadAsyncTask";

    private Activity activity;
    private String url;
    private String dir;
    private ImageView saveView;
    private File target;

    public VideoDownloadAsyncTask(Activity activity, String url, String dir, ImageView saveView) {
        this.activity = activity;
        this.url = url;
        this.dir = dir;
        this.saveView = saveView;
    }

    /**
     * 以默认线程池执行下载
     */
    public void execute() {
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onPreExecute() {
        target = new File(dir, new Md5FileNameGenerator().generate(url) + url.substring(url.lastIndexOf("/") + 1));
        saveView.setEnabled(false);
        ToastUtils.showStringToast(activity, "开始下载视频");
    }

    @Override
    protected File doInBackground(Void... params) {
        File temp = new File(target.getPath() + ".tmp");
        HttpURLConnection conn = null;
        try {
            target.getParentFile().mkdirs();
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(30 * 1000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                MyLog.e(TAG, "download failed, code " + conn.getResponseCode());
                return null;
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(temp);
            try {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    if (isCancelled()) {
                        return null;
                    }
                    out.write(buffer, 0, len);
                }
            } finally {
                out.close();
                in.close();
            }
            return temp.renameTo(target) ? target : null;
        } catch (Exception e) {
            MyLog.e(TAG, "download failed: " + url, e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            temp.delete();
        }
    }

    @Override
    protected void onPostExecute(File file) {
        if (file != null) {
            saveView.setVisibility(View.GONE);
            ToastUtils.showStringToast(activity, "视频已保存");
        } else {
            saveView.setEnabled(true);
            ToastUtils.showStringToast(activity, "视频下载失败，请重试");
        }
    }

    @Override
    protected void onCancelled(File file) {
        saveView.setEnabled(true);
    }
}
