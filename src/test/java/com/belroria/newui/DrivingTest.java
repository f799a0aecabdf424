package com.belroria.newui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.belroria.carinternet.R;
import com.belroria.carinternet.TestSupport;
import com.belroria.carinternet.activity.MainActivity;
import com.belroria.carinternet.entity.ObdEntity;
import com.belroria.carinternet.fragment.Tabs;
import com.belroria.newui.fragment.DrivingFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DrivingTest {

    private MainActivity main;
    private final DrivingFragment home = new DrivingFragment();

    @After
    public void leaveHome() {
        // the page's pollers stop with it
        main.getSupportFragmentManager().beginTransaction().remove(home).commitNow();
        ObdEntity.initProperties();
    }

    @Test
    public void withNothingFeedingTheBoxStateThePanelShowsTheBoxOffline() throws Exception {
        NewUiSupport.monitorUser("京A20051", "OBDN0051");
        main = Tabs.main();
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();
        TextView reason = main.findViewById(R.id.tv_reason_title);
        TestSupport.waitFor(() -> "设备离线".equals(reason.getText().toString()));
        assertEquals(main.getString(R.string.newui_no_connection), ((TextView) main.findViewById(R.id.tv_connec_status)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_status_not_online).getVisibility());
    }

    @Test
    public void withNoOneSignedInThePanelAsksForASignInAndItsTilesOpenNothing() throws Exception {
        TestSupport.server();
        // the login screen's skip opens the main screen so
        main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("isLogin", false)).setup().get();
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();
        assertEquals("未登录", ((TextView) home.getView().findViewById(R.id.tv_reason_title)).getText().toString());
        for (int tile : new int[]{R.id.rl_monitor, R.id.rl_location, R.id.rl_live, R.id.rl_monitor_data, R.id.rl_health}) {
            home.getView().findViewById(tile).performClick();
        }
        assertEquals(null, NewUiSupport.nextScreen(main));
    }
}
