package com.belroria.monitor;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.belroria.carinternet.R;
import com.belroria.carinternet.TestSupport;
import com.belroria.monitor.activity.MonitorLiveActivity;
import com.belroria.newui.activiity.ContentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MonitorLiveTest {

    /** The streams the player was asked to play (the stand-in streams all play). */
    private final List<DataSource> played = new ArrayList<>();

    @Test
    public void liveFromMonitoringPageAndSwitchCamera() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(60000, 0);
        });
        ContentActivity page = MonitorTest.openMonitoring("京A10021", "OBDM0021").get();
        TextView desc = page.findViewById(R.id.tv_desc);
        page.findViewById(R.id.iv_monitor_state).performClick();
        TestSupport.waitFor(() -> "监控已开启".equals(desc.getText().toString()));
        page.findViewById(R.id.iv_monitor_state).performClick();
        Intent[] started = new Intent[1];
        TestSupport.waitFor(() -> (started[0] = MonitorTest.nextScreen(page)) != null);
        Intent intent = started[0];
        assertEquals(MonitorLiveActivity.class.getName(), intent.getComponent().getClassName());

        MonitorLiveActivity live = Robolectric.buildActivity(MonitorLiveActivity.class, intent).setup().get();
        String front = intent.getStringExtra("FRONT-CAMERA-ID");
        String rear = intent.getStringExtra("REAR-CAMERA-ID");
        TestSupport.waitFor(() -> played.size() == 1);
        assertEquals(DataSource.toDataSource("http://gslb.cam.carnet.example/live/" + front + ".flv"), played.get(0));
        live.findViewById(R.id.tv_rear_switch).performClick();
        TestSupport.waitFor(() -> played.size() == 2);
        assertEquals(DataSource.toDataSource("http://gslb.cam.carnet.example/live/" + rear + ".flv"), played.get(1));
    }

    @Test
    public void noLiveWhenNotMonitoring() throws Exception {
        TestSupport.signIn("京A10022", "OBDM0022");
        MonitorLiveActivity live = Robolectric.buildActivity(MonitorLiveActivity.class,
                new Intent().putExtra("FRONT-CAMERA-ID", "OBDM0022-F")).setup().get();
        TextView toast = live.findViewById(R.id.tv_toast);
        TestSupport.waitFor(() -> "请求直播地址失败，点击屏幕重试！（E-001）".equals(toast.getText().toString()));
    }
}
