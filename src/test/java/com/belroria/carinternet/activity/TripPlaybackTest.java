package com.belroria.carinternet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.belroria.carinternet.R;
import com.belroria.carinternet.TestSupport;
import com.belroria.carinternet.dao.CuttingVideoDao;
import com.belroria.carinternet.entity.CarLocus;
import com.belroria.carinternet.entity.CuttingVideo;
import com.belroria.carinternet.entity.User;
import com.belroria.carinternet.utils.DateUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;


@RunWith(RobolectricTestRunner.class)
public class TripPlaybackTest extends MediaTest {

    /** The journey page's recording: the trip plays from the camera's first clip, the position advances, a cut downloads. */
    @Test
    public void playTripAndDownloadCut() throws Exception {
        User user = MediaFixtures.signIn();
        long start = System.currentTimeMillis() - 1800000;
        start -= start % 1000;
        CarLocus trip = MediaFixtures.trip(user, "71", start, start + 600000);
        VideoPlayerBFActivity activity = MediaFixtures.playback("71", start);
        assertEquals("http://" + MediaFixtures.IP + ":18080/vod.m3u8?starttime=" + DateUtil.getStringYMD_HMS(start)
                + "&endtime=" + DateUtil.getStringYMD_HMS(start + 600000), TestSupport.field(activity, "play_url"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10500));
        assertEquals("00:10", ((TextView) activity.findViewById(R.id.curtimeer)).getText().toString());
        activity.findViewById(R.id.cutbut).performClick();
        activity.findViewById(R.id.arrStart).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        activity.findViewById(R.id.arrEnd).performClick();
        // with the markers drawn, 下载 stays on the screen and a tap at its place starts the download
        MediaFixtures.tap(activity, R.id.down);
        TestSupport.waitFor(() -> "下载成功".equals(ShadowToast.getTextOfLatestToast()));
        List<CuttingVideo> cuts = CuttingVideoDao.getInstance().getAllCuttingData();
        assertEquals(1, cuts.size());
        assertEquals(start / 1000 + 8, cuts.get(0).l_starttime);
        assertEquals(start / 1000 + 32, cuts.get(0).l_endtime);
        assertTrue(new File(cuts.get(0).video_path).length() > 0);
    }
}
