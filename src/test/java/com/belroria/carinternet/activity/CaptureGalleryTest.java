package com.belroria.carinternet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belroria.carinternet.R;
import com.belroria.carinternet.TestSupport;
import com.belroria.carinternet.dao.CaptureVideoDao;
import com.belroria.carinternet.entity.CaptureVideo;
import com.belroria.carinternet.entity.User;
import com.belroria.carinternet.fragment.MenuFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

import stubserver.MediaRoutes;

@RunWith(RobolectricTestRunner.class)
public class CaptureGalleryTest extends MediaTest {

    /**
     * The photo tab's captures: the tab, opened before them and shown again from the menu, counts them in its header
     * over a backdrop dark enough for its white text and opens them; a clip plays locally, two selected clips merge into one stored clip.
     */
    @Test
    public void playAndMergeCaptures() throws Exception {
        User user = MediaFixtures.signIn();
        long start = System.currentTimeMillis() - 900000;
        // an earlier trip, kept by the app
        MediaFixtures.trip(user, "51", start - 7200000, start - 5400000);
        MediaRoutes.record(start - 60000, start + 120000);
        // the user looks at the photo tab before any capture, then goes back home
        List<CaptureVideo> clips = MediaFixtures.capture(() -> {
            MenuFragment.rl_photo.performClick();
            MenuFragment.rl_index.performClick();
        }, start, start + 60000);
        CaptureVideo first = clips.get(0);
        CaptureVideo second = clips.get(1);
        // 照片视频 from the side menu again, with no pull on the list
        MenuFragment.rl_photo.performClick();
        MainActivity main = (MainActivity) MenuFragment.modifyPhotoFragment.getActivity();
        TestSupport.waitFor(() -> MenuFragment.modifyPhotoFragment.getView().findViewById(R.id.rl_takePhoto) != null);
        View header = MenuFragment.modifyPhotoFragment.getView().findViewById(R.id.rl_takePhoto);
        assertEquals("2个", ((TextView) header.findViewById(R.id.tv_headercount)).getText().toString());
        // the header's backdrop once the latest capture's thumbnail has replaced the placeholder:
        // white text keeps a contrast of 4.5:1 or more
        ImageView backdrop = header.findViewById(R.id.iv_rl_bg);
        Drawable.ConstantState placeholder = main.getDrawable(R.drawable.rl_camera_bg).getConstantState();
        TestSupport.waitFor(() -> backdrop.getDrawable().getConstantState() != placeholder);
        Bitmap shown = ((BitmapDrawable) backdrop.getDrawable()).getBitmap();
        assertTrue(Color.luminance(shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2)) < 0.18);
        header.performClick();
        GetPicActivity activity = Robolectric.buildActivity(GetPicActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        GridView grid = activity.findViewById(R.id.grid_pic);
        // one day's header row (4 cells), then the two clips
        TestSupport.waitFor(() -> grid.getChildCount() >= 6);

        grid.performItemClick(grid.getChildAt(5), 5, 5);
        Intent play = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(VideoPlayerLocalVodActivity.class.getName(), play.getComponent().getClassName());

        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(4), 4, 4);
        grid.performItemClick(grid.getChildAt(5), 5, 5);
        activity.findViewById(R.id.btn_image_merge).performClick();
        TestSupport.waitFor(() -> CaptureVideoDao.getInstance().getAllCaptureVideo().size() == 3);
        CaptureVideo merged = null;
        for (CaptureVideo row : CaptureVideoDao.getInstance().getAllCaptureVideo()) {
            if (row.chosenType == 2) {
                merged = row;
            }
        }
        assertEquals(new File(first.video_filepath).length() + new File(second.video_filepath).length(),
                new File(merged.video_filepath).length());
        assertEquals(24, merged.l_endtime - merged.l_starttime);
    }
}
