package com.belroria.carinternet.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;

import com.belroria.carinternet.R;
import com.belroria.carinternet.TestSupport;
import com.belroria.carinternet.activity.MainActivity;
import com.belroria.carinternet.activity.MediaTest;
import com.belroria.carinternet.activity.WalkLineInfoActivity;
import com.belroria.carinternet.dao.CarLocusDao;
import com.belroria.carinternet.entity.User;
import com.belroria.carinternet.utils.ScreenShotUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URLEncoder;

import stubserver.SelfDriveRoutes;
import stubserver.TripRoutes;

@RunWith(RobolectricTestRunner.class)
public class ShareScreensTest extends MediaTest {

    /** The app's main screen has run, as on the user's first launch (it sets up the WeChat and Weibo share clients and fetches the trips). */
    private static void mainScreenRan() {
        Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("isLogin", true)).setup().pause().stop().destroy();
    }

    /** The statistics page of the user's half-hour trip of the given km, fetched by the main screen. */
    private static WalkLineInfoActivity tripStats(String plate, String obdid, double km) throws Exception {
        User user = TestSupport.signIn(plate, obdid);
        long start = System.currentTimeMillis() / 1000 - 4000;
        String lid = TripRoutes.trip(user.userid, start, start + 1800, km, 1800).getString("l_id");
        mainScreenRan();
        TestSupport.waitFor(() -> CarLocusDao.getCarLocus(lid) != null);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), WalkLineInfoActivity.class)
                .putExtra("locusId", lid).putExtra("position", 0);
        return Robolectric.buildActivity(WalkLineInfoActivity.class, open).setup().get();
    }

    /** A trip's statistics page shares a screenshot of itself with its map; Weibo is not installed. */
    @Test
    public void tripScreenshotToWeibo() throws Exception {
        WalkLineInfoActivity stats = tripStats("京A20001", "OBD2001", 21.5);
        stats.findViewById(R.id.tv_share).performClick();
        TestSupport.waitFor(() -> shadowOf(stats).peekNextStartedActivity() != null);
        Intent share = shadowOf(stats).getNextStartedActivity();
        assertEquals(ScreenshotShareActivity.class.getName(), share.getComponent().getClassName());
        byte[] image = share.getByteArrayExtra("imageData");
        assertTrue(BitmapFactory.decodeByteArray(image, 0, image.length).getWidth() > 0);

        ScreenshotShareActivity screen = Robolectric.buildActivity(ScreenshotShareActivity.class, share).setup().get();
        screen.findViewById(R.id.tv_sina).performClick();
        assertEquals("您未安装微博客户端，请先下载安装客户端。", ShadowToast.getTextOfLatestToast());
    }

    /** A screen saves its screenshot and opens the share page with that file's path through startSelf; Weibo is not installed. */
    @Test
    public void savedScreenshotThroughStartSelfToWeibo() throws Exception {
        WalkLineInfoActivity stats = tripStats("京A20003", "OBD2003", 12.5);
        String path = ScreenShotUtil.shot(stats);
        assertTrue(new File(path).length() > 0);
        ScreenshotShareActivity.startSelf(stats, path, "hello");
        Intent share = shadowOf(stats).getNextStartedActivity();
        assertEquals(ScreenshotShareActivity.class.getName(), share.getComponent().getClassName());

        ScreenshotShareActivity screen = Robolectric.buildActivity(ScreenshotShareActivity.class, share).setup().get();
        screen.findViewById(R.id.tv_sina).performClick();
        assertEquals("您未安装微博客户端，请先下载安装客户端。", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    /** The screenshot could not be saved, so startSelf gets the empty path that ScreenShotUtil.shot gives; cancel still closes the share page. */
    @Test
    public void cancelWithoutScreenshotClosesThePage() throws Exception {
        TestSupport.signIn("京A20004", "OBD2004");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("isLogin", true)).setup().get();
        ScreenshotShareActivity.startSelf(main, "", "hello");
        ScreenshotShareActivity screen = Robolectric.buildActivity(ScreenshotShareActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        screen.findViewById(R.id.tv_cancleshare).performClick();
        assertTrue(screen.isFinishing());
    }

    /** A self-drive event's share: the event service gives its page for the share, then WeChat is not installed. */
    @Test
    public void driveTravelToWeChat() throws Exception {
        User user = TestSupport.signIn("京A20002", "OBD2002");
        SelfDriveRoutes.EVENTS.put(777, new JSONObject().put("zjyid", 777).put("userid", user.userid).put("name", "川西环线"));
        mainScreenRan();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), DriveTravelShareActivity.class)
                .putExtra("name", "川西环线").putExtra("zjyid", "777").putExtra("url", "http://api.drivelive.example/zjy_page?zjyid=777")
                .putExtra("thumb", "").putExtra("content", URLEncoder.encode("一路向西", "UTF-8"));
        try {
            DriveTravelShareActivity activity = Robolectric.buildActivity(DriveTravelShareActivity.class, open).setup().get();
            activity.findViewById(R.id.tv_friend).performClick();
            TestSupport.waitFor(() -> "您未安装微信客户端，请先下载安装客户端。".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            SelfDriveRoutes.EVENTS.remove(777);
        }
    }
}
