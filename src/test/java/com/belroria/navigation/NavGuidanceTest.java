package com.belroria.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.belroria.carinternet.R;
import com.belroria.carinternet.TestSupport;
import com.belroria.carinternet.activity.MainActivity;
import com.belroria.carinternet.activity.VideoLiveActivity;
import com.belroria.carinternet.fragment.Tabs;
import com.belroria.navigation.ui.NavMapActivity;
import com.belroria.navigation.ui.NavRealTimeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import stubserver.DeviceRoutes;

/** Guidance walks the planned route; an unfinished one is offered again. */
@RunWith(RobolectricTestRunner.class)
public class NavGuidanceTest {

    @After
    public void offline() {
        Tabs.offline();
    }

    /** The phone on the box's Wi-Fi: ObdService finds the box and its camera online (guidance then shows the live-video button). */
    private void online(String obdid) throws Exception {
        TestSupport.signIn("京N" + obdid.substring(4), obdid);
        DeviceRoutes.box(obdid);
        Tabs.online();
    }

    /** Guidance as the route map's navigate button opens it. */
    private static NavRealTimeActivity guide(double lat, double lng) {
        NavMapActivity map = NavRoutePlanTest.routeMap(lat, lng);
        map.findViewById(R.id.btn_navi).performClick();
        NavFixtures.pass(1);
        return Robolectric.buildActivity(NavRealTimeActivity.class, NavFixtures.started(NavRealTimeActivity.class)).setup().get();
    }

    private static SharedPreferences state() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("share_date", Context.MODE_PRIVATE);
    }

    @Test
    public void guidanceReportsItsWayAndArrivalMarksTheTripOver() throws Exception {
        NavFixtures.reset();
        online("OBDN40001");
        NavFixtures.at(39.90, 116.40);
        NavRealTimeActivity guidance = guide(39.92, 116.42);
        NavFixtures.pass(400);

        List<Intent> reports = new ArrayList<>();
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("location_service".equals(sent.getAction())) {
                reports.add(sent);
            }
        }
        // one report each 200 m of the ~2.8 km walk, the last one near the destination
        assertEquals(14, reports.size(), 1);
        assertEquals(39.92, reports.get(reports.size() - 1).getDoubleExtra("start_latitude", 0), 0.002);

        // arrived: leaving now for the car camera's live video ends the trip
        assertEquals(View.VISIBLE, guidance.findViewById(R.id.iv_realtime).getVisibility());
        guidance.findViewById(R.id.iv_realtime).performClick();
        assertTrue(state().getBoolean("nav_isover", false));
        assertNotNull(NavFixtures.started(VideoLiveActivity.class));
    }

    @Test
    public void leavingBeforeArrivalOffersToResumeTheTrip() throws Exception {
        NavFixtures.reset();
        online("OBDN40002");
        NavFixtures.at(39.90, 116.40);
        NavRealTimeActivity guidance = guide(39.92, 116.42);
        NavFixtures.pass(30);
        guidance.findViewById(R.id.iv_realtime).performClick();
        assertFalse(state().getBoolean("nav_isover", true));

        NavFixtures.at(39.91, 116.41);
        MainActivity main = NavFixtures.main();
        main.findViewById(R.id.rl_navigation).performClick();
        NavFixtures.pass(1);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("是否继续上次导航?", ((TextView) prompt.findViewById(R.id.txt_msg)).getText().toString());
        prompt.findViewById(R.id.btn_pos).performClick();
        NavFixtures.pass(2);

        Intent resumed = NavFixtures.started(NavRealTimeActivity.class);
        assertEquals(39.92, resumed.getDoubleExtra("end_latitude", 0), 1e-9);
        assertEquals(39.91, resumed.getDoubleExtra("start_latitude", 0), 1e-9);
    }
}
