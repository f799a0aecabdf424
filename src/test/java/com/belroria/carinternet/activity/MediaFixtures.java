package com.belroria.carinternet.activity;

import android.content.Intent;
import android.os.Environment;

import com.belroria.carinternet.TestSupport;
import com.belroria.carinternet.constant.Constant;
import com.belroria.carinternet.dao.CaptureVideoDao;
import com.belroria.carinternet.dao.CarLocusDao;
import com.belroria.carinternet.dao.SynchronPicDao;
import com.belroria.carinternet.entity.CaptureVideo;
import com.belroria.carinternet.entity.CarLocus;
import com.belroria.carinternet.entity.ObdEntity;
import com.belroria.carinternet.entity.User;
import com.belroria.carinternet.protocol.InitDataDefaultProtocol;
import com.belroria.carinternet.utils.DateUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import stubserver.MediaRoutes;
import stubserver.TripRoutes;

/** What the media tests share: a signed-in user whose car's camera answers, trips and their synced pictures. */
final class MediaFixtures {

    static final String IP = System.getProperty("stub.ip", "127.0.0.1");
    private static int next;

    private MediaFixtures() {
    }

    /** A signed-in user with a box and an empty camera that is online, as ObdService found them. */
    static User signIn() throws Exception {
        User user = TestSupport.signIn("京A" + (10000 + ++next), "OBD" + (100 + next));
        MediaRoutes.reset();
        ObdEntity.fromJson(new JSONObject().put("result", "0").put("data", new JSONArray()
                .put(new JSONObject().put("id", "FRONT-CAMERA-ID").put("status", "2").put("ip", IP).put("v", "1").put("isValid", "1"))));
        ObdEntity.fromCameraChkconnect("ok");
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
        boolean[] synced = {false};
        new InitDataDefaultProtocol(CarLocusDao.getMaxId(), 1, msg -> synced[0] |= msg.what == InitDataDefaultProtocol.MSG_REQUEST_SUCCESS).execute();
        TestSupport.waitFor(() -> synced[0]);
        return CarLocusDao.getCarLocus(lid);
    }

    /** The user's first launch of the main screen (it notes the first launch and fetches the trips), closed again. */
    static void firstLaunch() {
        Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("isLogin", true)).setup().pause().stop().destroy();
    }

    /** The camera records the trip; the pictures it lists (one per 30 s) are fetched and stored as the picture sync stores them. */
    static List<String> syncPictures(User user, CarLocus trip) throws Exception {
        MediaRoutes.record(trip.l_start_time * 1000, trip.l_end_time * 1000);
        String window = "starttime=" + DateUtil.getOBDCacheCurrentTime(trip.l_start_time * 1000) + "&endtime="
                + DateUtil.getOBDCacheCurrentTime(trip.l_end_time * 1000);
        List<String> paths = List.of(text("http://" + IP + ":18080/cflist?type=jpg&count=0&interval=30&rnum="
                + (trip.l_end_time - trip.l_start_time) / 30 + "&" + window).split("\n"));
        SynchronPicDao.getInstance().addSpliceImageCameraUrl(paths.toArray(new String[0]), Integer.parseInt(trip.l_id),
                user.userid + "", user.carnumber);
        List<String> files = new ArrayList<>();
        for (String path : paths) {
            File file = download("http://" + IP + ":8088/" + path, new File(Constant.PHOTO_DOWNLOADER_IMG, path.replace('/', '_')));
            SynchronPicDao.getInstance().updateSpliceImageCameraUrl(path, file.getPath());
            files.add(file.getPath());
        }
        return files;
    }

    /**
     * A clip captured while driving, as the live screen stores it and the picture-video sync then
     * completes it: the camera cuts it (mergefile), the phone downloads it and keeps a thumbnail.
     */
    static CaptureVideo capture(long start, int seconds) throws Exception {
        String from = DateUtil.getStringYMD_HMS(start);
        String to = DateUtil.getEndYMD_HMS(from, seconds * 1000L);
        CaptureVideoDao.getInstance().addCaptureVideo(start / 1000, from, to, 0);
        String path = text("http://" + IP + ":18080/mergefile?audio=1&starttime=" + from + "&endtime=" + to).substring(4);
        String name = path.substring(path.lastIndexOf('/') + 1);
        File video = download("http://" + IP + ":8088" + path, new File(Constant.VIDEO_ZBCAMER, name));
        File image = download("http://" + IP + ":8088/" + MediaRoutes.picture(start),
                new File(Constant.VIDEO_ZBCAMER_IMAGE, name.replace(".mp4", ".jpg")));
        for (CaptureVideo row : CaptureVideoDao.getInstance().getAllCaptureVideo()) {
            if (from.equals(row.startTime)) {
                row.isdone = 1;
                row.video_filepath = video.getPath();
                row.image_filepath = image.getPath();
                CaptureVideoDao.getInstance().updateCaptureVideo(row);
                return row;
            }
        }
        throw new AssertionError("capture not stored");
    }

    static String text(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    static File download(String url, File file) throws Exception {
        file.getParentFile().mkdirs();
        try (InputStream in = new URL(url).openStream(); FileOutputStream out = new FileOutputStream(file)) {
            in.transferTo(out);
        }
        return file;
    }
}
