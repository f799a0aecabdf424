package com.belroria.carinternet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.model.Marker;
import com.belroria.carinternet.R;
import com.belroria.carinternet.TestSupport;
import com.belroria.carinternet.entity.CarLocus;
import com.belroria.carinternet.entity.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.MediaRoutes;

@RunWith(RobolectricTestRunner.class)
public class StopPlaceTest extends MediaTest {

    /** The home screen's "current stop": time parked, address, distance from the phone, the box's stop photo. */
    @Test
    public void currentStopShowsDistanceAndPhoto() throws Exception {
        User user = MediaFixtures.signIn();
        long end = System.currentTimeMillis() - 3600000;
        CarLocus trip = MediaFixtures.trip(user, "41", end - 1200000, end);
        String photo = MediaRoutes.stopPicture("41", "FRONT-CAMERA-ID");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StopPlaceActivity.class).putExtra("carLocus", trip)
                .putExtra("stopTime", "").putExtra("location", true).putExtra("stop_img", "").putExtra("current", true);
        StopPlaceActivity activity = Robolectric.buildActivity(StopPlaceActivity.class, intent).setup().get();
        assertEquals(trip.l_end_addr, ((TextView) activity.findViewById(R.id.tv_address)).getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.tv_stopTime)).getText().toString().startsWith("停留：1小时"));

        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(39.92);
        here.setLongitude(116.46);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        View mark = TestSupport.field(activity, "viewMark");
        TestSupport.waitFor(() -> ((TextView) mark.findViewById(R.id.tv_distance)).getText().toString().matches("距离我11\\d\\d米"));

        // the photo opens full size once getpic has answered
        Intent[] opened = new Intent[1];
        TestSupport.waitFor(() -> {
            mark.findViewById(R.id.iv_stop_pic).performClick();
            opened[0] = shadowOf(activity).getNextStartedActivity();
            return photo.equals(opened[0].getStringExtra("path"));
        });
        assertEquals(TrajectoryImgActivity.class.getName(), opened[0].getComponent().getClassName());
        ActivityController<TrajectoryImgActivity> image = Robolectric.buildActivity(TrajectoryImgActivity.class, opened[0]).setup();
        ImageView view = image.get().findViewById(R.id.iv_one);
        TestSupport.waitFor(() -> view.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == 64);
    }

    /** The home list's last trip: its stop place is where that trip started, on the map as in the address. */
    @Test
    public void lastTripStopIsAtItsStart() throws Exception {
        User user = MediaFixtures.signIn();
        long end = System.currentTimeMillis() - 3600000;
        MediaFixtures.trip(user, "42", end - 1200000, end);
        MediaFixtures.firstLaunch();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("isLogin", true)).setup();
        ListView trips = main.get().findViewById(R.id.expandablelist);
        TestSupport.waitFor(() -> trips.getChildCount() > trips.getHeaderViewsCount());
        trips.getChildAt(trips.getHeaderViewsCount()).findViewById(R.id.iv_addressIcon).performClick();
        Intent open = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(StopPlaceActivity.class.getName(), open.getComponent().getClassName());
        StopPlaceActivity activity = Robolectric.buildActivity(StopPlaceActivity.class, open).setup().get();
        assertEquals("北京市海淀区中关村大街", ((TextView) activity.findViewById(R.id.tv_address)).getText().toString());
        Marker stop = TestSupport.field(activity, "marker");
        assertEquals(39.98, stop.getPosition().latitude, 1e-9);
        assertEquals(116.31, stop.getPosition().longitude, 1e-9);
        main.pause().stop().destroy();
    }
}
