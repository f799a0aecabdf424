package com.belroria.carinternet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.ListView;

import com.belroria.carinternet.R;
import com.belroria.carinternet.TestSupport;
import com.belroria.carinternet.dao.MusicDataDao;
import com.belroria.carinternet.fragment.Tabs;
import com.belroria.carinternet.service.MusicDownloadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import stubserver.TripRoutes;

@RunWith(RobolectricTestRunner.class)
public class LocusMusicTest extends MediaTest {

    /** The trail's background music, as the app's download stored the library: a tapped track plays looped, can become the default, and cancel clears the default. */
    @Test
    public void pickPlayAndClearDefault() throws Exception {
        MediaFixtures.signIn();
        String first = TripRoutes.addMusic(TestSupport.server(), "A 清晨", new byte[128]).getString("bmid");
        String second = TripRoutes.addMusic(TestSupport.server(), "B 公路", new byte[128]).getString("bmid");
        // the main screen starts the music download, which fetches the library 5 s later
        MediaFixtures.firstLaunch();
        ServiceController<MusicDownloadService> music = Robolectric.buildService(MusicDownloadService.class, Tabs.startedService(MusicDownloadService.class)).create();
        Tabs.waitRunning(20, () -> MusicDataDao.getMusicDataById(first) != null && MusicDataDao.getMusicDataById(second) != null);
        music.destroy();
        LocusMusicActivity activity = Robolectric.buildActivity(LocusMusicActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.list_music);
        TestSupport.waitFor(() -> list.getChildCount() >= 2);
        list.getChildAt(0).findViewById(R.id.tv_default).performClick();

        list.performItemClick(list.getChildAt(1), 1, 1);
        TestSupport.waitFor(() -> true);
        MediaPlayer player = TestSupport.field(activity, "mediaPlayer");
        assertTrue(player.isPlaying() && player.isLooping());
        list.getChildAt(1).findViewById(R.id.tv_default).performClick();
        assertEquals(second, MusicDataDao.getMusicDataByDef("1").bmid);

        activity.findViewById(R.id.tv_cancel).performClick();
        assertNull(MusicDataDao.getMusicDataByDef("1"));
    }
}
