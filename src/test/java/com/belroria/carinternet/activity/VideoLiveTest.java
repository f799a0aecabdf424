package com.belroria.carinternet.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.belroria.carinternet.BroadcastAction;
import com.belroria.carinternet.R;
import com.belroria.carinternet.TestSupport;
import com.belroria.carinternet.dao.CaptureVideoDao;
import com.belroria.carinternet.entity.CaptureVideo;
import com.belroria.carinternet.entity.User;
import com.belroria.carinternet.fragment.Tabs;
import com.belroria.carinternet.utils.DateUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import stubserver.DeviceRoutes;
import stubserver.MediaRoutes;

@RunWith(RobolectricTestRunner.class)
public class VideoLiveTest extends MediaTest {

    /** A finger on the capture area (screen coordinates) moving by dy. */
    private static void touch(View area, int dy) {
        int[] at = new int[2];
        area.getLocationOnScreen(at);
        float x = at[0] + area.getWidth() / 2f;
        float y = at[1] + area.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        area.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        area.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    /**
     * The photo tab's camera: the live picture and the trip's figures; the previous 30 minutes play from
     * the recording and "next" returns to live; a swipe picks 24 s, a tap stores the capture, flame-out ends it.
     */
    @Test
    public void livePictureAnd24sCapture() throws Exception {
        User user = MediaFixtures.signIn();
        long now = System.currentTimeMillis();
        MediaRoutes.record(now - 2400000, now);
        // the engine has run for 40 minutes and the car has gone 23.5 km
        DeviceRoutes.clock(now - 2400000);
        DeviceRoutes.drive(60, 39.9, 116.4);
        DeviceRoutes.addKm(23.5);
        DeviceRoutes.clock(now);
        Tabs.online();
        VideoLiveActivity activity = Robolectric.buildActivity(VideoLiveActivity.class, new Intent()).setup().windowFocusChanged(true).get();
        TestSupport.waitFor(() -> activity.findViewById(R.id.progress_layout).getVisibility() == View.GONE);
        assertEquals("http://" + MediaFixtures.IP + ":8099/live", TestSupport.field(activity, "play_url"));
        TestSupport.waitFor(() -> "40".equals(((TextView) activity.findViewById(R.id.minute)).getText().toString()));
        assertEquals("23.5", ((TextView) activity.findViewById(R.id.distance)).getText().toString());

        // the previous 30 minutes play from the camera's recording
        ((View) TestSupport.field(activity, "mMediaController")).findViewById(R.id.preImage).performClick();
        String vod = TestSupport.field(activity, "play_url");
        assertEquals("http://" + MediaFixtures.IP + ":18080/vod.m3u8?starttime=" + DateUtil.getStringYMD_HMS(now - 1800000).substring(0, 16), vod.substring(0, vod.indexOf("starttime=") + 26));
        TestSupport.waitFor(() -> activity.findViewById(R.id.progress_layout).getVisibility() == View.GONE);
        ((View) TestSupport.field(activity, "mMediaController")).findViewById(R.id.nextImage).performClick();
        assertEquals("http://" + MediaFixtures.IP + ":8099/live", TestSupport.field(activity, "play_url"));

        View area = activity.findViewById(R.id.layout_bottom);
        touch(area, -100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        long before = System.currentTimeMillis() / 1000;
        touch(area, 0);
        List<CaptureVideo> captures = CaptureVideoDao.getInstance().getAllCaptureVideo();
        assertEquals(1, captures.size());
        assertEquals(24, captures.get(0).l_endtime - captures.get(0).l_starttime);
        assertEquals(before - 4, captures.get(0).l_starttime, 1);

        activity.sendBroadcast(new Intent(BroadcastAction.CAR_FLAME_OUT));
        TestSupport.waitFor(() -> "汽车已经熄火，退出连拍模式".equals(ShadowToast.getTextOfLatestToast()));
    }
}
