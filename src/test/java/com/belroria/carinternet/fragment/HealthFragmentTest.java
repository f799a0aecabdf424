package com.belroria.carinternet.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belroria.carinternet.R;
import com.belroria.carinternet.TestSupport;
import com.belroria.carinternet.activity.HealthDetailsActivity;
import com.belroria.carinternet.activity.MainActivity;
import com.belroria.carinternet.dao.CarCheckDao;
import com.belroria.carinternet.dao.TroubleCodeDao;
import com.belroria.carinternet.entity.CarCheck;
import com.belroria.carinternet.entity.User;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.DeviceRoutes;

@RunWith(RobolectricTestRunner.class)
public class HealthFragmentTest {

    @After
    public void offline() {
        Tabs.offline();
    }

    @Test
    public void checkShowsTheBoxReadingsAndStoresTheRow() throws Exception {
        User user = TestSupport.signIn("京T40001", "OBDT4001");
        DeviceRoutes.box("OBDT4001");
        DeviceRoutes.idle();
        DeviceRoutes.health("9.6", "95", "3.1", "0.5", "1&P0300");
        MainActivity main = Tabs.main();
        TestSupport.waitFor(() -> TroubleCodeDao.findTroubleList("'P0300'") != null);
        Tabs.menu(main, R.id.rl_health);
        Tabs.draw(main.findViewById(R.id.progress));
        main.findViewById(R.id.fl_progress).performClick();
        // the ring fills while the box checks (3 s poll, then the app's own ring animation)
        Tabs.waitDrawing(main.findViewById(R.id.progress), 30, () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(HealthDetailsActivity.class.getName(), details.getComponent().getClassName());
        HealthDetailsActivity screen = Robolectric.buildActivity(HealthDetailsActivity.class, details).setup().get();
        // battery 9.6 V is low, the fault code is named; coolant 95 °C is fine
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_power_red).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.ll_cooling_red).getVisibility());
        LinearLayout codes = screen.findViewById(R.id.ll_trouble_obj);
        assertEquals("P0300: 检测到随机/多缸失火", ((TextView) codes.getChildAt(codes.getChildCount() - 1)).getText().toString());
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        TestSupport.waitFor(() -> !CarCheckDao.getCarLocusListSort().isEmpty());
        CarCheck row = CarCheckDao.getCarLocusListSort().get(0);
        assertEquals("9.6", row.dy_sys);
        assertEquals("1&P0300", row.error_no);
        assertEquals(user.userid, row.userid);
    }

    @Test
    public void aMovingCarIsNotChecked() throws Exception {
        TestSupport.signIn("京T40002", "OBDT4002");
        DeviceRoutes.box("OBDT4002");
        DeviceRoutes.drive(40, 39.9, 116.4);
        MainActivity main = Tabs.main();
        Tabs.menu(main, R.id.rl_health);
        main.findViewById(R.id.fl_progress).performClick();
        TestSupport.waitFor(() -> "请在车辆怠速状态下进行体检".equals(ShadowToast.getTextOfLatestToast()));
    }
}
