package com.belroria.carinternet.activity;

import com.belroria.carinternet.TestSupport;
import com.belroria.carinternet.constant.Constant;
import com.belroria.carinternet.dao.CarLocusDao;
import com.belroria.carinternet.dao.SynchronPicDao;
import com.belroria.carinternet.entity.CarLocus;
import com.belroria.carinternet.entity.ObdEntity;
import com.belroria.carinternet.entity.User;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import stubserver.MediaRoutes;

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
        // the players report a minute of media for any source
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        return user;
    }

    /** A trip of the signed-in user stored as the trip list stores it (times in ms, kept in seconds). */
    static CarLocus trip(User user, String lid, long start, long end) {
        CarLocus trip = new CarLocus();
        trip.l_id = lid;
        trip.l_start_time = start / 1000;
        trip.l_end_time = end / 1000;
        trip.l_use_time = String.valueOf((end - start) / 1000);
        trip.l_start_addr = "北京市海淀区中关村大街";
        trip.l_end_addr = "北京市朝阳区建国路";
        trip.l_start_gps = "39.98@116.31";
        trip.l_end_gps = "39.91@116.46";
        trip.l_mileage = "12.4";
        trip.l_kmphour = "36";
        trip.l_use_oil = "1.2";
        trip.l_userid = user.userid + "";
        trip.l_carnumber = user.carnumber;
        trip.type = "0";
        CarLocusDao.addLocusDao(trip);
        return trip;
    }

    /** The camera records the trip; its pictures are fetched and stored as the picture sync stores them. */
    static List<String> syncPictures(User user, CarLocus trip) throws Exception {
        MediaRoutes.record(trip.l_start_time * 1000, trip.l_end_time * 1000);
        List<String> paths = new ArrayList<>();
        for (MediaRoutes.Media media : mediaOf("jpg")) {
            if (media.start >= trip.l_start_time * 1000 && media.start <= trip.l_end_time * 1000) {
                paths.add(media.path);
            }
        }
        SynchronPicDao.getInstance().addSpliceImageCameraUrl(paths.toArray(new String[0]), Integer.parseInt(trip.l_id),
                user.userid + "", user.carnumber);
        List<String> files = new ArrayList<>();
        new File(Constant.PHOTO_DOWNLOADER_IMG).mkdirs();
        for (String path : paths) {
            File file = new File(Constant.PHOTO_DOWNLOADER_IMG, path.replace('/', '_'));
            try (InputStream in = new URL("http://" + IP + ":8088/" + path).openStream();
                 FileOutputStream out = new FileOutputStream(file)) {
                in.transferTo(out);
            }
            SynchronPicDao.getInstance().updateSpliceImageCameraUrl(path, file.getPath());
            files.add(file.getPath());
        }
        return files;
    }

    /** A private field of the app's object (views the map keeps off the screen, players). */
    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) throws Exception {
        java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }

    static List<MediaRoutes.Media> mediaOf(String type) {
        List<MediaRoutes.Media> list = new ArrayList<>();
        for (MediaRoutes.Media media : MediaRoutes.media()) {
            if (media.type.equals(type)) {
                list.add(media);
            }
        }
        return list;
    }
}
