package com.belroria.monitor;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.belroria.carinternet.R;
import com.belroria.carinternet.TestSupport;
import com.belroria.carinternet.activity.MonitorHistoryActivity;
import com.belroria.carinternet.dao.MonitorPeriodDao;
import com.belroria.carinternet.entity.MonitorPeriod;
import com.belroria.carinternet.entity.User;
import com.belroria.carinternet.fragment.Tabs;
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.monitor.activity.MonitorReplayActivity;
import com.belroria.monitor.dao.MonitorEventDao;
import com.belroria.monitor.event.MonitorEvent;
import com.belroria.monitor.protocol.MonitorGetEventListProtocol;
import com.belroria.monitor.protocol.PublishBelroriaProtocol;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import stubserver.DeviceRoutes;
import stubserver.MonitorRoutes;

@RunWith(RobolectricTestRunner.class)
public class MonitorReplayTest {

    private static final String IP = System.getProperty("stub.ip", "127.0.0.1");
    private final List<DataSource> played = new ArrayList<>();

    @After
    public void leaveCar() {
        Tabs.offline();
    }

    @Test
    public void replayPeriodFromHistoryAndJumpToEvent() throws Exception {
        User user = TestSupport.signIn("京A10041", "OBDM0041");
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(60000, 0);
        });
        // a parked period with one vibration in it
        monitor("0");
        Thread.sleep(1100);
        MonitorRoutes.shake("OBDM0041", 3, 4, 0);
        Thread.sleep(1100);
        monitor("1");
        boolean[] listed = new boolean[1];
        new MonitorGetEventListProtocol("" + user.userid, "token", null, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                listed[0] = true;
            }
        }).execute();
        TestSupport.waitFor(() -> listed[0]);
        // back in the car: the box and its camera answer the phone over the car's Wi-Fi, as the OBD service polls them
        DeviceRoutes.box("OBDM0041");
        Tabs.online();

        MonitorHistoryActivity history = Robolectric.buildActivity(MonitorHistoryActivity.class).setup().get();
        ListView list = history.findViewById(R.id.lv_monitor_history);
        View[] play = new View[1];
        TestSupport.waitFor(() -> {
            for (int i = 0; i < list.getChildCount() && play[0] == null; i++) {
                play[0] = list.getChildAt(i).findViewById(R.id.iv_player_icon);
            }
            return play[0] != null && play[0].getVisibility() == View.VISIBLE;
        });
        play[0].performClick();
        Intent intent = MonitorTest.nextScreen(history);
        MonitorReplayActivity replay = Robolectric.buildActivity(MonitorReplayActivity.class, intent).setup().get();
        MonitorPeriod period = MonitorPeriodDao.getLastMonitorPeriod("" + user.userid);
        String vod = "http://" + IP + ":18080/vod.m3u8?starttime=";
        TestSupport.waitFor(() -> played.size() == 1);
        assertEquals(DataSource.toDataSource(vod + period.getStartTime() + "&endtime=" + period.getEndTime()), played.get(0));
        replay.findViewById(R.id.tv_next).performClick();
        MonitorEvent event = MonitorEventDao.getEventListByMonitorId("" + user.userid, period.monId).get(0);
        assertEquals(DataSource.toDataSource(vod + DateUtil.getStringYMD_HMS(event.time) + "&endtime=" + period.getEndTime()),
                played.get(1));
    }

    private static void monitor(String type) throws Exception {
        new PublishBelroriaProtocol("OBDM0041", "token", PublishBelroriaProtocol.REQUEST_CTRLMONITOR, "", "1", type, null).execute();
        TestSupport.waitFor(() -> MonitorRoutes.box("OBDM0041").isMonitoring() == "0".equals(type));
    }
}
