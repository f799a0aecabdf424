package com.belroria.newui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.belroria.carinternet.R;
import com.belroria.carinternet.TestSupport;
import com.belroria.monitor.activity.MonitorSettingActivity;
import com.belroria.newui.activiity.FlowSettingActivity;
import com.belroria.newui.activiity.GPSPrivateSettingActivity;
import com.belroria.newui.activiity.ProfileAndInfoActivity;
import com.belroria.newui.activiity.SafeSettingActivity;
import com.belroria.newui.activiity.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private static String tap(Activity screen, int row) {
        screen.findViewById(row).performClick();
        Intent next = NewUiSupport.nextScreen(screen);
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void settingRowsOpenTheirScreens() throws Exception {
        TestSupport.signIn("京A20081", "OBDN0081");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(null, tap(settings, R.id.rl_monitor_manage));
        assertEquals("非监控版用户不支持该功能", ShadowToast.getTextOfLatestToast());
        assertEquals(null, tap(settings, R.id.rl_diagnose));
        assertEquals("请先连接车载WiFi再进行设置", ShadowToast.getTextOfLatestToast());
        assertEquals(GPSPrivateSettingActivity.class.getName(), tap(settings, R.id.rl_gps_private));
        assertEquals(FlowSettingActivity.class.getName(), tap(settings, R.id.rl_flow_manage));
        assertEquals(SafeSettingActivity.class.getName(), tap(settings, R.id.rl_safe));
        assertEquals(ProfileAndInfoActivity.class.getName(), tap(settings, R.id.rl_profile));

        NewUiSupport.monitorUser("京A20082", "OBDN0082");
        settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(MonitorSettingActivity.class.getName(), tap(settings, R.id.rl_monitor_manage));
    }
}
