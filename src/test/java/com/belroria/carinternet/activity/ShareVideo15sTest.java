package com.belroria.carinternet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.belroria.carinternet.R;
import com.belroria.carinternet.TestSupport;
import com.belroria.carinternet.bean.PhotoBean;
import com.belroria.carinternet.entity.CaptureVideo;
import com.belroria.carinternet.entity.User;
import com.belroria.carinternet.media.widget.MediaPlayerView;
import com.belroria.carinternet.utils.DeviceUtil;
import com.belroria.carinternet.wxapi.VideoShareActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import stubserver.MediaRoutes;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ShareVideo15sTest extends MediaTest {

    /** The 15-second share screen: a swipe that leaves less than 15 s is refused, then the played seconds are cut and uploaded. */
    @Test
    public void swipeThenShareWindow() throws Exception {
        User user = MediaFixtures.signIn();
        long start = System.currentTimeMillis() - 1800000;
        start -= start % 1000;
        MediaFixtures.trip(user, "95", start, start + 600000);
        MediaRoutes.record(start, start + 600000);
        CaptureVideo clip = MediaFixtures.capture(start + 60000).get(0);
        PhotoBean bean = new PhotoBean(1, clip.identity, clip.l_starttime, clip.l_endtime, clip.video_filepath, clip.image_filepath, false);
        bean.setTrip_id("95");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerShareActivity.class).putExtra("photoBean", bean);
        VideoPlayerShareActivity activity = Robolectric.buildActivity(VideoPlayerShareActivity.class, intent).setup().get();

        // a swipe over a quarter of the width would move the window 7 s on, leaving 5 s of the 12 s capture: refused
        long t = SystemClock.uptimeMillis();
        activity.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 100, 0));
        activity.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, DeviceUtil.getDisplayWidth(activity) * 0.25f, 100, 0));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("分享的不够15秒,请重新选择时间!", ShadowToast.getTextOfLatestToast());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5500));
        assertEquals(5500, ((MediaPlayerView) activity.findViewById(R.id.video_view)).getCurrentPosition(), 500);
        int[] at = new int[2];
        activity.findViewById(R.id.sharebut).getLocationInWindow(at);
        // the growing rectangle is drawn on the seek bar, which stays above the buttons
        View bar = activity.findViewById(R.id.mediacontroller_seekbar), drawn = TestSupport.field(activity, "myDrawRect");
        int[] barAt = new int[2], drawnAt = new int[2];
        bar.getLocationInWindow(barAt);
        drawn.getLocationInWindow(drawnAt);
        assertEquals(barAt[1], drawnAt[1] + TestSupport.<Rect>field(drawn, "rect").top);
        assertTrue(barAt[1] + bar.getHeight() <= at[1]);
        // 分享 is on the screen with a real height, and a tap at its place opens the share dialog
        MediaFixtures.tap(activity, R.id.sharebut);
        assertTrue("the tap opened no share dialog", ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok_share).performClick();
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(VideoShareActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // the uploaded clip is the 5 s played from the window's start (0-5 s) of the 12 s capture
        JSONArray files = MediaRoutes.PAGES.values().iterator().next().getJSONArray("files");
        String video = files.getString(0).contains(".mp4") ? files.getString(0) : files.getString(1);
        assertTrue(video.contains("-0-5000.mp4"));
        byte[] uploaded = StubServer.get().files.get(video.substring(video.lastIndexOf('/') + 1));
        assertEquals(new File(clip.video_filepath).length() * 5 / 12, uploaded.length, 1);
    }

    /** Dragging the share screen's seek bar mutes the sound only while the thumb is held. */
    @Test
    public void soundIsBackAfterADrag() throws Exception {
        MediaFixtures.signIn();
        long start = System.currentTimeMillis() - 1800000;
        start -= start % 1000;
        MediaRoutes.record(start, start + 600000);
        CaptureVideo clip = MediaFixtures.capture(start + 60000).get(0);
        PhotoBean bean = new PhotoBean(1, clip.identity, clip.l_starttime, clip.l_endtime, clip.video_filepath, clip.image_filepath, false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerShareActivity.class).putExtra("photoBean", bean);
        VideoPlayerShareActivity activity = Robolectric.buildActivity(VideoPlayerShareActivity.class, intent).setup().get();
        SeekBar bar = activity.findViewById(R.id.mediacontroller_seekbar);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        bar.setProgress(2);
        drag.onStopTrackingTouch(bar);
        assertFalse(((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).isStreamMute(AudioManager.STREAM_MUSIC));
    }
}
