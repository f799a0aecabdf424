package com.belroria.carinternet.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belroria.carinternet.R;
import com.belroria.carinternet.TestSupport;
import com.belroria.carinternet.dao.CuttingVideoDao;
import com.belroria.carinternet.entity.User;
import com.belroria.carinternet.fragment.Tabs;
import com.belroria.carinternet.utils.DateUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.MediaRoutes;

@RunWith(RobolectricTestRunner.class)
public class PlaybackDownloadTest extends MediaTest {

    private static void choose(VideoPlayerDownActivity activity, int from, int to) {
        SeekBar bar = activity.findViewById(R.id.mediacontroller_seekbar);
        bar.setProgress(from);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        activity.findViewById(R.id.arrStart).performClick();
        bar.setProgress(to);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        activity.findViewById(R.id.arrEnd).performClick();
        // with the markers drawn, a tap at the download button's place starts the download
        MediaFixtures.tap(activity, R.id.downbut);
    }

    /** The recording's download screen: a chosen stretch downloads as a cut; the same stretch again is reported as downloaded and the screen is ready again. */
    @Test
    public void downloadStretchTwice() throws Exception {
        User user = MediaFixtures.signIn();
        long start = System.currentTimeMillis() - 1800000;
        start -= start % 1000;
        MediaFixtures.trip(user, "91", start, start + 600000);
        MediaRoutes.record(start, start + 600000);
        Tabs.online();
        String from = DateUtil.getStringYMD_HMS(start);
        String to = DateUtil.getStringYMD_HMS(start + 600000);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerDownActivity.class)
                .putExtra("fullUrl", "http://" + MediaFixtures.IP + ":18080/vod.m3u8?starttime=" + from + "&endtime=" + to)
                .putExtra("start", from).putExtra("end", to).putExtra("tripId", "91");
        VideoPlayerDownActivity activity = Robolectric.buildActivity(VideoPlayerDownActivity.class, intent).setup().get();
        TestSupport.waitFor(() -> true);

        choose(activity, 10, 30);
        TestSupport.waitFor(() -> "下载成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(start / 1000 + 10, CuttingVideoDao.getInstance().getAllCuttingData().get(0).l_starttime);

        choose(activity, 10, 30);
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("片段视频已经下载"));
        assertEquals("下载", ((TextView) activity.findViewById(R.id.down)).getText().toString());
        assertEquals(1, CuttingVideoDao.getInstance().getAllCuttingData().size());
    }
}
