package com.belroria.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.belroria.carinternet.R;
import com.belroria.carinternet.TestSupport;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.monitor.activity.MonitorSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.AccountRoutes;

@RunWith(RobolectricTestRunner.class)
public class MonitorSettingTest {

    private static MonitorSettingActivity open() {
        MonitorSettingActivity activity = Robolectric.buildActivity(MonitorSettingActivity.class).setup().get();
        View loading = activity.findViewById(R.id.rl_request_failure);
        TestSupport.waitFor(() -> loading.getVisibility() == View.INVISIBLE);
        return activity;
    }

    @Test
    public void changedSettingsAreKept() throws Exception {
        int userid = TestSupport.signIn("京A10011", "OBDM0011").userid;
        MonitorSettingActivity activity = open();
        assertTrue(activity.findViewById(R.id.tv_twelve_hour).isSelected());
        activity.findViewById(R.id.tv_eight_hour).performClick();
        TestSupport.waitFor(() -> "时长设置成功！".equals(ShadowToast.getTextOfLatestToast()));
        activity.findViewById(R.id.tv_level_high).performClick();
        TestSupport.waitFor(() -> "震动感应灵敏度设置成功！".equals(ShadowToast.getTextOfLatestToast()));
        activity.findViewById(R.id.iv_start_notification).performClick();
        TestSupport.waitFor(() -> "车辆防盗设置成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, UserDao.getUser().notice_start);
        assertEquals(1, AccountRoutes.USERS.get(userid).optInt("notice_start"));

        MonitorSettingActivity again = open();
        assertTrue(again.findViewById(R.id.tv_eight_hour).isSelected());
        assertTrue(again.findViewById(R.id.tv_level_high).isSelected());
        assertTrue(again.findViewById(R.id.iv_start_notification).isSelected());
    }

    @Test
    public void monitorSwitchNeedsGpsPrivacy() throws Exception {
        TestSupport.signIn("京A10012", "OBDM0012");
        MonitorSettingActivity activity = open();
        activity.findViewById(R.id.iv_monitor_state).performClick();
        assertEquals("请在开启本服务前，先打开GPS服务", ShadowToast.getTextOfLatestToast());
    }
}
