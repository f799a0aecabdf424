package com.belroria.carinternet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;
import android.widget.TextView;

import com.belroria.carinternet.activity.BlueToothActivity;
import com.belroria.carinternet.activity.MultipleCameraActivity;
import com.belroria.carinternet.dao.CarCameraDao;
import com.belroria.carinternet.dao.DictDataDao;
import com.belroria.carinternet.entity.User;
import com.belroria.carinternet.fragment.Tabs;
import com.belroria.newui.view.SeekBarForBlueTooth;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.DeviceRoutes;
import stubserver.SettingRoutes;

/** The box's button settings, the SOS numbers and the share length, read and saved. */
@RunWith(RobolectricTestRunner.class)
public class BlueToothTest {

    @After
    public void leaveCar() {
        Tabs.offline();
    }

    @Test
    public void saveButtonPhonesAndShareTime() throws Exception {
        User user = TestSupport.signIn("京K80001", "OBD80001");
        DeviceRoutes.box(user.obdid);
        // the box and its camera answer the phone as the OBD service polls them
        Tabs.online();

        BlueToothActivity unbound = Screens.open(BlueToothActivity.class);
        assertEquals(unbound.getString(R.string.bth_toast), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        // the camera screen binds the box's camera as the front one
        Screens.follow(unbound, MultipleCameraActivity.class);
        TestSupport.waitFor(() -> !CarCameraDao.hasCameraSettingChanged());
        BlueToothActivity bth = Screens.open(BlueToothActivity.class);
        TestSupport.waitFor(() -> ((RadioButton) bth.findViewById(R.id.rb_capture)).isChecked()
                && bth.findViewById(R.id.et_phone1).isEnabled() && ((SeekBarForBlueTooth) bth.findViewById(R.id.seekBarView)).getValue() == 5);
        Screens.click(bth, R.id.rb_share);
        Screens.click(bth, R.id.rb_time_24);
        Screens.type(bth, R.id.et_phone1, "13800000001");
        Screens.type(bth, R.id.et_phone2, "13900000002");
        ((SeekBarForBlueTooth) bth.findViewById(R.id.seekBarView)).setValue(10);
        Screens.click(bth, R.id.tv_save);
        TestSupport.waitFor(() -> SettingRoutes.CONFIG.containsKey(user.userid) && SettingRoutes.CONFIG.get(user.userid).size() == 2
                && DictDataDao.getShareTime() == 10);
        JSONArray info = SettingRoutes.BUTTONS.get(user.obdid).getJSONArray("info");
        assertEquals(2, info.getJSONObject(0).getInt("cmdid"));
        assertEquals(24, info.getJSONObject(0).getInt("timelen"));
        assertEquals("13800000001|13900000002", SettingRoutes.CONFIG.get(user.userid).get("sos_tel"));

        BlueToothActivity reopened = Screens.open(BlueToothActivity.class);
        TestSupport.waitFor(() -> ((RadioButton) reopened.findViewById(R.id.rb_share)).isChecked()
                && "13900000002".equals(((TextView) reopened.findViewById(R.id.et_phone2)).getText().toString()));
        assertTrue(((RadioButton) reopened.findViewById(R.id.rb_time_24)).isChecked());
        Screens.type(reopened, R.id.et_phone1, "123");
        Screens.click(reopened, R.id.tv_save);
        assertTrue(ShadowToast.showedToast(reopened.getString(R.string.bth_phone)));
    }

    @Test
    public void anInvalidNumberLeavesTheStoredOnes() throws Exception {
        User user = TestSupport.signIn("京K80002", "OBD80002");
        DeviceRoutes.box(user.obdid);
        Tabs.online();
        BlueToothActivity unbound = Screens.open(BlueToothActivity.class);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        Screens.follow(unbound, MultipleCameraActivity.class);
        TestSupport.waitFor(() -> !CarCameraDao.hasCameraSettingChanged());
        BlueToothActivity bth = Screens.open(BlueToothActivity.class);
        TestSupport.waitFor(() -> bth.findViewById(R.id.et_phone1).isEnabled() && bth.findViewById(R.id.seekBarView).isEnabled());
        Screens.type(bth, R.id.et_phone1, "13800000001");
        Screens.type(bth, R.id.et_phone2, "13900000002");
        Screens.click(bth, R.id.tv_save);
        TestSupport.waitFor(() -> SettingRoutes.CONFIG.containsKey(user.userid)
                && "13800000001|13900000002".equals(SettingRoutes.CONFIG.get(user.userid).get("sos_tel")));

        BlueToothActivity reopened = Screens.open(BlueToothActivity.class);
        TestSupport.waitFor(() -> "13900000002".equals(((TextView) reopened.findViewById(R.id.et_phone2)).getText().toString())
                && reopened.findViewById(R.id.seekBarView).isEnabled());
        Screens.type(reopened, R.id.et_phone1, "123");
        ((SeekBarForBlueTooth) reopened.findViewById(R.id.seekBarView)).setValue(10);
        Screens.click(reopened, R.id.tv_save);
        // the share length saved in the same tap has been written
        TestSupport.waitFor(() -> DictDataDao.getShareTime() == 10);
        assertEquals("13800000001|13900000002", SettingRoutes.CONFIG.get(user.userid).get("sos_tel"));
    }
}
