/*
 * Callback through which a download reports a size, used to drive a progress bar.
 */
package com.belroria.deviceupgrade.download;

/**
 * 下载回调，用于更新下载进度条
 */
public interface DownloadProgressListener {
    public void onDownloadSize(int size);
}
