package com.belroria.carinternet.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;

import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.R;
import com.belroria.carinternet.TestSupport;
import com.belroria.carinternet.constant.Constant;
import com.belroria.carinternet.dao.CaptureVideoDao;
import com.belroria.carinternet.dao.CarLocusDao;
import com.belroria.carinternet.dao.SynchronPicDao;
import com.belroria.carinternet.entity.CaptureVideo;
import com.belroria.carinternet.entity.CarLocus;
import com.belroria.carinternet.entity.SynchronPic;
import com.belroria.carinternet.entity.User;
import com.belroria.carinternet.fragment.MainFragment;
import com.belroria.carinternet.fragment.Tabs;
import com.belroria.carinternet.media.widget.MediaController;
import com.belroria.carinternet.protocol.InitDataDefaultProtocol;
import com.belroria.carinternet.service.SynchronizedPicService;
import com.belroria.carinternet.utils.DateUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import stubserver.DeviceRoutes;
import stubserver.MediaRoutes;
import stubserver.TripRoutes;

/** What the media tests share: a signed-in user whose car's camera answers, trips and their synced pictures. */
final class MediaFixtures {

    static final String IP = System.getProperty("stub.ip", "127.0.0.1");
    private static int next;

    private MediaFixtures() {
    }

    /** A signed-in user whose box (with an empty front camera) is in the car; Tabs.online() puts the phone on its Wi-Fi. */
    static User signIn() throws Exception {
        User user = TestSupport.signIn("京A" + (10000 + ++next), "OBD" + (100 + next));
        MediaRoutes.reset();
        DeviceRoutes.box(user.obdid);
        // the phone's storage card is in
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        // the players report a minute of media for any source
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        return user;
    }

    /**
     * A trip of the signed-in user at the trip backend (times in ms, kept in seconds; fuel in ml), with a
     * track point a minute from start to end, fetched and stored by the app's trip sync as the home list's pull runs it.
     */
    static CarLocus trip(User user, String lid, long start, long end) throws Exception {
        backendTrip(user, lid, start, end);
        boolean[] synced = {false};
        new InitDataDefaultProtocol(CarLocusDao.getMaxId(), 1, msg -> synced[0] |= msg.what == InitDataDefaultProtocol.MSG_REQUEST_SUCCESS).execute();
        TestSupport.waitFor(() -> synced[0]);
        return CarLocusDao.getCarLocus(lid);
    }

    /** The trip as the trip backend holds it once the box uploaded it. */
    static void backendTrip(User user, String lid, long start, long end) throws Exception {
        JSONArray track = new JSONArray();
        for (long t = start, n = Math.max(1, (end - start) / 60000); t <= end; t += 60000) {
            double f = (t - start) / 60000.0 / n;
            track.put(new JSONObject().put("datetime", String.valueOf(t / 1000)).put("latitude", 39.98 - 0.07 * f)
                    .put("longitude", 116.31 + 0.15 * f));
        }
        TripRoutes.addTrip(user.userid, new JSONObject().put("l_id", lid).put("l_start_time", start / 1000)
                .put("l_end_time", end / 1000).put("l_use_time", String.valueOf((end - start) / 1000)).put("l_mileage", "12.4")
                .put("l_kmphour", "36").put("l_use_oil", "1200").put("l_start_addr", "北京市海淀区中关村大街")
                .put("l_end_addr", "北京市朝阳区建国路").put("l_start_gps", "39.98@116.31").put("l_end_gps", "39.91@116.46")
                .put("type", "0").put("coordinate", track));
    }

    /** The user's first launch of the main screen (it notes the first launch and fetches the trips), closed again. */
    static void firstLaunch() {
        Tabs.firstLaunch();
    }

    /**
     * The camera's pictures of the drive under way, synced and filed the app's way. The caller has a returning
     * user's main screen up, the box found and the engine running since start (ms); the camera records from
     * then to 10 s on. The picture sync that the main screen started (SynchronizedPicService) lists the
     * pictures of the current 30 s and, when a trip from before is stored, those since ignition (one per 30 s),
     * downloads them on its next round and stores them done on the round after (its rounds are 30 s apart,
     * and on a busy machine a listing may fall to the next round).
     * Meanwhile the drive ends (its trip lid goes to the trip backend) and the next one begins; then the main
     * screen's pull fetches trip lid and the sync files the pictures under it.
     */
    static CarLocus syncPictures(MainActivity main, User user, String lid, long start) throws Exception {
        MediaRoutes.record(start, System.currentTimeMillis() + 10000);
        ServiceController<SynchronizedPicService> sync = Robolectric.buildService(SynchronizedPicService.class,
                Tabs.startedService(SynchronizedPicService.class)).create();
        try {
            Tabs.waitRunning(75, () -> !pictures().isEmpty() && pictures().stream()
                    .allMatch(pic -> new File(Constant.PHOTO_DOWNLOADER_IMG, pic.img_down_url.substring(pic.img_down_url.lastIndexOf('/'))).isFile()));
            JSONObject drive = DeviceRoutes.stop();
            // a moment later the car is started again
            Thread.sleep(5);
            DeviceRoutes.drive(40, 39.9, 116.4);
            Tabs.waitRunning(75, () -> pictures().stream().allMatch(pic -> pic.isDone == 1));
            int synced = pictures().size();
            backendTrip(user, lid, drive.getLong("l_start_time") * 1000, drive.getLong("l_end_time") * 1000);
            ((MainFragment) main.getSupportFragmentManager().findFragmentByTag("MAIN")).onRefresh();
            TestSupport.waitFor(() -> SynchronPicDao.getInstance().getSynchronPicList(lid) != null
                    && SynchronPicDao.getInstance().getSynchronPicList(lid).size() == synced);
        } finally {
            sync.destroy();
        }
        return CarLocusDao.getCarLocus(lid);
    }

