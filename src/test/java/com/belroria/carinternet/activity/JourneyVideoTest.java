package com.belroria.carinternet.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.belroria.carinternet.R;
import com.belroria.carinternet.TestSupport;
import com.belroria.carinternet.dao.CaptureVideoDao;
import com.belroria.carinternet.entity.CaptureVideo;
import com.belroria.carinternet.entity.CarLocus;
import com.belroria.carinternet.utils.DateUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;

import stubserver.MediaRoutes;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp")
public class JourneyVideoTest extends MediaTest {

    /** A trip's video page from the photo tab: its captures merge into one clip; the header opens the whole trip's recording. */
    @Test
    public void mergeTripClipsAndOpenRecording() throws Exception {
        long start = System.currentTimeMillis() - 1800000;
        Intent intent = recordedTrip("61", start);
        List<CaptureVideo> clips = MediaFixtures.capture(start + 60000, start + 180000);
        CaptureVideo first = clips.get(0);
        CaptureVideo second = clips.get(1);
        JourneyVideoActivity activity = Robolectric.buildActivity(JourneyVideoActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.listview);
        TestSupport.waitFor(() -> list.getChildCount() == 2);

        activity.findViewById(R.id.tv_edit).performClick();
        list.getChildAt(0).findViewById(R.id.rl_capture).performClick();
        list.getChildAt(1).findViewById(R.id.rl_capture).performClick();
        activity.findViewById(R.id.tv_merge).performClick();
        TestSupport.waitFor(() -> CaptureVideoDao.getInstance().getAllCaptureVideo().size() == 3);
        List<CaptureVideo> rows = CaptureVideoDao.getInstance().getAllCaptureVideo();
        CaptureVideo merged = rows.stream().filter(row -> row.chosenType == 2).findFirst().get();
        assertEquals(new File(first.video_filepath).length() + new File(second.video_filepath).length(),
                new File(merged.video_filepath).length());

        activity.findViewById(R.id.iv_img_bg).performClick();
        Intent playback = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerBFActivity.class.getName(), playback.getComponent().getClassName());
        assertEquals(DateUtil.getStringYMD_HMS(start), playback.getStringExtra("start"));
    }

    /** A clip ticked inside a merged row and then cancelled stays out of a later delete. */
    @Test
    public void cancelledNestedClipIsNotDeleted() throws Exception {
        long start = System.currentTimeMillis() - 1800000;
        Intent intent = recordedTrip("62", start);
        MediaFixtures.capture(start + 60000, start + 180000);
        ActivityController<JourneyVideoActivity> page = Robolectric.buildActivity(JourneyVideoActivity.class, intent).setup();
        JourneyVideoActivity activity = page.get();
        ListView list = activity.findViewById(R.id.listview);
        TestSupport.waitFor(() -> list.getChildCount() == 2);
        // the two clips merged: the merged clip holds the earlier one in its row
        edit(activity);
        list.getChildAt(0).findViewById(R.id.rl_capture).performClick();
        list.getChildAt(1).findViewById(R.id.rl_capture).performClick();
        activity.findViewById(R.id.tv_merge).performClick();
        TestSupport.waitFor(() -> CaptureVideoDao.getInstance().getAllCaptureVideo().size() == 3);
        TestSupport.waitFor(() -> list.getChildCount() == 2
                && ((GridView) list.getChildAt(1).findViewById(R.id.mygridview)).getChildCount() == 1);
        activity.findViewById(R.id.tv_edit).performClick();

        // the user ticks the earlier clip in the merged row, thinks better of it and cancels
        edit(activity);
        ((GridView) list.getChildAt(1).findViewById(R.id.mygridview)).getChildAt(0).findViewById(R.id.rl_grid_item).performClick();
        activity.findViewById(R.id.tv_edit).performClick();
        // then deletes only the later clip
        edit(activity);
        list.getChildAt(0).findViewById(R.id.rl_capture).performClick();
        activity.findViewById(R.id.tv_delete).performClick();
        assertEquals(2, CaptureVideoDao.getInstance().getAllCaptureVideo().size());
        page.pause().stop().destroy();
    }

    /** The signed-in user's ten-minute trip from start, recorded by the camera, as the photo tab opens its video page. */
    private static Intent recordedTrip(String id, long start) throws Exception {
        CarLocus trip = MediaFixtures.trip(MediaFixtures.signIn(), id, start, start + 600000);
        MediaRoutes.record(start, start + 600000);
        return new Intent(RuntimeEnvironment.getApplication(), JourneyVideoActivity.class).putExtra("carLocus", trip)
                .putExtra("month", "5月").putExtra("day", "1");
    }

    /** Taps 编辑 until the page is in edit mode (its button then reads 取消). */
    private static void edit(JourneyVideoActivity activity) {
        TextView button = activity.findViewById(R.id.tv_edit);
        while (!"取消".contentEquals(button.getText())) {
            button.performClick();
        }
    }
}
