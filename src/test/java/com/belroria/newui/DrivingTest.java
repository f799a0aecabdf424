package com.belroria.newui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;

import com.belroria.carinternet.R;
import com.belroria.carinternet.TestSupport;
import com.belroria.carinternet.activity.MainActivity;
import com.belroria.carinternet.entity.ObdEntity;
import com.belroria.carinternet.fragment.Tabs;
import com.belroria.newui.activiity.MapActivity;
import com.belroria.newui.fragment.DrivingFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.MonitorRoutes;

@RunWith(RobolectricTestRunner.class)
public class DrivingTest {

    private MainActivity main;
    private final DrivingFragment home = new DrivingFragment();

    @After
    public void leaveHome() {
        // the page's pollers stop with it
        main.getSupportFragmentManager().beginTransaction().remove(home).commitNow();
        ObdEntity.initProperties();
    }

    @Test
    public void statusPanelFollowsTheCarAndMonitorTileTurnsMonitoringOn() throws Exception {
        NewUiSupport.monitorUser("京A20051", "OBDN0051");
        // the box's state as the phone last heard it: driving at 72 km/h for 10 minutes
        ObdEntity.isObdIsOnline = true;
        ObdEntity.isStop = 0;
        ObdEntity.spd = 72;
        ObdEntity.times = 600;
        main = Tabs.main();
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();
        TextView status = main.findViewById(R.id.tv_status);
        TextView time = main.findViewById(R.id.tv_status_time);
        TestSupport.waitFor(() -> "行驶中".equals(status.getText().toString()));
        assertTrue(time.getText().toString().startsWith("已行驶："));

        // parked, not monitored: the monitor tile turns monitoring on
        ObdEntity.isStop = 1;
        TestSupport.waitFor(() -> "停车中".equals(status.getText().toString()));
        main.findViewById(R.id.rl_monitor).performClick();
        assertEquals("正在开启监控", status.getText().toString());
        TestSupport.waitFor(() -> MonitorRoutes.box("OBDN0051").isMonitoring());
        ObdEntity.isMon = 1;
        TestSupport.waitFor(() -> "监控中".equals(status.getText().toString()));
    }

    @Test
    public void drivingCarsTrackOnTheMap() throws Exception {
        NewUiSupport.monitorUser("京A20052", "OBDN0052");
        ObdEntity.isObdIsOnline = true;
        ObdEntity.isStop = 0;
        ObdEntity.listGPS.add("39.980@116.310");
        ObdEntity.listGPS.add("39.985@116.320");
        main = Tabs.main();
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();
        TextView status = main.findViewById(R.id.tv_status);
        TestSupport.waitFor(() -> "行驶中".equals(status.getText().toString()));
        main.findViewById(R.id.rl_location).performClick();
        Intent map = NewUiSupport.nextScreen(main);
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        MapActivity track = Robolectric.buildActivity(MapActivity.class, map).setup().get();
        AMap amap = ((MapView) track.findViewById(R.id.mapview)).getMap();
        TestSupport.waitFor(() -> amap.getPolylines().size() == 1);
        assertEquals(new LatLng(39.985, 116.320), amap.getPolylines().get(0).getPoints().get(1));
        // the car moves on: the track grows
        ObdEntity.listGPS.add("39.990@116.330");
        TestSupport.waitFor(() -> amap.getPolylines().size() == 1 && amap.getPolylines().get(0).getPoints().size() == 3);
        ObdEntity.listGPS.clear();
    }
}
