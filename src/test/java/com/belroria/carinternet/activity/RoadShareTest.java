package com.belroria.carinternet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.PopupWindow;

import com.belroria.carinternet.R;
import com.belroria.carinternet.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.MediaRoutes;

@RunWith(RobolectricTestRunner.class)
public class RoadShareTest extends MediaTest {

    /** Live video's share: video mode to the cloud starts the box's share and its video flow; tapping the sharing window stops it. */
    @Test
    public void shareLiveVideoToCloudAndStop() throws Exception {
        MediaFixtures.signIn();
        MediaRoutes.record(System.currentTimeMillis() - 600000, System.currentTimeMillis());
        VideoLiveActivity activity = Robolectric.buildActivity(VideoLiveActivity.class, new Intent()).setup().get();
        activity.findViewById(R.id.iv_share).performClick();
        PopupWindow share = shadowOf(activity.getApplication()).getLatestPopupWindow();
        share.getContentView().findViewById(R.id.share_video_way).performClick();
        share.getContentView().findViewById(R.id.tv_cloud).performClick();
        TestSupport.waitFor(() -> "成功分享到云端。".equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(MediaRoutes.shareId);
        TestSupport.waitFor(() -> MediaRoutes.FLOWS.size() == 3);
        assertEquals("http://" + MediaFixtures.IP + ":8099/live", MediaRoutes.FLOWS.get(0));

        TestSupport.waitFor(() -> shadowOf(activity.getApplication()).getLatestPopupWindow() != share);
        PopupWindow sharing = shadowOf(activity.getApplication()).getLatestPopupWindow();
        sharing.getContentView().findViewById(R.id.fl_sharing).performClick();
        TestSupport.waitFor(() -> MediaRoutes.shareId == null);
    }
}
