package com.belroria.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.services.core.PlaceNames;
import com.belroria.carinternet.R;
import com.belroria.navigation.entity.NavAddressEntity;
import com.belroria.navigation.entity.RouteLinePlanBean;
import com.belroria.navigation.service.LocationChangeService;
import com.belroria.navigation.ui.LookDetailsActivity;
import com.belroria.navigation.ui.NavMapActivity;
import com.belroria.navigation.ui.NavRealTimeActivity;
import com.belroria.navigation.ui.NaviEmulatorActivity;
import com.belroria.navigation.ui.NavigationSearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** The navigation screens nothing in the app starts, run the way their code expects to be started. */
@RunWith(RobolectricTestRunner.class)
public class NavUnreachedScreensTest {

    @Test
    public void searchScreenChecksInputAndOpensTheRouteMap() throws Exception {
        NavFixtures.reset();
        NavFixtures.at(39.90, 116.40);
        NavigationSearchActivity search = Robolectric.buildActivity(NavigationSearchActivity.class).setup().get();
        NavFixtures.pass(1);
        search.findViewById(R.id.iv_navsearch).performClick();
        assertEquals("请输入目的地...", ShadowToast.getTextOfLatestToast());

        ((android.widget.TextView) search.findViewById(R.id.autotv_bourn)).setText("鸟巢");
        search.findViewById(R.id.iv_navsearch).performClick();
        NavFixtures.pass(1);
        NavAddressEntity bean = (NavAddressEntity) NavFixtures.started(NavMapActivity.class).getSerializableExtra("bean");
        assertEquals("鸟巢", bean.getAddress());
    }

    @Test
    public void planDetailsListTheTurnsOfTheirOwnPlanAndStartGuidance() throws Exception {
        NavFixtures.reset();
        NavFixtures.at(39.90, 116.40);
        NavRoutePlanTest.routeMap(39.95, 116.45);
        RouteLinePlanBean plan = new RouteLinePlanBean();
        plan.setTime("13");
        plan.setKm("7.0");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LookDetailsActivity.class)
                .putExtra("bean", plan).putExtra("end_address", "国贸").putExtra("driver_type", AMapNavi.DrivingShortDistance)
                .putExtra("start_latitude", 39.90).putExtra("start_longitude", 116.40)
                .putExtra("end_latitude", 39.95).putExtra("end_longitude", 116.45);
        int turns = NavMapActivity.naviGuideList3.size();
        LookDetailsActivity details = Robolectric.buildActivity(LookDetailsActivity.class, intent).setup().get();

        assertEquals("距离最短", NavFixtures.text(details.getWindow().getDecorView(), R.id.tv_driver_mode));
        assertEquals(turns + 2, ((ListView) details.findViewById(R.id.listview)).getAdapter().getCount());
        details.findViewById(R.id.rl_startnav).performClick();
        NavFixtures.pass(1);
        assertEquals(39.95, NavFixtures.started(NavRealTimeActivity.class).getDoubleExtra("end_latitude", 0), 1e-9);
    }

    @Test
    public void emulatorWalksACalculatedRouteAndCancelLeaves() throws Exception {
        NavFixtures.reset();
        AMapNavi navi = AMapNavi.getInstance(RuntimeEnvironment.getApplication());
        navi.calculateDriveRoute(Collections.singletonList(new NaviLatLng(39.90, 116.40)),
                Collections.singletonList(new NaviLatLng(39.91, 116.40)), null, AMapNavi.DrivingDefault);
        NavFixtures.pass(1);
        ActivityController<NaviEmulatorActivity> emulator = Robolectric.buildActivity(NaviEmulatorActivity.class).setup();
        // 60 km/h over the ~1.1 km route: a minute and a half
        NavFixtures.pass(90);
        emulator.get().onNaviCancel();
        assertTrue(emulator.get().isFinishing());
    }

    @Test
    public void mapScreenNamesThePlaceItLooksUpAndTheServiceTakesPositionReports() throws Exception {
        NavFixtures.reset();
        MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
        map.doGeocoderSearch();
        NavFixtures.pass(1);
        assertEquals(PlaceNames.address(40.003662, 116.465271) + "附近[" + PlaceNames.cityCode(40.003662, 116.465271) + "]",
                ShadowToast.getTextOfLatestToast());

        // the service takes guidance's position reports while it runs, and lets them go when stopped
        LocationChangeService service = Robolectric.buildService(LocationChangeService.class).create().get();
        Intent report = new Intent("location_service").putExtra("action", "location")
                .putExtra("start_latitude", 39.9).putExtra("start_longitude", 116.4);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(report));
        RuntimeEnvironment.getApplication().sendBroadcast(report);
        NavFixtures.pass(1);
        service.onDestroy();
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(report));
    }
}
