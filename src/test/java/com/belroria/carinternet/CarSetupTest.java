package com.belroria.carinternet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Adapter;
import android.widget.ListView;

import com.belroria.carinternet.activity.BindOBDActivity;
import com.belroria.carinternet.activity.CarTypeActivity;
import com.belroria.carinternet.activity.SelectBrandActivity;
import com.belroria.carinternet.activity.SelectSeriesActivity;
import com.belroria.carinternet.activity.SetCarInfoanotherActivity;
import com.belroria.carinternet.activity.StartActivity;
import com.belroria.carinternet.bean.CarBrand;
import com.belroria.carinternet.bean.CarModel;
import com.belroria.carinternet.bean.CarSeries;
import com.belroria.carinternet.dao.CarInfoDao;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.entity.User;
import com.belroria.carinternet.utils.DateUtil;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import stubserver.AccountRoutes;

/** Setting up the first car: SetCarInfoanother → SelectBrand → SelectSeries → CarType → back with the car, then save. */
@RunWith(RobolectricTestRunner.class)
public class CarSetupTest {

    /** Waits for the screen's list to load and clicks the row whose item prints with the name. */
    private static void pick(android.app.Activity screen, String name) {
        StickyListHeadersListView sticky = (StickyListHeadersListView) screen.findViewById(R.id.search_list);
        TestSupport.waitFor(() -> sticky.getAdapter() != null);
        ListView list = sticky.getWrappedList();
        for (int i = 0; i < sticky.getAdapter().getCount(); i++) {
            Object item = sticky.getAdapter().getItem(i);
            String itemName = item instanceof CarBrand ? ((CarBrand) item).getName() : ((CarSeries) item).getName();
            if (itemName.equals(name)) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    @Test
    public void chooseCarThenSaveGoesToBinding() throws Exception {
        User user = TestSupport.signIn("", "");
        SetCarInfoanotherActivity setup = Screens.follow(Screens.open(StartActivity.class), SetCarInfoanotherActivity.class);
        Screens.click(setup, R.id.save);
        assertEquals("请选择车系车型或填写相应内容", Screens.toast());
        Screens.click(setup, R.id.rl_select_carinfo);
        SelectBrandActivity brands = Screens.follow(setup, SelectBrandActivity.class);
        pick(brands, "宝马");
        SelectSeriesActivity series = Screens.follow(brands, SelectSeriesActivity.class);
        pick(series, "宝马3系");
        CarTypeActivity types = Screens.follow(series, CarTypeActivity.class);
        ListView models = (ListView) types.findViewById(R.id.list_view);
        TestSupport.waitFor(() -> models.getAdapter() != null);
        Screens.click(types, R.id.save);
        assertEquals("请选择一种车型", Screens.toast());
        Adapter adapter = models.getAdapter();
        models.performItemClick(adapter.getView(1, null, models), 1, 1);
        Screens.click(types, R.id.save);
        setup = Screens.follow(types, SetCarInfoanotherActivity.class);
        assertEquals("宝马  宝马3系   328Li xDrive 豪华设计套装 2015款",
                ((android.widget.TextView) setup.findViewById(R.id.carinfo)).getText().toString());

        Screens.type(setup, R.id.carnum, "京D20001");
        Screens.type(setup, R.id.current_km, "12000");
        Screens.click(setup, R.id.buy_date);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2015, 2, 5);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> !date.isShowing());
        Screens.click(setup, R.id.save);
        Screens.waitForStart(setup, BindOBDActivity.class);
        assertEquals("京D20001", UserDao.getUser().carnumber);
        assertEquals("12000", CarInfoDao.getCarInfo().mileage);
        org.json.JSONObject car = AccountRoutes.car(user.userid);
        assertEquals("京D20001", car.getString("plate_no"));
        assertEquals("20102", car.getString("mid"));
        assertEquals("20150305", DateUtil.getString_yyyyMMdd(new Date(Long.parseLong(UserDao.getUser().buy_time) * 1000)));
    }

    @Test
    public void typingInBrandSearchBeforeTheListLoads() throws Exception {
        TestSupport.signIn("", "");
        SetCarInfoanotherActivity setup = Screens.follow(Screens.open(StartActivity.class), SetCarInfoanotherActivity.class);
        Screens.click(setup, R.id.rl_select_carinfo);
        // the user types while the brand list is still on its way
        ActivityController<SelectBrandActivity> opening = Robolectric.buildActivity(SelectBrandActivity.class,
                shadowOf(setup).getNextStartedActivity()).create();
        Screens.type(opening.get(), R.id.search_edit, "宝");
        SelectBrandActivity brands = opening.start().resume().visible().get();
        pick(brands, "宝马");
        Screens.follow(brands, SelectSeriesActivity.class);
    }

    /** What the car-type screens hand the car setup screen: 大众 帕萨特 1.8TSI DSG 尊荣版 picked. */
    private static Intent passatPicked() {
        CarBrand brand = new CarBrand();
        brand.setName("大众");
        CarSeries series = new CarSeries();
        series.setName("帕萨特");
        CarModel model = new CarModel();
        model.setBid("4");
        model.setSid("401");
        model.setId("40101");
        model.setName("1.8TSI DSG 尊荣版");
        return new Intent().putExtra("carbrand", brand).putExtra("carseries", series).putExtra("carmodel", model);
    }

    @Test
    public void purchaseDatePickedInAnEarlierVisitIsSaved() throws Exception {
        TestSupport.signIn("", "");
        Intent intent = passatPicked();
        ActivityController<SetCarInfoanotherActivity> first = Robolectric.buildActivity(SetCarInfoanotherActivity.class, intent).setup();
        Screens.click(first.get(), R.id.buy_date);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2015, 2, 5);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> !date.isShowing());
        first.pause().stop().destroy();

        SetCarInfoanotherActivity setup = Screens.open(SetCarInfoanotherActivity.class, intent);
        Screens.type(setup, R.id.carnum, "京D20003");
        Screens.type(setup, R.id.current_km, "800");
        Screens.click(setup, R.id.save);
        Screens.waitForStart(setup, BindOBDActivity.class);
        assertEquals("20150305", DateUtil.getString_yyyyMMdd(new Date(Long.parseLong(UserDao.getUser().buy_time) * 1000)));
    }

    @Test
    public void plateOfAnotherUserIsRefused() throws Exception {
        TestSupport.signIn("京D20002", "");
        TestSupport.signIn("", "");
        Intent intent = passatPicked();
        SetCarInfoanotherActivity setup = Screens.open(SetCarInfoanotherActivity.class, intent);
        Screens.type(setup, R.id.carnum, "京D20002");
        Screens.type(setup, R.id.current_km, "800");
        Screens.click(setup, R.id.buy_date);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> !date.isShowing());
        Screens.click(setup, R.id.save);
        Screens.waitForToast("该车牌号已绑定，请联系客服。");
        assertEquals("", UserDao.getUser().carnumber);
    }
}
