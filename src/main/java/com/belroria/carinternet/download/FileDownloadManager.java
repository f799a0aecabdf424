/*
 * Wraps the system DownloadManager to queue Wi-Fi-only downloads into the app's external Downloads
 * folder and to read their records back. startDownload enqueues a request and returns the id the
 * system assigns. That id is what removeDownload, getLocalFileName, getStatus and getProperties
 * take to find the same download later. Each query opens a cursor, copies the columns it needs
 * into strings, and closes the cursor in a finally block, so callers never hold a cursor.
 */
package com.belroria.carinternet.download;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.NumberUtil;
import com.belroria.carinternet.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class FileDownloadManager {
    private static final String TAG = "FileDownloadManager";
    /**
     * Created on the first getInstance call. The Context passed then is the one kept; contexts
     * passed on later calls are ignored.
     */
    private static FileDownloadManager instance;

    public static FileDownloadManager getInstance(Context context) {
        if (instance == null)
            instance = new FileDownloadManager(context);
        return instance;
    }

    private Context context;
    private android.app.DownloadManager dlManager;

    public FileDownloadManager(Context context) {
        this.context = context;
        dlManager = (DownloadManager) this.context.getSystemService(
                Context.DOWNLOAD_SERVICE);
    }

    public long startDownload(String link, String fileName) {
        Uri downLoadUri = Uri.parse(link);
        DownloadManager.Request request = new DownloadManager.Request(downLoadUri);
        // Only Wi-Fi is allowed, so on any other network the request waits in the queue instead of
        // running.
        request.setAllowedNetworkTypes(
                DownloadManager.Request.NETWORK_WIFI);
        request.setNotificationVisibility(
                DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);//显示通知栏
        // When StringUtils.isEmpty accepts the name, it falls back to update.apk, so unnamed
        // downloads share one file name.
        if (StringUtils.isEmpty(fileName)) {
            fileName = "update.apk";
        }
        // The target lies in the app-specific external files directory, which needs no storage
        // permission and is removed along with the app.
        request.setDestinationInExternalFilesDir(context,
                Environment.DIRECTORY_DOWNLOADS, fileName);
        // enqueue returns at once while the system service runs the transfer; the returned id is
        // the only handle for later calls.
        long downloadId = dlManager.enqueue(request);
        return downloadId;
    }

    /**
     * 启动下载
     */
    public long startDownload(String link, String title, String description) {
        Uri downLoadUri = Uri.parse(link);
        DownloadManager.Request request = new DownloadManager.Request(
                downLoadUri);
        request.setAllowedNetworkTypes(
                DownloadManager.Request.NETWORK_WIFI);
        // 下载中及下载完成后，通知栏都显示
        request.setNotificationVisibility(
                DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

        // Unlike the other overload, this one always writes to update.apk whatever title is given.
        request.setDestinationInExternalFilesDir(context,
                Environment.DIRECTORY_DOWNLOADS, "update.apk");
        // Title and description are set only when StringUtils.isValid accepts them; otherwise they
        // are left unset on the request.
        if (StringUtils.isValid(title))
            request.setTitle(title);
        if (StringUtils.isValid(description))
            request.setDescription(description);
        long downLoadId = dlManager.enqueue(request);
        return downLoadId;
    }

    public void removeDownload(long downloadId) {
        // Cancels the download if it is still running and deletes both its record and its file
        // from the system download store.
        dlManager.remove(downloadId);
    }

    public String getLocalFileName(long... downloadIds) {
        String localFileName = null;
        Cursor cursor = null;
        try {
            DownloadManager.Query query = new DownloadManager.Query();
            // With no ids the filter is skipped, so the query returns every download visible to
            // this app and the loop walks all of them.
            if (downloadIds != null && downloadIds.length > 0) {
                query.setFilterById(downloadIds);
            }
            cursor = dlManager.query(query);
            // Each row overwrites localFileName, so with several matches the name from the last
            // row is returned, and with no rows it stays null. The other columns are read only for
            // the debug log.
            while (cursor.moveToNext()) {
                String downId = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
                String title = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_TITLE));
                String address = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                String status = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                String size = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                String sizeTotal = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                localFileName = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
                MyLog.d(TAG,
                        "downId:" + downId + ",title:" + title + ",address:" + address + ",status:" + status + ",size:" + sizeTotal + "/" + size + ",localFileName:" + localFileName);
            }
        } catch (Exception e) {
            // Any failure, such as a missing column, is printed, and the method still returns
            // whatever name was read before the failure.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return localFileName;
    }

    public int getStatus(long downloadId) {
        Map<String, String> content = getProperties(downloadId);
        // An empty map from getProperties leaves no status text, so -1 is passed as the fallback.
        // Otherwise the text is one of DownloadManager's STATUS_ constants, e.g. "8" for
        // STATUS_SUCCESSFUL.
        return NumberUtil.parseInt(content.get(DownloadManager.COLUMN_STATUS), -1);
    }

    /**
     * Returns the row's columns as strings keyed by their DownloadManager column names. An unknown
     * id or a failed query yields an empty map, never null.
     */
    public Map<String, String> getProperties(long downloadIds) {
        Map<String, String> contentMap = new HashMap<String, String>();
        Cursor cursor = null;
        try {
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadIds);
            cursor = dlManager.query(query);

            // The filter names a single id, so at most one row is expected; if more came back,
            // later rows would overwrite earlier entries.
            while (cursor.moveToNext()) {
                String downId = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
                String title = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_TITLE));
                String address = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                String status = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                String size = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                String sizeTotal = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                String localFileName = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
                contentMap.put(DownloadManager.COLUMN_ID, downId);
                contentMap.put(DownloadManager.COLUMN_TITLE, title);
                contentMap.put(DownloadManager.COLUMN_LOCAL_URI, address);
                contentMap.put(DownloadManager.COLUMN_STATUS, status);
                contentMap.put(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR, size);
                contentMap.put(DownloadManager.COLUMN_TOTAL_SIZE_BYTES, sizeTotal);
                contentMap.put(DownloadManager.COLUMN_LOCAL_FILENAME, localFileName);
                MyLog.d(TAG,
                        "downId:" + downId + ",title:" + title + ",address:" + address + ",status:" + status + ",size:" + sizeTotal + "/" + size + ",localFileName:" + localFileName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return contentMap;
    }

}
