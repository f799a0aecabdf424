package com.belroria.carinternet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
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

    /** The fuel rows as shown: each label with its figure (best, worst, this trip's and the average's rows). */
    private static String fuel(WalkLineInfoActivity page) {
        TestSupport.waitFor(() -> ((TextView) page.findViewById(R.id.tv_walkline_spinfo)).length() > 0);
        StringBuilder shown = new StringBuilder();
        for (int row : new int[] {R.id.ll_walkline_best, R.id.ll_walkline_all, R.id.ll_walkline_oa, R.id.ll_walkline_sp}) {
            ViewGroup pair = page.findViewById(row);
            shown.append(((TextView) pair.getChildAt(1)).getText()).append(' ').append(((TextView) pair.getChildAt(0)).getText()).append("; ");
        }
        return shown.toString();
    }

    /** A trip's page from the home list: statistics and route; deleting fails while the server lacks the trip, then succeeds. */
    @Test
    public void statsRouteAndDelete() throws Exception {
        User user = MediaFixtures.signIn();
        long end = System.currentTimeMillis() - 7200000;
        TripRoutes.trip(user.userid, (end - 14400000) / 1000, (end - 10800000) / 1000, 50, 2500);
        TripRoutes.trip(user.userid, (end - 28800000) / 1000, (end - 27000000) / 1000, 5, 750);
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
        // L per 100 km: this trip 1.2 L over 12.4 km, the others 2.5 L over 50 km and 0.75 L over 5 km, all 4.45 L over 67.4 km
        assertEquals("最佳油耗 5.0L; 最差油耗 15.0L; 本次 9.7L; 平均 6.6L; ", fuel(page));
        // the trip below it used less than the average: the user scrolls down to it
        trips.setSelection(trips.getHeaderViewsCount() + 1);
        TestSupport.waitFor(() -> trips.getFirstVisiblePosition() == trips.getHeaderViewsCount() + 1);
        trips.getChildAt(0).findViewById(R.id.ll_speed).performClick();
        WalkLineInfoActivity thrifty = Robolectric.buildActivity(WalkLineInfoActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup().get();
        assertEquals("最佳油耗 5.0L; 最差油耗 15.0L; 平均 6.6L; 本次 5.0L; ", fuel(thrifty));

        List<JSONObject> held = TripRoutes.TRIPS.get(user.userid);
        JSONObject onServer = held.remove(2);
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
        assertEquals(2, held.size());
        main.pause().stop().destroy();
    }
}
