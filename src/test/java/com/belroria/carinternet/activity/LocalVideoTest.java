package com.belroria.carinternet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.belroria.carinternet.R;
import com.belroria.carinternet.TestSupport;
import com.belroria.carinternet.dao.CaptureVideoDao;
import com.belroria.carinternet.dao.SynchronPicDao;
import com.belroria.carinternet.entity.CaptureVideo;
import com.belroria.carinternet.entity.CarLocus;
import com.belroria.carinternet.entity.SynchronPicData;
import com.belroria.carinternet.entity.User;
import com.belroria.carinternet.fragment.MainFragment;
import com.belroria.carinternet.fragment.MenuFragment;
import com.belroria.carinternet.service.SynchronizedPicService;
import com.belroria.carinternet.wxapi.VideoShareActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.List;

import stubserver.MediaRoutes;

@RunWith(RobolectricTestRunner.class)
public class LocalVideoTest extends MediaTest {

    /** A capture played on the phone: a frame goes to the trip's pictures, a cut is stored, the clip is shared (WeChat not installed). */
    @Test
    public void frameCutAndShare() throws Exception {
        User user = MediaFixtures.signIn();
        long start = System.currentTimeMillis() - 1800000;
        start -= start % 1000;
        MediaRoutes.record(start, start + 600000);
        CaptureVideo clip = MediaFixtures.capture(start + 60000).get(0);
        // the drive ends after the capture; the main screen's pull fetches it and the picture sync files the capture under it
        MediaFixtures.backendTrip(user, "81", start, System.currentTimeMillis());
        ServiceController<SynchronizedPicService> sync = Robolectric.buildService(SynchronizedPicService.class).create();
        try {
            ((MainFragment) MenuFragment.fragmentManager.findFragmentByTag("MAIN")).onRefresh();
            TestSupport.waitFor(() -> CaptureVideoDao.getInstance().getCaptureVideo(clip.identity).l_id == 81);
        } finally {
            sync.destroy();
        }
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(clip.video_filepath), 5000000,
                Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerLocalVodActivity.class)
                .putExtra("name", "Context").putExtra("LOCAL-RESOURCE-ID", clip.identity);
        VideoPlayerLocalVodActivity activity = Robolectric.buildActivity(VideoPlayerLocalVodActivity.class, intent).setup().get();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5500));
        activity.findViewById(R.id.tv_capture).performClick();
        List<SynchronPicData> frames = SynchronPicDao.getInstance().getSynchronPicList("81");
        assertEquals(1, frames.size());
        assertEquals((clip.l_starttime + 5) * 1000, frames.get(0).imgae_time);

        activity.findViewById(R.id.cutbut).performClick();
        activity.findViewById(R.id.arrStart).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        activity.findViewById(R.id.arrEnd).performClick();
        // with the markers drawn, 剪切 stays on the screen and a tap at its place starts the cut
        MediaFixtures.tap(activity, R.id.cutbut);
        // the cut's progress is drawn in steps of 200 ms
        TestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return "剪切成功".equals(ShadowToast.getTextOfLatestToast());
        });
        CaptureVideo cut = CaptureVideoDao.getInstance().getAllCaptureVideo().stream().filter(row -> row.chosenType == 1).findFirst().get();
        assertEquals(clip.l_starttime + 4, cut.l_starttime);
        assertEquals(clip.l_starttime + 8, cut.l_endtime);
        assertTrue(new File(cut.video_filepath).length() > 0);

        activity.findViewById(R.id.sharebut).performClick();
        PopupWindow share = shadowOf(activity.getApplication()).getLatestPopupWindow();
        share.getContentView().findViewById(R.id.tv_ok_share).performClick();
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent shared = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoShareActivity.class.getName(), shared.getComponent().getClassName());
        VideoShareActivity wechat = Robolectric.buildActivity(VideoShareActivity.class, shared).setup().get();
        wechat.findViewById(R.id.tv_friend).performClick();
        assertEquals("您未安装微信客户端，请先下载安装客户端。", ShadowToast.getTextOfLatestToast());
    }

    /** A downloaded cut played on the phone: a snapshot where the clip has no frame stores nothing and the player stays up. */
    @Test
    public void frameOfACutWithNoPictureThereStoresNothing() throws Exception {
        User user = MediaFixtures.signIn();
        long start = System.currentTimeMillis() - 1800000;
        start -= start % 1000;
        CarLocus trip = MediaFixtures.trip(user, "91", start, start + 600000);
        VideoPlayerBFActivity playback = MediaFixtures.playback("91", start);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10500));
        playback.findViewById(R.id.cutbut).performClick();
        playback.findViewById(R.id.arrStart).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        playback.findViewById(R.id.arrEnd).performClick();
        MediaFixtures.tap(playback, R.id.down);
        TestSupport.waitFor(() -> "下载成功".equals(ShadowToast.getTextOfLatestToast()));

        // the trip's video page lists the cut; a tap plays it on the phone
        Intent page = new Intent(RuntimeEnvironment.getApplication(), JourneyVideoActivity.class).putExtra("carLocus", trip)
                .putExtra("month", "5月").putExtra("day", "1");
        JourneyVideoActivity journey = Robolectric.buildActivity(JourneyVideoActivity.class, page).setup().get();
        ListView list = journey.findViewById(R.id.listview);
        TestSupport.waitFor(() -> list.getChildCount() == 1);
        list.getChildAt(0).findViewById(R.id.rl_capture).performClick();
        VideoPlayerLocalVodActivity activity = Robolectric.buildActivity(VideoPlayerLocalVodActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5500));
        activity.findViewById(R.id.tv_capture).performClick();
        assertNull(SynchronPicDao.getInstance().getSynchronPicList("91"));
    }
}
