package com.belroria.carinternet.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;

import com.belroria.carinternet.TestSupport;
import com.belroria.carinternet.download.FileDownloadManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.util.LinkedHashMap;
import java.util.Map;

/** The manifest's ApkInstallReceiver opens the installer when the app's download completes. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ApkInstallReceiverTest.Downloads.class)
public class ApkInstallReceiverTest {

    /** The system download service: keeps the requests and answers queries with their rows. */
    @Implements(DownloadManager.class)
    public static class Downloads {
        static final Map<Long, Object[]> ROWS = new LinkedHashMap<>();

        @Implementation
        protected long enqueue(DownloadManager.Request request) {
            long id = ROWS.size() + 1;
            Uri file = ReflectionHelpers.getField(request, "mDestinationUri");
            ROWS.put(id, new Object[] {id, ReflectionHelpers.getField(request, "mTitle"), file.toString(),
                    DownloadManager.STATUS_RUNNING, 0, -1, file.getPath()});
            return id;
        }

        @Implementation
        protected Cursor query(DownloadManager.Query query) {
            MatrixCursor rows = new MatrixCursor(new String[] {DownloadManager.COLUMN_ID, DownloadManager.COLUMN_TITLE,
                    DownloadManager.COLUMN_LOCAL_URI, DownloadManager.COLUMN_STATUS, DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR,
                    DownloadManager.COLUMN_TOTAL_SIZE_BYTES, DownloadManager.COLUMN_LOCAL_FILENAME});
            for (long id : (long[]) ReflectionHelpers.getField(query, "mIds")) {
                if (ROWS.containsKey(id)) {
                    rows.addRow(ROWS.get(id));
                }
            }
            return rows;
        }
    }

    @Test
    public void aFinishedDownloadOpensTheInstaller() {
        TestSupport.server();
        Application app = RuntimeEnvironment.getApplication();
        long id = new FileDownloadManager(app).startDownload("http://t.service.example/files/carinternet.apk", "车联网", "新版本");
        Downloads.ROWS.get(id)[3] = DownloadManager.STATUS_SUCCESSFUL;
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(Downloads.ROWS.get(id)[6], install.getData().getPath());
        // a tap on the download's notification opens the system download list
        app.sendBroadcast(new Intent(DownloadManager.ACTION_NOTIFICATION_CLICKED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DownloadManager.ACTION_VIEW_DOWNLOADS, shadowOf(app).getNextStartedActivity().getAction());
    }
}
