package com.belroria.carinternet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.belroria.carinternet.R;
import com.belroria.carinternet.TestSupport;
import com.belroria.carinternet.dao.CuttingVideoDao;
import com.belroria.carinternet.entity.CuttingVideo;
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
        long start = tripStart();
        VideoPlayerBFActivity activity = playback("71", start);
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

    /** A short swipe on the playing recording goes on from where it is, not from an earlier start. */
    @Test
    public void shortSwipeKeepsPosition() throws Exception {
        long start = tripStart();
        VideoPlayerBFActivity activity = playback("72", start);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10500));
        assertEquals("00:10", ((TextView) activity.findViewById(R.id.curtimeer)).getText().toString());

        // the finger moves 10 px across the picture before it lifts
        drag(activity, 100, 100, 110, 100);
        // it goes on from 10 s, moved ahead by the swipe's share of the 30 s it spans to the right edge
        int ahead = (int) (10f / (activity.getResources().getDisplayMetrics().widthPixels - 100) * 30);
        assertEquals("http://" + MediaFixtures.IP + ":18080/vod.m3u8?starttime=" + DateUtil.getStringYMD_HMS(start + (10 + ahead) * 1000L)
                + "&endtime=" + DateUtil.getStringYMD_HMS(start + 600000), TestSupport.field(activity, "play_url"));
    }

    /** A drag down the picture (no seek) leaves the position counting on. */
    @Test
    public void dragWithoutSeekKeepsTimeRunning() throws Exception {
        VideoPlayerBFActivity activity = playback("73", tripStart());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10500));
        // the finger moves 100 px straight down the picture before it lifts
        drag(activity, 100, 100, 100, 200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5500));
        assertEquals("00:15", ((TextView) activity.findViewById(R.id.curtimeer)).getText().toString());
    }

    /** The track map: shown and hidden within the second draws nothing; hidden and shown again later, it is redrawn up to the position. */
    @Test
    public void mapShownAgainRedrawsTrack() throws Exception {
        VideoPlayerBFActivity activity = playback("74", tripStart());
        TestSupport.waitFor(() -> TestSupport.field(activity, "latLngList") != null);
        AMap map = ((MapView) activity.findViewById(R.id.bmapView)).getMap();
        View button = activity.findViewById(R.id.hidebut);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10500));
        // shown, and hidden again before the drawing thread's first second is over
        button.performClick();
        Thread drawing = TestSupport.field(activity, "initCanvasThread");
        button.performClick();
        drawing.join();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(map.getMapScreenMarkers().isEmpty() && map.getPolylines().isEmpty());

        // shown until the track is drawn, hidden for 9 s of playing, shown again
        button.performClick();
        TestSupport.waitFor(() -> !map.getPolylines().isEmpty());
        button.performClick();
        int lines = map.getPolylines().size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        button.performClick();
        TestSupport.waitFor(() -> map.getPolylines().size() > lines);
    }

    /** The start of a trip half an hour ago, on a whole second. */
    private static long tripStart() {
        long start = System.currentTimeMillis() - 1800000;
        return start - start % 1000;
    }

    /** The signed-in user's ten-minute trip from start, opened for playback. */
    private static VideoPlayerBFActivity playback(String id, long start) throws Exception {
        MediaFixtures.trip(MediaFixtures.signIn(), id, start, start + 600000);
        return MediaFixtures.playback(id, start);
    }

    /** A finger put down at (x0, y0), moved to (x1, y1) and lifted there. */
    private static void drag(VideoPlayerBFActivity activity, float x0, float y0, float x1, float y1) {
        long down = SystemClock.uptimeMillis();
        float[][] steps = {{MotionEvent.ACTION_DOWN, x0, y0}, {MotionEvent.ACTION_MOVE, x1, y1}, {MotionEvent.ACTION_UP, x1, y1}};
        for (float[] step : steps) {
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), (int) step[0], step[1], step[2], 0);
            activity.dispatchTouchEvent(event);
            event.recycle();
        }
    }
}