    /** The camera pictures the sync listed and has not filed under a trip yet. */
    private static List<SynchronPic> pictures() {
        List<SynchronPic> rows = SynchronPicDao.getInstance().getCurrentLocusIsDonePic();
        return rows == null ? List.of() : rows.stream().filter(pic -> !pic.img_down_url.isEmpty()).collect(Collectors.toList());
    }

    /**
     * Clips the user captures on the live screen after the engine has run for 40 minutes, as a returning user
     * whose box the app found: in landscape, back to the previous 30 minutes, the seek bar dragged to each
     * start (ms, at most 30 minutes ago) and the capture button (12 s from there). Back in portrait the screen
     * hands the captures to the picture-video sync that the main screen started (SynchronizedPicService),
     * which has the camera cut each (mergefile), downloads it and keeps a thumbnail. Returns them by start.
     */
    static List<CaptureVideo> capture(long... starts) throws Exception {
        return capture(() -> { }, starts);
    }

    /** capture(starts), with the user's own steps on the main screen (onMain) before the box is found. */
    static List<CaptureVideo> capture(Runnable onMain, long... starts) throws Exception {
        long now = System.currentTimeMillis();
        DeviceRoutes.clock(now - 2400000);
        DeviceRoutes.drive(40, 39.9, 116.4);
        DeviceRoutes.clock(now);
        Tabs.main();
        onMain.run();
        Tabs.online();
        ServiceController<SynchronizedPicService> sync = Robolectric.buildService(SynchronizedPicService.class,
                Tabs.startedService(SynchronizedPicService.class)).create();
        ActivityController<VideoLiveActivity> controller = Robolectric.buildActivity(VideoLiveActivity.class, new Intent()).setup().windowFocusChanged(true);
        VideoLiveActivity live = controller.get();
        try {
            TestSupport.waitFor(() -> (int) TestSupport.field(live, "cacheTime") > 0);
            RuntimeEnvironment.setQualifiers("+land");
            controller.configurationChange();
            ((MediaController) TestSupport.field(live, "mMediaController")).findViewById(R.id.preImage).performClick();
            for (long start : starts) {
                MediaController replay = TestSupport.field(live, "mMediaController");
                SeekBar bar = replay.getSeekBar();
                SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
                drag.onStartTrackingTouch(bar);
                bar.setProgress((int) ((start - DateUtil.getLongFromYMDHMS(replay.getStart_000())) / 1000) + 4);
                drag.onStopTrackingTouch(bar);
                shadowOf(Looper.getMainLooper()).idle();
                ((MediaController) TestSupport.field(live, "mMediaController")).findViewById(R.id.tv_camera).performClick();
            }
            RuntimeEnvironment.setQualifiers("+port");
            controller.configurationChange();
            Tabs.waitRunning(30, () -> CaptureVideoDao.getInstance().getAllCaptureVideo().stream().filter(clip -> clip.isdone == 1).count() == starts.length);
            // the main screen opens the live video on its first report of the box online (every 2 s); the user comes back
            TestSupport.waitFor(() -> !Deeper.isFirstShow);
        } finally {
            sync.destroy();
            controller.pause().stop().destroy();
            // the screens these launches opened are left behind
            shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        }
        List<CaptureVideo> clips = CaptureVideoDao.getInstance().getAllCaptureVideo();
        clips.sort(Comparator.comparingLong(clip -> clip.l_starttime));
        return clips;
    }

    /** The trip's recording in the player, as the journey page opens it, once a cut can be made. */
    static VideoPlayerBFActivity playback(String lid, long start) throws Exception {
        MediaRoutes.record(start, start + 600000);
        Tabs.online();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerBFActivity.class)
                .putExtra("start", DateUtil.getStringYMD_HMS(start)).putExtra("end", DateUtil.getStringYMD_HMS(start + 600000))
                .putExtra("l_id", lid).putExtra("trip_id", lid);
        VideoPlayerBFActivity activity = Robolectric.buildActivity(VideoPlayerBFActivity.class, intent).setup().get();
        TestSupport.waitFor(() -> activity.findViewById(R.id.cutbut).isEnabled());
        return activity;
    }

    /** A real tap at the view's place on the screen, once laid out, which shows it inside the window with a real height. */
    static void tap(Activity activity, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        View view = activity.findViewById(id), decor = activity.getWindow().getDecorView();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        assertTrue(activity.getResources().getResourceEntryName(id) + " at y " + at[1] + ", " + view.getHeight() + " px tall, window " + decor.getHeight(),
                view.getHeight() > 0 && at[1] >= 0 && at[1] + view.getHeight() <= decor.getHeight());
        TestSupport.tap(view);
    }
}
