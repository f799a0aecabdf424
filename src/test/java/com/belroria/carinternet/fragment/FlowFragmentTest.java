package com.belroria.carinternet.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.belroria.carinternet.R;
import com.belroria.carinternet.TestSupport;
import com.belroria.carinternet.activity.FlowManageActivity;
import com.belroria.carinternet.activity.MainActivity;
import com.belroria.carinternet.dao.FlowManageDao;
import com.belroria.carinternet.entity.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.TripRoutes;

@RunWith(RobolectricTestRunner.class)
public class FlowFragmentTest {

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** A 2 GB plan for 3 months from 1 January of the year, set on Settings → 流量管理; then the flow page. */
    private static void twoGigabytesFrom(MainActivity main, int year) {
        Tabs.menu(main, R.id.rl_setting);
        main.findViewById(R.id.rl_flow_manage).performClick();
        FlowManageActivity flow = Robolectric.buildActivity(FlowManageActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ((TextView) flow.findViewById(R.id.et_number_flow)).setText("2");
        flow.findViewById(R.id.rl_flow_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, 0, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        flow.findViewById(R.id.iv_back).performClick();
        Tabs.menu(main, R.id.rl_flow);
    }

    @Test
    public void usedDataOfTheBoxIsShownAgainstThePlan() throws Exception {
        User user = TestSupport.signIn("京T70001", "OBDT7001");
        TripRoutes.useFlow(user.userid, 150 * 1024 + 512);
        MainActivity main = Tabs.main();
        // a 2 GB plan for 3 months from 2026-01-01, set on the flow settings screen (Settings → 流量管理)
        twoGigabytesFrom(main, 2026);
        TestSupport.waitFor(() -> "查询成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("150.5", text(main, R.id.tv_useflow));
        assertEquals("1897.5", text(main, R.id.tv_remainflow));
        assertEquals("7.3%", text(main, R.id.tv_useflow_hundred));
        assertEquals("(2GB)", text(main, R.id.tv_flow_allbytes));
        assertEquals(150.5f, FlowManageDao.getFlowManage().use_flow, 0.01f);
    }

    @Test
    public void aPlanThatHasRunOutHasNoDaysLeft() throws Exception {
        User user = TestSupport.signIn("京T70002", "OBDT7002");
        TripRoutes.useFlow(user.userid, 1024);
        MainActivity main = Tabs.main();
        // a 2 GB plan for 3 months from 2024-01-01, so it ran out on 2024-04-01
        twoGigabytesFrom(main, 2024);
        assertEquals("2024年4月1日", text(main, R.id.tv_expire_date));
        assertEquals("0", text(main, R.id.tv_daynum));
    }
}
