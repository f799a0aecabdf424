package com.belroria.carinternet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.belroria.carinternet.activity.MainActivity;
import com.belroria.carinternet.activity.SetCarInfoActivity;
import com.belroria.carinternet.activity.SetCarNumActivity;
import com.belroria.carinternet.activity.SetMileageActivity;
import com.belroria.carinternet.dao.CarInfoDao;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.entity.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.AccountRoutes;

/** Editing the car, setting its mileage and changing its plate, from the car information screen. */
@RunWith(RobolectricTestRunner.class)
public class CarInfoTest {

    /** A signed-in user whose account holds the car; the home screen's first sync stores it on the phone. */
    private static User userWithCar(String plate) throws Exception {
        User user = TestSupport.signIn(plate, "OBD" + plate.substring(2));
        AccountRoutes.car(user.userid).put("sid", "401").put("mid", "40101").put("current_mileage", "5000");
        Screens.open(MainActivity.class);
        TestSupport.waitFor(() -> CarInfoDao.getCarInfo() != null);
        return user;
    }

    @Test
    public void editEngineAndVin() throws Exception {
        User user = userWithCar("京E30001");
        SetCarInfoActivity info = Screens.open(SetCarInfoActivity.class);
        assertEquals("京E30001", ((TextView) info.findViewById(R.id.tv_car_number)).getText().toString());
        Screens.type(info, R.id.et_engine_no, "");
        Screens.click(info, R.id.tv_preserve);
        assertEquals("修改项不能为空", Screens.toast());
        Screens.type(info, R.id.et_engine_no, "EN778899");
        Screens.type(info, R.id.et_vin_no, "LSVAA4182E2123456");
        Screens.click(info, R.id.tv_preserve);
        Screens.waitForToast("车辆信息修改成功");
        assertEquals("EN778899", UserDao.getUser().engine_no);
        assertEquals("LSVAA4182E2123456", AccountRoutes.car(user.userid).getString("vin_no"));
        SetCarInfoActivity reopened = Screens.open(SetCarInfoActivity.class);
        assertEquals("EN778899", ((TextView) reopened.findViewById(R.id.et_engine_no)).getText().toString());
        Screens.click(reopened, R.id.tv_preserve);
        assertEquals("没有修改项", Screens.toast());
    }

    @Test
    public void setMileageReturnsItToCarInfo() throws Exception {
        User user = userWithCar("京E30002");
        SetCarInfoActivity info = Screens.open(SetCarInfoActivity.class);
        Screens.click(info, R.id.rl_mileage);
        Intent request = shadowOf(info).getNextStartedActivity();
        SetMileageActivity mileage = Screens.open(SetMileageActivity.class, request);
        assertFalse(mileage.findViewById(R.id.tv_preserve).isEnabled());
        Screens.type(mileage, R.id.et_mileage, "23456");
        Screens.click(mileage, R.id.tv_preserve);
        TestSupport.waitFor(mileage::isFinishing);
        assertEquals("23456", CarInfoDao.getCarInfo().mileage);
        assertEquals("23456", AccountRoutes.car(user.userid).getString("current_mileage"));
        shadowOf(info).receiveResult(request, shadowOf(mileage).getResultCode(), shadowOf(mileage).getResultIntent());
        assertEquals("23456km", ((TextView) info.findViewById(R.id.tv_mileage)).getText().toString());
    }

    @Test
    public void changePlateClearsBoxAndRestartsMain() throws Exception {
        User user = userWithCar("京E30003");
        SetCarInfoActivity info = Screens.open(SetCarInfoActivity.class);
        Screens.click(info, R.id.rl_update_carnumber);
        SetCarNumActivity carnum = Screens.follow(info, SetCarNumActivity.class);
        Screens.type(carnum, R.id.carnum, "京E3");
        Screens.click(carnum, R.id.tv_preserve);
        assertEquals("请输入正确的车牌号", Screens.toast());
        Screens.type(carnum, R.id.carnum, "京E30004");
        Screens.click(carnum, R.id.tv_preserve);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        Screens.waitForStart(carnum, MainActivity.class);
        assertEquals("修改车牌成功", Screens.toast());
        assertEquals("京E30004", UserDao.getUser().carnumber);
        assertEquals("", UserDao.getUser().obdid);
        assertEquals("京E30004", AccountRoutes.car(user.userid).getString("plate_no"));
        assertTrue(info.isFinishing());
    }
}
