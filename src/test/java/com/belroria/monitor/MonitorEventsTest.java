package com.belroria.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belroria.carinternet.R;
import com.belroria.carinternet.TestSupport;
import com.belroria.carinternet.charting.charts.CubicLineChar;
import com.belroria.carinternet.charting.dataset.CubicEntry;
import com.belroria.monitor.activity.MonitorGalleryActivity;
import com.belroria.monitor.activity.MonitorVideoPlayerActivity;
import com.belroria.newui.activiity.ContentActivity;
import com.github.mikephil.charting.components.YAxis;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import stubserver.MonitorRoutes;

@RunWith(RobolectricTestRunner.class)
public class MonitorEventsTest {

    @Test
    public void listEventsAndOpenOne() throws Exception {
        ActivityController<ContentActivity> controller = MonitorTest.openMonitoring("京A10002", "OBDM0002");
        ContentActivity activity = controller.get();
        TextView desc = activity.findViewById(R.id.tv_desc);
        activity.findViewById(R.id.iv_monitor_state).performClick();
        TestSupport.waitFor(() -> "监控已开启".equals(desc.getText().toString()));
        MonitorRoutes.shake("OBDM0002", 3, 4, 0);
        MonitorRoutes.shake("OBDM0002", 6, 8, 0);
        // the user leaves the page and comes back: it fetches the events the box recorded
        controller.pause().resume();
        CubicLineChar chart = activity.findViewById(R.id.chart1);
        TestSupport.waitFor(() -> chart.getLineData() != null);
        List<CubicEntry> entries = chart.getLineData().getDataSetByIndex(0).getYVals();
        tap(chart, entries.get(3));
        TestSupport.waitFor(() -> activity.monitorMainFragment.isInMonitorDetailFragment());
        LinearLayout photos = activity.findViewById(R.id.ll_photo);
        TestSupport.waitFor(() -> photos.getChildCount() == 2);
        activity.findViewById(R.id.iv_img_top).performClick();
        Intent pictures = MonitorTest.nextScreen(activity);
        MonitorGalleryActivity gallery = Robolectric.buildActivity(MonitorGalleryActivity.class, pictures).setup().get();
        TextView pageNum = gallery.findViewById(R.id.tv_pageNum);
        assertEquals("1 / 2", pageNum.getText().toString());
        ((ViewPager) gallery.findViewById(R.id.img_viewPager)).setCurrentItem(1);
        assertEquals("2 / 2", pageNum.getText().toString());

        TextView extract = activity.findViewById(R.id.tv_download_cancel);
        assertEquals("点击提取视频", extract.getText().toString());
        extract.performClick();
        View play = activity.findViewById(R.id.iv_play);
        TestSupport.waitFor(() -> play.getVisibility() == View.VISIBLE);
        play.performClick();
        Intent video = MonitorTest.nextScreen(activity);
        assertEquals(MonitorVideoPlayerActivity.class.getName(), video.getComponent().getClassName());
        assertTrue(video.getStringExtra("video_url").endsWith(".mp4"));
    }

    private static void tap(CubicLineChar chart, CubicEntry entry) {
        float[] p = {entry.getXIndex(), entry.getVal()};
        chart.getTransformer(YAxis.AxisDependency.LEFT).pointValuesToPixel(p);
        long t = SystemClock.uptimeMillis();
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p[0], p[1], 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p[0], p[1], 0));
    }
}
