/*
 * Reacts to DownloadManager broadcasts. Tapping a download notification opens the system downloads
 * screen. A completed download whose record from FileDownloadManager reports success and a local
 * file name is passed to IntentUtils to start the APK installer.
 */
package com.belroria.carinternet.receiver;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.download.FileDownloadManager;
import com.belroria.carinternet.utils.IntentUtils;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.NumberUtil;
import com.belroria.carinternet.utils.StringUtils;

import java.util.Map;

public class ApkInstallReceiver extends BroadcastReceiver {
    public static final String TAG = "ApkInstallReceiver";
    @Override
    public void onReceive(Context context, Intent intent) {
        MyLog.d(TAG, "DL Receive:" + intent.getAction());
        switch (intent.getAction()) {
            case DownloadManager.ACTION_NOTIFICATION_CLICKED:// APK点击下载
                try {
                    // DownloadManager.ACTION_VIEW_DOWNLOADS跳转系统界面，可以查看所有文件
                    Intent viewDownloadIntent = new Intent(
                            DownloadManager.ACTION_VIEW_DOWNLOADS);
                    // A receiver's context is not an Activity, so starting an activity from it
                    // needs FLAG_ACTIVITY_NEW_TASK.
                    viewDownloadIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(viewDownloadIntent);
                } catch (ActivityNotFoundException e) {
                    MyLog.e(TAG,
                            "no activity for "
                                    + DownloadManager.ACTION_VIEW_DOWNLOADS, e);
                }
                break;
            case DownloadManager.ACTION_DOWNLOAD_COMPLETE:// APK下载完成
                // -1 is the fallback when the extra is absent; it is passed on to getProperties
                // unchanged.
                long downloadId = intent.getLongExtra(
                        DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                Map<String, String> props = FileDownloadManager
                        .getInstance(Deeper.context).getProperties(downloadId);
                String fileName = props.get("local_filename");
                // The -1 fallback can never equal STATUS_SUCCESSFUL, so a status that falls back
                // to it skips the install.
                int status = NumberUtil.parseInt(
                        props.get("status"), -1);
                if (status == DownloadManager.STATUS_SUCCESSFUL
                        && StringUtils.isValid(fileName)) {
                    // Uses Deeper.context for the lookup and the install intent, not the context
                    // given to onReceive.
                    IntentUtils.sendInstallApkIntent(Deeper.context, fileName);
                }
                break;
            default:
                break;
        }

    }

}
