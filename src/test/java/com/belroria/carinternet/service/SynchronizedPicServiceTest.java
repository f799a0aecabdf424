package com.belroria.carinternet.service;

import static org.junit.Assert.assertArrayEquals;

import com.belroria.carinternet.TestSupport;
import com.belroria.carinternet.constant.Constant;
import com.belroria.carinternet.dao.SynchronPicDao;
import com.belroria.carinternet.entity.SynchronPic;
import com.belroria.carinternet.fragment.Tabs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import stubserver.DeviceRoutes;
import stubserver.MediaRoutes;

@RunWith(RobolectricTestRunner.class)
public class SynchronizedPicServiceTest {

    @After
    public void offline() {
        Tabs.offline();
    }

    /** Where the app keeps a camera picture it downloaded. */
    private static File downloaded(String picture) {
        return new File(Constant.PHOTO_DOWNLOADER_IMG + picture.substring(Math.max(0, picture.lastIndexOf('/'))));
    }

    @Test
    public void picturesOfTheDriveAreFetchedFromTheCamera() throws Exception {
        TestSupport.signIn("京U70001", "OBDT70001");
        DeviceRoutes.box("OBDT70001");
        DeviceRoutes.drive(40, 39.9, 116.4);
        MediaRoutes.reset();
        // the camera takes a picture every 30 s while the car runs
        MediaRoutes.record(System.currentTimeMillis() - 60000, System.currentTimeMillis() + 120000);
        Tabs.main();
        Tabs.online();
        ServiceController<SynchronizedPicService> service = Robolectric.buildService(SynchronizedPicService.class,
                Tabs.startedService(SynchronizedPicService.class)).create();
        try {
            // the current 30 s slice gets the camera's picture; the next round (30 s on) downloads it
            Tabs.waitRunning(50, () -> {
                List<SynchronPic> rows = SynchronPicDao.getInstance().getCurrentLocusIsDonePic();
                byte[] camera = rows == null || rows.isEmpty() ? null : MediaRoutes.file(rows.get(0).img_down_url);
                // written whole: the download may still be going on
                return camera != null && downloaded(rows.get(0).img_down_url).length() == camera.length;
            });
            String picture = SynchronPicDao.getInstance().getCurrentLocusIsDonePic().get(0).img_down_url;
            assertArrayEquals(MediaRoutes.file(picture), Files.readAllBytes(downloaded(picture).toPath()));
        } finally {
            service.destroy();
        }
    }
}
