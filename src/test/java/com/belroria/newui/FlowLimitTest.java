package com.belroria.newui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.SeekBar;

import com.belroria.carinternet.R;
import com.belroria.carinternet.TestSupport;
import com.belroria.carinternet.entity.ObdEntity;
import com.belroria.carinternet.entity.User;
import com.belroria.carinternet.fragment.Tabs;
import com.belroria.newui.activiity.FlowSettingActivity;
import com.belroria.newui.view.SeekBarView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.DeviceRoutes;
import stubserver.MonitorRoutes;
import stubserver.SettingRoutes;

@RunWith(RobolectricTestRunner.class)
public class FlowLimitTest {

    @After
    public void leaveCar() {
        Tabs.offline();
    }

    /** Sets a flow limit by dragging the slider to the given position and saves; returns the limit saved on the phone. */
    private static int setFlowLimit(FlowSettingActivity activity, User user, int position) {
        SeekBarView flow = activity.findViewById(R.id.seekBarView_flow);
        ((SeekBar) flow.findViewById(R.id.seekbar)).setProgress(position);
        activity.findViewById(R.id.tv_save).performClick();
        SharedPreferences saved = activity.getSharedPreferences("flow_limit", Context.MODE_PRIVATE);
        TestSupport.waitFor(() -> activity.isFinishing() && saved.getInt(user.userid + "limitflow", 0) == flow.getValue());
        return saved.getInt(user.userid + "limitflow", 0);
    }

    @Test
    public void setRemotelyAndSaved() throws Exception {
        User user = TestSupport.signIn("京A20011", "OBDN0011");
        ObdEntity.fromJson(new JSONObject().put("result", "1"));
        MonitorRoutes.box("OBDN0011").config().put("limitflow", 240);
        FlowSettingActivity activity = Robolectric.buildActivity(FlowSettingActivity.class).setup().get();
        SeekBarView flow = activity.findViewById(R.id.seekBarView_flow);
        TestSupport.waitFor(() -> flow.getValue() == 240);
        int limit = setFlowLimit(activity, user, 270);
        assertTrue(ShadowToast.showedToast("流量限制设置成功！"));
        assertEquals(limit, MonitorRoutes.box("OBDN0011").config().getInt("limitflow"));
        assertTrue(limit > 240);
    }

    @Test
    public void aThirtyMbLimitIsKeptWhenSavedAgain() throws Exception {
        User user = TestSupport.signIn("京A20013", "OBDN0013");
        ObdEntity.fromJson(new JSONObject().put("result", "1"));
        MonitorRoutes.box("OBDN0013").config().put("limitflow", 30);
        FlowSettingActivity activity = Robolectric.buildActivity(FlowSettingActivity.class).setup().get();
        // the speed slider, given its own max and min, shows a single seekbar
        assertEquals(1, ((SeekBarView) activity.findViewById(R.id.seekBarView_speed)).getChildCount());
        TestSupport.waitFor(() -> ((SeekBarView) activity.findViewById(R.id.seekBarView_flow)).getValue() == 30);
        assertEquals(30, setFlowLimit(activity, user, 0));
        FlowSettingActivity reopened = Robolectric.buildActivity(FlowSettingActivity.class).setup().get();
        assertEquals(30, setFlowLimit(reopened, user, 0));
    }

    @Test
    public void setOnTheBoxOverCarWifi() throws Exception {
        User user = TestSupport.signIn("京A20012", "OBDN0012");
        DeviceRoutes.box("OBDN0012");
        // the box answers the phone over the car's Wi-Fi, as the OBD service polls it
        Tabs.online();
        FlowSettingActivity activity = Robolectric.buildActivity(FlowSettingActivity.class).setup().get();
        int limit = setFlowLimit(activity, user, 60);
        assertEquals(limit, MonitorRoutes.box("OBDN0012").config().getInt("limitflow"));
        // on the box itself, not through the monitor backend
        assertFalse(SettingRoutes.CONFIG.containsKey(user.userid));
    }
}
