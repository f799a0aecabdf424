package com.belroria.carinternet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;

import com.belroria.carinternet.activity.AboutMeActivity;
import com.belroria.carinternet.activity.FlowManageActivity;
import com.belroria.carinternet.activity.GeneralSettingActivity;
import com.belroria.carinternet.activity.HistoryShareA;
import com.belroria.carinternet.activity.LoginActivity;
import com.belroria.carinternet.activity.MainActivity;
import com.belroria.carinternet.activity.SetCarInfoActivity;
import com.belroria.carinternet.activity.SetPersonalActivity;
import com.belroria.carinternet.activity.UnBindOBDActivity;
import com.belroria.carinternet.activity.VoiceSettingActivity;
import com.belroria.carinternet.fragment.DiagnoseFragment;
import com.belroria.carinternet.fragment.MainFragment;
import com.belroria.carinternet.fragment.MenuFragment;
import com.belroria.carinternet.fragment.SettingFragment;
import com.belroria.carinternet.service.ObdService;
import com.belroria.carinternet.service.SycDataService;
import com.belroria.zijiayou.fragment.SelfDrivingFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

/** The main screen, its side menu, and signing out from the settings. */
@RunWith(RobolectricTestRunner.class)
public class MainShellTest {

    private static Fragment fragment(MainActivity main, String tag) {
        return main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static MainActivity main(Intent intent) {
        MainActivity main = Screens.open(MainActivity.class, intent);
        TestSupport.waitFor(() -> true);
        return main;
    }

    @Test
    public void firstLoginDiagnosesThenHomeAndSkipShowsSelfDriving() throws Exception {
        TestSupport.signIn("京G50001", "OBD50001");
        MainActivity first = main(new Intent());
        assertTrue(fragment(first, "MENU") instanceof MenuFragment);
        assertTrue(fragment(first, "CHK") instanceof DiagnoseFragment);
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        first.finish();
        MainActivity again = main(new Intent());
        assertTrue(fragment(again, "MAIN") instanceof MainFragment);
        again.finish();
        MainActivity selfDriving = main(new Intent().putExtra("isLogin", false));
        assertTrue(fragment(selfDriving, "ZJY") instanceof SelfDrivingFragment);
    }

    @Test
    public void backTwiceExitsAndStopsServices() throws Exception {
        TestSupport.signIn("京G50002", "OBD50002");
        MainActivity main = main(new Intent());
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次返回键退出应用", Screens.toast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        java.util.Set<String> stopped = new java.util.HashSet<>();
        for (Intent intent = app.getNextStoppedService(); intent != null; intent = app.getNextStoppedService()) {
            stopped.add(intent.getComponent().getClassName());
        }
        assertTrue(stopped.toString(), stopped.contains(ObdService.class.getName()) && stopped.contains(SycDataService.class.getName()));
    }

    @Test
    public void menuTabsNeedLoginExceptTravels() {
        TestSupport.server();
        MainActivity main = main(new Intent().putExtra("isLogin", false));
        View menu = fragment(main, "MENU").getView();
        View frame = main.findViewById(R.id.fl_menu);
        int[] at = new int[2];
        for (int id : new int[]{R.id.rl_nav_company, R.id.rl_setting, R.id.rl_diagnose}) {
            menu.findViewById(id).getLocationInWindow(at);
            assertTrue(at[0] + menu.findViewById(id).getWidth() <= frame.getWidth());
        }
        // the shadow drawn over the menu's right edge lets the rows' text through
        Bitmap shadow = BitmapFactory.decodeResource(main.getResources(), R.drawable.menu_shadow);
        assertTrue(Color.alpha(shadow.getPixel(0, 0)) < 255);
        menu.findViewById(R.id.rl_setting).performClick();
        AlertDialog remind = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(remind.isShowing());
        assertEquals("请您登录自驾宝应用体验，点击'确定'注册或登录。", shadowOf(remind).getMessage().toString());
        remind.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> true);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        menu.findViewById(R.id.rl_travels).performClick();
        TestSupport.waitFor(() -> true);
        assertTrue(MenuFragment.selfDrivingFragment.isAdded());
    }

    @Test
    public void settingRowsOpenTheirScreensAndLogoutReturnsToLogin() throws Exception {
        TestSupport.signIn("京G50003", "OBD50003");
        MainActivity main = main(new Intent());
        fragment(main, "MENU").getView().findViewById(R.id.rl_setting).performClick();
        TestSupport.waitFor(() -> MenuFragment.fragmentManager.getFragments().stream().anyMatch(f -> f instanceof SettingFragment));
        Object[][] rows = {{R.id.carlay, SetCarInfoActivity.class}, {R.id.personlay, SetPersonalActivity.class},
                {R.id.rl_bind_unbind, UnBindOBDActivity.class}, {R.id.rl_general_setting, GeneralSettingActivity.class},
                {R.id.rl_voice_setting, VoiceSettingActivity.class}, {R.id.rl_flow_manage, FlowManageActivity.class},
                {R.id.rl_history_share, HistoryShareA.class}, {R.id.rl_about, AboutMeActivity.class}};
        for (Object[] row : rows) {
            main.findViewById((Integer) row[0]).performClick();
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(((Class<?>) row[1]).getName(), next.getComponent().getClassName());
        }
        main.findViewById(R.id.tv_exit).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertEquals("", Deeper.preferences.getString("userName", ""));
        assertEquals(0, Deeper.curLoginUserId);
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        int stopped = 0;
        for (Intent intent = app.getNextStoppedService(); intent != null; intent = app.getNextStoppedService()) {
            stopped++;
        }
        assertEquals(5, stopped);
    }
}
