package com.belroria.carinternet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.belroria.carinternet.R;
import com.belroria.carinternet.TestSupport;
import com.belroria.carinternet.dao.CarLocusDao;
import com.belroria.carinternet.dao.SynchronPicDao;
import com.belroria.carinternet.entity.CarLocus;
import com.belroria.carinternet.entity.SynchronPicData;
import com.belroria.carinternet.entity.User;
import com.belroria.carinternet.fragment.Tabs;
import com.belroria.carinternet.wxapi.TrajectoryShareActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.DeviceRoutes;
import stubserver.MediaRoutes;

@RunWith(RobolectricTestRunner.class)
public class TrajectoryTest extends MediaTest {

    /** A trip from the photo timeline: its route on the map, its synced pictures; lock one, share two to the cloud. */
    @Test
    public void tripPicturesLockAndShare() throws Exception {
        User user = MediaFixtures.signIn();
        // the engine has run for 160 s; the main screen's trip sync stores the drive before from the trip backend
        long start = System.currentTimeMillis() - 160000;
        MediaFixtures.backendTrip(user, "30", start - 3600000, start - 3000000);
        DeviceRoutes.clock(start);
        DeviceRoutes.drive(40, 39.9, 116.4);
        DeviceRoutes.clock(System.currentTimeMillis());
        MainActivity main = Tabs.main();
        TestSupport.waitFor(() -> CarLocusDao.getCarLocus("30") != null);
        Tabs.online();
        CarLocus trip = MediaFixtures.syncPictures(main, user, "31", start);
        List<SynchronPicData> pictures = SynchronPicDao.getInstance().getSynchronPicList("31");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrajectoryActivity.class).putExtra("carLocus", trip)
                .putExtra("type", "photo");
        TrajectoryActivity activity = Robolectric.buildActivity(TrajectoryActivity.class, intent).setup().get();
        AMap map = ((MapView) activity.findViewById(R.id.amapView)).getMap();
        TestSupport.waitFor(() -> map.getPolylines().size() == 1);
        assertEquals(2, map.getMapScreenMarkers().size());
        assertEquals(pictures.size(), ((ViewPager) activity.findViewById(R.id.pagerFooter)).getAdapter().getCount());

        activity.findViewById(R.id.tv_edit).performClick();
        View edit = activity.findViewById(R.id.linlay_edit);
        edit.findViewById(R.id.iv_lock).performClick();
        assertEquals(1, SynchronPicDao.getInstance().getSynchronPicList("31").get(0).isLock);

        TestSupport.waitFor(() -> true);
        activity.findViewById(R.id.tv_edit).performClick();
        GridView grid = activity.findViewById(R.id.gridview);
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        edit.findViewById(R.id.iv_shareWay).performClick();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.et_share_content)).setText("周末去郊外");
        dialog.findViewById(R.id.tv_ok_share).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(TrajectoryShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(2, share.getIntExtra("imgNum", 0));

        TrajectoryShareActivity sharing = Robolectric.buildActivity(TrajectoryShareActivity.class, share).setup().get();
        sharing.findViewById(R.id.tv_cloud).performClick();
        TestSupport.waitFor(() -> "成功分享到云端。".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, MediaRoutes.PAGES.values().iterator().next().getJSONArray("files").length());
    }
}
