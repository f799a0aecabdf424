package com.belroria.carinternet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.belroria.carinternet.activity.FlowManageActivity;
import com.belroria.carinternet.activity.GeneralSettingActivity;
import com.belroria.carinternet.activity.MainActivity;
import com.belroria.carinternet.activity.ProductVersionActivity;
import com.belroria.carinternet.activity.VoiceSettingActivity;
import com.belroria.carinternet.dao.FlowManageDao;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.entity.FlowManage;
import com.belroria.carinternet.entity.ObdEntity;
import com.belroria.carinternet.entity.User;
import com.belroria.carinternet.fragment.Tabs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.AccountRoutes;
import stubserver.DeviceRoutes;
import stubserver.UpgradeRoutes;

/** The product version, the general, voice and data-limit settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @After
    public void leaveCar() {
        Tabs.offline();
    }

    @Test
    public void productVersionShowsWhatTheBoxReports() throws Exception {
        User user = TestSupport.signIn("京J70001", "OBD70001");
        ProductVersionActivity version = Screens.open(ProductVersionActivity.class);
        Screens.waitForToast("版本号获取成功");
        assertEquals("版本" + UpgradeRoutes.box(user.obdid).getInt("sysver"), text(version, R.id.tv_boxver));
        assertEquals("版本" + UpgradeRoutes.box(user.obdid).getInt("gps"), text(version, R.id.tv_cameraver));
        assertTrue(text(version, R.id.tv_appver).startsWith("版本"));
        AccountRoutes.car(user.userid).put("obd_id", "");
        Screens.open(ProductVersionActivity.class);
        Screens.waitForToast("版本号获取失败");
    }

    @Test
    public void generalSettingsSwitches() throws Exception {
        User user = TestSupport.signIn("京J70002", "OBD70002");
        DeviceRoutes.box(user.obdid);
        // the box was found, then it is out of reach: ObdService's next check (10 s on) gets no answer
        Tabs.online();
        DeviceRoutes.online = false;
        Tabs.waitRunning(30, () -> !ObdEntity.obdIsOnline);
        GeneralSettingActivity general = Screens.open(GeneralSettingActivity.class);
        boolean voice = UserDao.getUser().has_voice;
        Screens.click(general, R.id.iv_voice_check);
        assertEquals(!voice, UserDao.getUser().has_voice);
        boolean suffix = UserDao.getUser().hasShareSuffix;
        Screens.click(general, R.id.iv_share_title);
        assertEquals(!suffix, UserDao.getUser().hasShareSuffix);
        Screens.click(general, R.id.iv_share_road);
        TestSupport.waitFor(() -> Deeper.preferences.getBoolean("is_shareroad", false));
        Screens.click(general, R.id.iv_share_road);
        TestSupport.waitFor(() -> !Deeper.preferences.getBoolean("is_shareroad", true));
        Screens.click(general, R.id.tv_high);
        assertEquals("请连接摄像头设置。", Screens.toast());
    }

    @Test
    public void voiceSettingsAreStored() throws Exception {
        TestSupport.signIn("京J70003", "OBD70003");
        VoiceSettingActivity voice = Screens.open(VoiceSettingActivity.class);
        Screens.click(voice, R.id.iv_speed);
        assertFalse(Deeper.preferences.getBoolean("voice_speed_status", true));
        assertEquals(View.GONE, voice.findViewById(R.id.layout1).getVisibility());
        Screens.click(voice, R.id.tv_three);
        assertEquals(210L, Deeper.preferences.getLong("voice_remind", 0));
        Screens.click(voice, R.id.tv_forty_five);
        assertEquals(45L, Deeper.preferences.getLong("voice_interval", 0));
        Screens.type(voice, R.id.et_speed, "100");
        Screens.type(voice, R.id.et_speed, "");
        assertEquals("超速峰值设置不能为空", Screens.toast());
        assertEquals(100, Deeper.preferences.getInt("voice_speed", 0));
        VoiceSettingActivity reopened = Screens.open(VoiceSettingActivity.class);
        assertTrue(reopened.findViewById(R.id.tv_three).isSelected());
        assertEquals("100", text(reopened, R.id.et_speed));
    }

    @Test
    public void flowLimitSettingsAreStored() throws Exception {
        TestSupport.signIn("京J70004", "OBD70004");
        MainActivity main = Screens.open(MainActivity.class, new Intent());
        Screens.click(main, R.id.rl_setting);
        Screens.click(main, R.id.rl_flow_manage);
        FlowManageActivity flow = Screens.follow(main, FlowManageActivity.class);
        assertTrue(flow.findViewById(R.id.tv_threemonth).isSelected());
        Screens.click(flow, R.id.tv_sixmonth);
        Screens.click(flow, R.id.iv_flowwarning);
        Screens.click(flow, R.id.rl_warning);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((NumberPicker) dialog.findViewById(R.id.numberPicker)).setValue(80);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> !dialog.isShowing());
        Screens.type(flow, R.id.et_number_flow, "1024");
        Screens.click(flow, R.id.iv_back);
        FlowManage stored = FlowManageDao.getFlowManage();
        assertEquals(6, stored.month);
        assertFalse(stored.is_warning);
        assertEquals("80", stored.warning_hundred);
        assertEquals("1024", stored.flow_allbytes);
        assertEquals("80%", text(Screens.open(FlowManageActivity.class), R.id.tv_warning));
    }
}
