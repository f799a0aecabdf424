package com.belroria.carinternet.service;

import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belroria.carinternet.R;
import com.belroria.carinternet.TestSupport;
import com.belroria.carinternet.activity.MainActivity;
import com.belroria.carinternet.dao.SycDataDao;
import com.belroria.carinternet.entity.User;
import com.belroria.carinternet.fragment.MenuFragment;
import com.belroria.carinternet.fragment.Tabs;
import com.belroria.carinternet.protocol.GetTripsDataProtocol;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.List;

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
        // a half-hour drive of 23.5 km
        DeviceRoutes.clock(System.currentTimeMillis() - 1800000);
        DeviceRoutes.drive(60, 39.9, 116.4);
        DeviceRoutes.addKm(23.5);
        DeviceRoutes.recordEvent(new JSONObject().put("type", "brake").put("time", 1700000000));
        DeviceRoutes.recordGps(new JSONObject().put("lat", 39.91).put("lng", 116.41));
        DeviceRoutes.clock(System.currentTimeMillis());
        DeviceRoutes.stop();
        // what VoiceRemindService fetched from the box: a trip, the events, a track point
        new GetTripsDataProtocol("OBDT50001", new Handler(Looper.getMainLooper())).execute();
        assertEquals(3, SycDataDao.fetchAllTasks(String.valueOf(user.userid)).size());
        MainActivity main = Tabs.launch();
        // from the first launch's diagnosis to the home list
        Tabs.menu(main, R.id.rl_index);
        ServiceController<SycDataService> service =
                Robolectric.buildService(SycDataService.class, Tabs.startedService(SycDataService.class)).create();
        try {
            // the first round is 30 s after the start
            Tabs.waitRunning(45, () -> SycDataDao.fetchAllTasks(String.valueOf(user.userid)).isEmpty());
            List<JSONObject> trips = TripRoutes.TRIPS.get(user.userid);
            assertEquals("23.5", trips.get(0).getString("l_mileage"));
            assertEquals("brake", TripRoutes.EVENTS.get("OBDT50001").get(0).getString("type"));
            assertEquals(116.41, TripRoutes.EGPS.get("OBDT50001").get(0).getDouble("lng"), 1e-9);
            // pulled down, the home list shows the trip with its figures
            MenuFragment.mainFragment.onRefresh();
            ListView list = main.findViewById(R.id.expandablelist);
            TestSupport.waitFor(() -> list.getChildCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
            View row = list.getChildAt(list.getHeaderViewsCount());
            assertEquals("23.5", ((TextView) row.findViewById(R.id.tv_kmKey)).getText().toString());
            assertEquals("0:30", ((TextView) row.findViewById(R.id.tv_hminKey)).getText().toString());
            assertEquals("47.0", ((TextView) row.findViewById(R.id.tv_speedKey)).getText().toString());
        } finally {
            service.destroy();
        }
    }
}
