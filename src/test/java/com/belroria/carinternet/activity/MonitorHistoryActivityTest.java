package com.belroria.carinternet.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belroria.carinternet.R;
import com.belroria.carinternet.TestSupport;
import com.belroria.carinternet.entity.User;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.TripRoutes;

/** MonitorHistoryActivity is opened from MonitorMainFragment (newui ContentActivity); started here as it starts it. */
@RunWith(RobolectricTestRunner.class)
public class MonitorHistoryActivityTest {

    private static void period(int userid, String monid, String start, String end, int reason) throws Exception {
        TripRoutes.addPeriod(userid, new JSONObject().put("monid", monid).put("start_time", start).put("end_time", end)
                .put("last_stop_reason", reason).put("use_flow", 12).put("len", 0).put("gps", "39.9@116.4"));
    }

    @Test
    public void monitoringPeriodsAreListedNewestFirst() throws Exception {
        User user = TestSupport.signIn("京U20001", "OBDT20001");
        period(user.userid, "M1", "2026-11-02 21:10:00", "2026-11-03 07:40:00", 201);
        period(user.userid, "M2", "2026-11-05 22:00:00", "2026-11-05 23:30:00", 202);
        MonitorHistoryActivity screen = Robolectric.buildActivity(MonitorHistoryActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.lv_monitor_history);
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() - 2 == 2);
        View newest = list.getAdapter().getView(1, null, list);
        assertEquals("05", ((TextView) newest.findViewById(R.id.tv_day)).getText().toString());
        assertEquals("开始：22:00      监控：01:30:00", ((TextView) newest.findViewById(R.id.tv_start_time)).getText().toString());
        assertEquals("远程关闭监控功能", ((TextView) newest.findViewById(R.id.tv_monitor_stop_reason)).getText().toString());
    }
}
