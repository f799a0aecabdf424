package com.belroria.carinternet.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.belroria.carinternet.R;
import com.belroria.carinternet.TestSupport;
import com.belroria.carinternet.activity.MainActivity;
import com.belroria.carinternet.activity.WalkLineInfoActivity;
import com.belroria.carinternet.dao.SycDataDao;
import com.belroria.carinternet.entity.CarLocus;
import com.belroria.carinternet.entity.User;
import com.belroria.carinternet.fragment.MenuFragment;
import com.belroria.carinternet.fragment.Tabs;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import stubserver.DeviceRoutes;
import stubserver.TripRoutes;

@RunWith(RobolectricTestRunner.class)
public class SycDataServiceTest {

    @After
    public void offline() {
        Tabs.offline();
    }

    @Test
    public void fetchedTripEventsAndTrackAreUploaded() throws Exception {
        User user = TestSupport.signIn("京U50001", "OBDT50001");
        DeviceRoutes.box("OBDT50001");
        // a half-hour drive of 23.5 km with a hard brake, and the track the box recorded
        long start = System.currentTimeMillis() / 1000 - 1800;
        DeviceRoutes.clock(start * 1000);
        DeviceRoutes.drive(60, 39.9, 116.4);
        DeviceRoutes.addKm(23.5);
        DeviceRoutes.recordEvent(new JSONObject().put("type", "acute_brake").put("time", start + 600));
        for (int i = 0; i < 3; i++) {
            DeviceRoutes.recordGps(new JSONObject().put("time", start + 60 + 840 * i).put("lat", 39.9 + 0.01 * i).put("lng", 116.4 + 0.01 * i));
        }
        DeviceRoutes.clock(System.currentTimeMillis());
        DeviceRoutes.stop();
        MainActivity main = Tabs.launch();
        // from the first launch's diagnosis to the home list
        Tabs.menu(main, R.id.rl_index);
        // the phone on the car's Wi-Fi: the reminder service fetches what the box recorded (and plays the stop
        // reminder, half a second), the sync uploads it
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        Tabs.online();
        ServiceController<VoiceRemindService> remind =
                Robolectric.buildService(VoiceRemindService.class, Tabs.startedService(VoiceRemindService.class)).create();
        ServiceController<SycDataService> service =
                Robolectric.buildService(SycDataService.class, Tabs.startedService(SycDataService.class)).create();
        try {
            // rounds are 30 s apart, the first 30 s after the start (a busy machine may miss one)
            Tabs.waitRunning(100, () -> TripRoutes.EGPS.containsKey("OBDT50001")
                    && SycDataDao.fetchAllTasks(String.valueOf(user.userid)).isEmpty());
            // pulled down, the home list shows the trip with its figures, where it began and the hard brake
            MenuFragment.mainFragment.onRefresh();
            ListView list = main.findViewById(R.id.expandablelist);
            TestSupport.waitFor(() -> list.getChildCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
            View row = list.getChildAt(list.getHeaderViewsCount());
            assertEquals("23.5", ((TextView) row.findViewById(R.id.tv_kmKey)).getText().toString());
            assertEquals("0:30", ((TextView) row.findViewById(R.id.tv_hminKey)).getText().toString());
            assertEquals("47.0", ((TextView) row.findViewById(R.id.tv_speedKey)).getText().toString());
            assertEquals("纬30经110省纬39经116市纬39.9经116.4区纬39.90经116.40路1号",
                    ((TextView) row.findViewById(R.id.tv_addressName)).getText().toString());
            assertEquals("1", ((CarLocus) list.getItemAtPosition(list.getHeaderViewsCount())).l_acute_brake);
            // its page draws the track
            shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
            row.findViewById(R.id.ll_speed).performClick();
            WalkLineInfoActivity page = Robolectric.buildActivity(WalkLineInfoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
            TestSupport.waitFor(() -> ((MapView) page.findViewById(R.id.amapView)).getMap().getPolylines().size() == 1);
        } finally {
            service.destroy();
            remind.destroy();
        }
    }
}
