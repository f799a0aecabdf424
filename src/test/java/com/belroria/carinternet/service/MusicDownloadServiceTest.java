package com.belroria.carinternet.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.belroria.carinternet.TestSupport;
import com.belroria.carinternet.dao.MusicDataDao;
import com.belroria.carinternet.entity.MusicData;
import com.belroria.carinternet.fragment.Tabs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.file.Files;

import stubserver.TripRoutes;

@RunWith(RobolectricTestRunner.class)
public class MusicDownloadServiceTest {

    @Test
    public void theMusicLibraryIsDownloadedAndStored() throws Exception {
        TestSupport.signIn("京U60001", "OBDT60001");
        byte[] song = "ID3 a short song".getBytes("UTF-8");
        String bmid = TripRoutes.addMusic(TestSupport.server(), "轻音乐", song).getString("bmid");
        Tabs.launch();
        ServiceController<MusicDownloadService> service =
                Robolectric.buildService(MusicDownloadService.class, Tabs.startedService(MusicDownloadService.class)).create();
        try {
            // the first look at the library is 5 s after the start
            Tabs.waitRunning(20, () -> MusicDataDao.getMusicDataById(bmid) != null);
            MusicData stored = MusicDataDao.getMusicDataById(bmid);
            assertEquals("轻音乐", stored.name);
            assertArrayEquals(song, Files.readAllBytes(new File(stored.path).toPath()));
        } finally {
            service.destroy();
        }
    }

    @Test
    public void aSongAddedLaterIsDownloadedToo() throws Exception {
        TestSupport.signIn("京U60002", "OBDT60002");
        String first = TripRoutes.addMusic(TestSupport.server(), "晨曲", "ID3 the first song".getBytes("UTF-8")).getString("bmid");
        Tabs.launch();
        ServiceController<MusicDownloadService> service =
                Robolectric.buildService(MusicDownloadService.class, Tabs.startedService(MusicDownloadService.class)).create();
        try {
            Tabs.waitRunning(20, () -> MusicDataDao.getMusicDataById(first) != null);
            // a song added to the library afterwards comes with a later look (every 30 s)
            byte[] song = "ID3 the second song".getBytes("UTF-8");
            String second = TripRoutes.addMusic(TestSupport.server(), "晚曲", song).getString("bmid");
            Tabs.waitRunning(50, () -> MusicDataDao.getMusicDataById(second) != null);
            assertArrayEquals(song, Files.readAllBytes(new File(MusicDataDao.getMusicDataById(second).path).toPath()));
        } finally {
            service.destroy();
        }
    }
}
