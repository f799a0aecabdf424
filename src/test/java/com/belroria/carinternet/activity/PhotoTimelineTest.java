package com.belroria.carinternet.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belroria.carinternet.BroadcastAction;
import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.R;
import com.belroria.carinternet.TestSupport;
import com.belroria.carinternet.entity.CarLocus;
import com.belroria.carinternet.entity.User;
import com.belroria.carinternet.fragment.MenuFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PhotoTimelineTest {

    /** The side menu's photo tab: trips with their synced pictures open the trail; the camera opens live video; a deleted trip leaves. */
    @Test
    public void tripsOpenTrailAndLive() throws Exception {
        User user = MediaFixtures.signIn();
        long end = System.currentTimeMillis() - 600000;
        CarLocus trip = MediaFixtures.trip(user, "51", end - 150000, end);
        MediaFixtures.syncPictures(user, trip);
        Deeper.preferences.edit().putBoolean("isFirst", true).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("isLogin", true)).setup();
        MainActivity main = controller.get();
        MenuFragment.rl_photo.performClick();
        TestSupport.waitFor(() -> MenuFragment.modifyPhotoFragment != null && MenuFragment.modifyPhotoFragment.isVisible());
        View tab = MenuFragment.modifyPhotoFragment.getView();
        ListView list = tab.findViewById(R.id.lv_photo);
        TestSupport.waitFor(() -> list.getChildCount() > list.getHeaderViewsCount());

        View row = list.getChildAt(list.getHeaderViewsCount());
        assertEquals("共5张", ((TextView) row.findViewById(R.id.tv_photo_count)).getText().toString());
        row.findViewById(R.id.rl_phonephoto).performClick();
        Intent trail = shadowOf(main).getNextStartedActivity();
        assertEquals(TrajectoryActivity.class.getName(), trail.getComponent().getClassName());
        assertEquals("51", ((CarLocus) trail.getSerializableExtra("carLocus")).l_id);

        tab.findViewById(R.id.iv_img_camera).performClick();
        assertEquals(VideoLiveActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        main.sendBroadcast(new Intent(BroadcastAction.DEL_TRIP).putExtra("trip_id", 51));
        TestSupport.waitFor(() -> list.getAdapter().getCount() == list.getHeaderViewsCount() + list.getFooterViewsCount());
        controller.pause().stop().destroy();
    }
}
