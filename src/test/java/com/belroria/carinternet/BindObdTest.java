package com.belroria.carinternet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.belroria.carinternet.activity.BindOBDActivity;
import com.belroria.carinternet.activity.MainActivity;
import com.belroria.carinternet.activity.QRCaptureActivity;
import com.belroria.carinternet.activity.UnBindOBDActivity;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.entity.User;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;

import stubserver.AccountRoutes;

/** Binding the box (by a typed or scanned serial) and unbinding it. */
@RunWith(RobolectricTestRunner.class)
public class BindObdTest {

    /** The camera shows a QR code of the text: one preview frame (its luminance plane) is delivered. */
    private static void showQr(QRCaptureActivity scan, String text) throws Exception {
        SurfaceView preview = (SurfaceView) scan.findViewById(R.id.capture_preview);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        Camera camera = (Camera) TestSupport.field(scan, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                frame[y * size.width + x] = (byte) (code.get(x, y) ? 0 : 255);
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
    }

    @Test
    public void scanAndBindThenSameBoxIsRefused() throws Exception {
        User user = TestSupport.signIn("京F40001", "");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        BindOBDActivity bind = Screens.open(BindOBDActivity.class);
        Screens.click(bind, R.id.bt_obd_ok);
        assertEquals("请输入序列号", Screens.toast());
        Screens.click(bind, R.id.bt_zbar);
        Intent request = shadowOf(bind).getNextStartedActivity();
        QRCaptureActivity scan = Screens.open(QRCaptureActivity.class, request);
        showQr(scan, "OBD40001");
        TestSupport.waitFor(scan::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        shadowOf(bind).receiveResult(request, Activity.RESULT_OK, shadowOf(scan).getResultIntent());
        Screens.click(bind, R.id.bt_obd_ok);
        Screens.waitForStart(bind, MainActivity.class);
        assertEquals("绑定成功", Screens.toast());
        assertEquals("OBD40001", UserDao.getUser().obdid);
        assertEquals("OBD40001", AccountRoutes.car(user.userid).getString("obd_id"));

        TestSupport.signIn("京F40002", "");
        BindOBDActivity other = Screens.open(BindOBDActivity.class);
        Screens.type(other, R.id.et_number, "OBD40001");
        Screens.click(other, R.id.bt_obd_ok);
        Screens.waitForToast("obd已被使用");
        assertEquals("", UserDao.getUser().obdid);
    }

    @Test
    public void unbindClearsTheBox() throws Exception {
        User user = TestSupport.signIn("京F40003", "OBD40003");
        UnBindOBDActivity unbind = Screens.open(UnBindOBDActivity.class, new Intent().putExtra("obd", user.obdid));
        Screens.type(unbind, R.id.et_obd_number, " ");
        Screens.click(unbind, R.id.tv_unbind);
        assertEquals("请输入OBD信息", Screens.toast());
        Screens.type(unbind, R.id.et_obd_number, "OBD40009");
        Screens.click(unbind, R.id.tv_unbind);
        Screens.waitForToast("解绑智能盒子失败");
        Screens.type(unbind, R.id.et_obd_number, "OBD40003");
        Screens.click(unbind, R.id.tv_unbind);
        Screens.waitForStart(unbind, MainActivity.class);
        assertEquals("解绑智能盒子成功", Screens.toast());
        assertEquals("", UserDao.getUser().obdid);
        assertEquals("", AccountRoutes.car(user.userid).getString("obd_id"));
        assertTrue(unbind.isFinishing());
    }
}
