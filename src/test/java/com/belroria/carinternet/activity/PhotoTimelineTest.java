package com.belroria.carinternet.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belroria.carinternet.BroadcastAction;
import com.belroria.carinternet.R;
import com.belroria.carinternet.TestSupport;
import com.belroria.carinternet.entity.CarLocus;
import com.belroria.carinternet.entity.User;
import com.belroria.carinternet.fragment.MenuFragment;
import com.belroria.carinternet.fragment.Tabs;
import com.belroria.carinternet.service.ObdService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import stubserver.DeviceRoutes;

@RunWith(RobolectricTestRunner.class)
public class PhotoTimelineTest extends MediaTest {

    /**
     * The side menu's photo tab, opened while driving before any trip is stored: the drive, once ended and
     * fetched, shows on a pull under the current one, its synced pictures open the trail; the camera opens
     * live video; a deleted trip leaves.
     */
    @Test
    public void tripsOpenTrailAndLive() throws Exception {
        User user = MediaFixtures.signIn();
        // driving: the app's ObdService finds the box on the car's Wi-Fi and reads the time since ignition
        long start = System.currentTimeMillis();
        DeviceRoutes.drive(40, 39.9, 116.4);
        Tabs.carWifi();
        MainActivity main = Tabs.main();
        ServiceController<ObdService> obd = Robolectric.buildService(ObdService.class, Tabs.startedService(ObdService.class)).create();
        try {
            TestSupport.waitFor(() -> ObdService.times > 0);
            MenuFragment.rl_photo.performClick();
            TestSupport.waitFor(() -> MenuFragment.modifyPhotoFragment != null && MenuFragment.modifyPhotoFragment.isVisible());
            View tab = MenuFragment.modifyPhotoFragment.getView();
            ListView list = tab.findViewById(R.id.lv_photo);
            // pulled while no trip is stored yet
            pull(list);

            CarLocus trip = MediaFixtures.syncPictures(main, user, "51", start);
            // the next drive has begun
            TestSupport.waitFor(() -> ObdService.times > trip.l_end_time * 1000);
            pull(list);
            TestSupport.waitFor(() -> list.getChildCount() > list.getHeaderViewsCount() + 1);

            assertEquals("当前行程", ((TextView) list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.tv_startaddress)).getText().toString());
            View row = list.getChildAt(list.getHeaderViewsCount() + 1);
            assertEquals("共1张", ((TextView) row.findViewById(R.id.tv_photo_count)).getText().toString());
            row.findViewById(R.id.rl_phonephoto).performClick();
            Intent trail = shadowOf(main).getNextStartedActivity();
            assertEquals(TrajectoryActivity.class.getName(), trail.getComponent().getClassName());
            assertEquals("51", ((CarLocus) trail.getSerializableExtra("carLocus")).l_id);

            tab.findViewById(R.id.iv_img_camera).performClick();
            assertEquals(VideoLiveActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

            main.sendBroadcast(new Intent(BroadcastAction.DEL_TRIP).putExtra("trip_id", 51));
            TestSupport.waitFor(() -> list.getAdapter().getCount() == list.getHeaderViewsCount() + 1 + list.getFooterViewsCount());
        } finally {
            obd.destroy();
        }
    }

    /** The user's finger drags the list down from its top and lets go. */
    private static void pull(ListView list) {
        long t = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 500, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 500, 0));
    }
}
