package com.belroria.carinternet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.belroria.carinternet.R;
import com.belroria.carinternet.TestSupport;
import com.belroria.carinternet.dao.CarLocusDao;
import com.belroria.carinternet.entity.User;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import stubserver.TripRoutes;

@RunWith(RobolectricTestRunner.class)
public class WalkLineInfoTest extends MediaTest {

    private static void confirmDelete(WalkLineInfoActivity page) {
        page.findViewById(R.id.tv_delete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** A trip's page from the home list: statistics and route; deleting fails while the server lacks the trip, then succeeds. */
    @Test
    public void statsRouteAndDelete() throws Exception {
        User user = MediaFixtures.signIn();
        long end = System.currentTimeMillis() - 7200000;
        MediaFixtures.trip(user, "101", end - 1800000, end);
        MediaFixtures.firstLaunch();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("isLogin", true)).setup();
        ListView trips = main.get().findViewById(R.id.expandablelist);
        TestSupport.waitFor(() -> trips.getChildCount() > trips.getHeaderViewsCount());
        trips.getChildAt(trips.getHeaderViewsCount()).findViewById(R.id.ll_speed).performClick();
        Intent open = shadowOf(main.get()).getNextStartedActivity();
        assertEquals("101", open.getStringExtra("locusId"));

        WalkLineInfoActivity page = Robolectric.buildActivity(WalkLineInfoActivity.class, open).setup().get();
        assertEquals("12.4km", ((TextView) page.findViewById(R.id.tv_walkline_mileageinfo)).getText().toString());
        assertEquals("1.2L", ((TextView) page.findViewById(R.id.tv_walkline_oilinfo)).getText().toString());
        assertEquals("0:30h:min", ((TextView) page.findViewById(R.id.tv_walkline_timeinfo)).getText().toString());
        TestSupport.waitFor(() -> ((MapView) page.findViewById(R.id.amapView)).getMap().getPolylines().size() == 1);
        // 1.2 L over 12.4 km, the only trip: this trip's, the average, the best and the worst are 9.7 L per 100 km
        for (int figure : new int[] {R.id.tv_walkline_oainfo, R.id.tv_walkline_spinfo, R.id.tv_walkline_bestinfo, R.id.tv_walkline_allinfo}) {
            assertEquals("9.7L", ((TextView) page.findViewById(figure)).getText().toString());
        }

        List<JSONObject> held = TripRoutes.TRIPS.get(user.userid);
        JSONObject onServer = held.remove(0);
        confirmDelete(page);
        TestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return "E001".equals(ShadowToast.getTextOfLatestToast());
        });

        held.add(onServer);
        confirmDelete(page);
        TestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return page.isFinishing();
        });
        assertNull(CarLocusDao.getCarLocus("101"));
        assertEquals(0, held.size());
        main.pause().stop().destroy();
    }
}
