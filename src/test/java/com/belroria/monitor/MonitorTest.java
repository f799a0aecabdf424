package com.belroria.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.belroria.carinternet.R;
import com.belroria.carinternet.TestSupport;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.monitor.protocol.PublishBelroriaProtocol;
import com.belroria.newui.activiity.ContentActivity;
import com.belroria.newui.activiity.GPSPrivateSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.MonitorRoutes;

@RunWith(RobolectricTestRunner.class)
public class MonitorTest {

    @Test
    public void turnOnAndOff() throws Exception {
        ContentActivity activity = openMonitoring("京A10001", "OBDM0001").get();
        TextView desc = activity.findViewById(R.id.tv_desc);
        activity.findViewById(R.id.iv_monitor_state).performClick();
        TestSupport.waitFor(() -> "监控已开启".equals(desc.getText().toString()));
        activity.findViewById(R.id.iv_monitor_shutdown).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> "监控未开启".equals(desc.getText().toString()));
        activity.findViewById(R.id.iv_monitor_state).performClick();
        assertEquals("停止监控30s内无法开启", ShadowToast.getTextOfLatestToast());
        // a double tap on the title shows the low-voltage report
        activity.findViewById(R.id.tv_titletop_text).performClick();
        activity.findViewById(R.id.tv_titletop_text).performClick();
        TextView report = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_content);
        assertTrue(report.getText().toString().contains("最近七天汇总"));
    }

    @Test
    public void gpsPrivacyOffLeadsToItsSetting() throws Exception {
        TestSupport.signIn("京A10004", "OBDM0004");
        ContentActivity activity = Robolectric.buildActivity(ContentActivity.class,
                new Intent().putExtra("content", ContentActivity.MONITOR)).setup().get();
        activity.findViewById(R.id.iv_monitor_state).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        assertEquals(GPSPrivateSettingActivity.class.getName(),
                nextScreen(activity).getComponent().getClassName());
        assertEquals(false, MonitorRoutes.box("OBDM0004").isMonitoring());
    }

    @Test
    public void boxRefusalArrivesByPush() throws Exception {
        ContentActivity activity = openMonitoring("京A10003", "OBDM0003").get();
        // meanwhile another phone of the same car turns monitoring on
        new PublishBelroriaProtocol("OBDM0003", "token", PublishBelroriaProtocol.REQUEST_CTRLMONITOR, "other-phone",
                "1", "0", null).execute();
        TestSupport.waitFor(() -> MonitorRoutes.box("OBDM0003").isMonitoring());
        activity.findViewById(R.id.iv_monitor_state).performClick();
        TestSupport.waitFor(() -> ShadowToast.showedToast("正在监控中,不能再次开启！"));
    }

    /** The next screen the activity started (skipping the permission requests, which name no screen), or null. */
    static Intent nextScreen(Activity activity) {
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null) {
                return next;
            }
        }
        return null;
    }

    /** A signed-in user with GPS privacy on opens monitoring as ContentActivity hosts it; it shows "not monitoring". */
    static ActivityController<ContentActivity> openMonitoring(String plate, String obdid) throws Exception {
        TestSupport.signIn(plate, obdid);
        Robolectric.buildActivity(GPSPrivateSettingActivity.class).setup().get().findViewById(R.id.iv_switch).performClick();
        TestSupport.waitFor(() -> UserDao.getUser().isGpsPrivateOpen());
        ActivityController<ContentActivity> controller = Robolectric.buildActivity(ContentActivity.class,
                new Intent().putExtra("content", ContentActivity.MONITOR)).setup();
        TextView desc = controller.get().findViewById(R.id.tv_desc);
        TestSupport.waitFor(() -> "监控未开启".equals(desc.getText().toString()));
        return controller;
    }
}
