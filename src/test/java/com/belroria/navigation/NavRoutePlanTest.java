package com.belroria.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.amap.api.navi.AMapNavi;
import com.amap.api.services.core.PlaceNames;
import com.belroria.carinternet.R;
import com.belroria.navigation.entity.NavAddressEntity;
import com.belroria.navigation.ui.NavMapActivity;
import com.belroria.navigation.ui.NavRealTimeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Route planning: three plans by driving mode from the fix to the destination, a plan picked, guidance started. */
@RunWith(RobolectricTestRunner.class)
public class NavRoutePlanTest {

    /** The route map as the navigation page opens it for a geocoded destination. */
    static NavMapActivity routeMap(double lat, double lng) {
        NavMapActivity map = Robolectric.buildActivity(NavMapActivity.class, routeMapIntent(lat, lng)).setup().get();
        NavFixtures.pass(3);
        return map;
    }

    private static Intent routeMapIntent(double lat, double lng) {
        NavAddressEntity bean = new NavAddressEntity("国贸", "", "");
        bean.latitude = "" + lat;
        bean.longitude = "" + lng;
        return new Intent(RuntimeEnvironment.getApplication(), NavMapActivity.class)
                .putExtra("bean", bean).putExtra("end_address", "国贸");
    }

    @Test
    public void plansShowDistanceTimeAndFareAndThePickedPlanIsGuided() throws Exception {
        NavFixtures.reset();
        NavFixtures.at(39.90, 116.40);
        NavMapActivity map = routeMap(39.95, 116.45);
        double km = PlaceNames.distance(39.90, 116.40, 39.95, 116.45) / 1000;

        String shown = NavFixtures.text(map.getWindow().getDecorView(), R.id.tv_lessdis_dis);
        assertEquals(km, Double.parseDouble(shown.replace("公里", "")), 0.15);
        assertEquals((int) Math.ceil(km / 36 * 60), Integer.parseInt(NavFixtures.text(map.getWindow().getDecorView(), R.id.tv_lesstime_time).replace("分钟", "")), 1);
        assertEquals("打 车 约 " + (int) (13 + (km - 3) * 2.3) + " 元", NavFixtures.text(map.getWindow().getDecorView(), R.id.tv_lighting));
        String fastestVia = NavFixtures.text(map.getWindow().getDecorView(), R.id.tv_tujing);

        map.findViewById(R.id.ll_lessdis).performClick();
        String shortestVia = NavFixtures.text(map.getWindow().getDecorView(), R.id.tv_tujing);
        assertNotEquals(fastestVia, shortestVia);
        assertTrue(shortestVia.endsWith(" - 国贸"));

        map.findViewById(R.id.btn_navi).performClick();
        NavFixtures.pass(1);
        Intent guide = NavFixtures.started(NavRealTimeActivity.class);
        assertEquals(AMapNavi.DrivingShortDistance, guide.getIntExtra("driver_type", -1));
        assertEquals(39.95, guide.getDoubleExtra("end_latitude", 0), 1e-9);
        assertEquals(39.90, guide.getDoubleExtra("start_latitude", 0), 1e-9);
    }

    @Test
    public void aFixAfterTheRouteMapIsLeftIsNotTakenUp() throws Exception {
        NavFixtures.reset();
        ActivityController<NavMapActivity> map = Robolectric.buildActivity(NavMapActivity.class, routeMapIntent(39.95, 116.45)).setup();
        NavFixtures.pass(1);
        map.get().findViewById(R.id.iv_back).performClick();
        map.pause().stop().destroy();
        // the phone finds its position only after the screen is gone
        NavFixtures.at(39.90, 116.40);
        NavFixtures.pass(1);
    }
}
