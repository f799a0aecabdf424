package com.belroria.insurance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belroria.carinternet.R;
import com.belroria.carinternet.TestSupport;
import com.belroria.carinternet.entity.User;
import com.belroria.insurance.activity.CalculationResultActivity;
import com.belroria.insurance.activity.CarListActivity;
import com.belroria.insurance.activity.InsuranceOrderActivity;
import com.belroria.insurance.activity.InsuranceOrderListActivity;
import com.belroria.insurance.activity.InsurancePushIdCardActivity;
import com.belroria.insurance.activity.InsuranceQueryCostActivity;
import com.belroria.insurance.activity.InsuranceQuoteActivity;
import com.belroria.carinternet.view.XListView;
import com.belroria.zijiayou.view.ScrollerNumberPicker;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import stubserver.AccountRoutes;
import stubserver.InsuranceRoutes;

/** Quote, my cars, ID-card OCR, cover, premium and order, from the quote screen on. */
@RunWith(RobolectricTestRunner.class)
public class InsuranceQuoteTest {

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void plateLookupFillsTheOwnerMasked() throws Exception {
        User user = InsuranceTestSupport.driver("京C30001", "");
        InsuranceQuoteActivity quote = Robolectric.buildActivity(InsuranceQuoteActivity.class).setup().get();
        TestSupport.waitFor(() -> text(quote, R.id.tv_city).length() > 0);
        quote.findViewById(R.id.tv_quote).performClick();
        assertEquals("请输入车牌号码", ShadowToast.getTextOfLatestToast());
        ((EditText) quote.findViewById(R.id.et_plate_no)).setText("C30001");
        TestSupport.waitFor(() -> text(quote, R.id.et_owner_name).length() > 0);
        assertEquals(user.username, text(quote, R.id.et_owner_name));
        String engine = AccountRoutes.car(user.userid).getString("engine_no");
        assertEquals(engine.substring(0, 2) + "*****" + engine.substring(engine.length() - 2), text(quote, R.id.et_engine_no));
        assertTrue(text(quote, R.id.et_identity_no).contains("*"));
        assertEquals(2, ((ListView) quote.findViewById(R.id.carTypeList)).getAdapter().getCount());
    }

    /** 选择车辆 on the quote screen: the second of the user's two cars is picked and 完成 brings it back. */
    private static void pickTheSecondCar(InsuranceQuoteActivity quote) {
        quote.findViewById(R.id.tv_selectCar).performClick();
        CarListActivity cars = InsuranceTestSupport.next(quote, CarListActivity.class);
        ListView list = cars.findViewById(R.id.list);
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        cars.findViewById(R.id.tv_complete).performClick();
        shadowOf(quote).receiveResult(shadowOf(quote).peekNextStartedActivityForResult().intent, shadowOf(cars).getResultCode(),
                shadowOf(cars).getResultIntent());
    }

    @Test
    public void myCarsReturnTheCarPicked() throws Exception {
        User user = InsuranceTestSupport.driver("京C30002", "");
        InsuranceTestSupport.issuedOrder(user);
        InsuranceQuoteActivity quote = Robolectric.buildActivity(InsuranceQuoteActivity.class).setup().get();
        pickTheSecondCar(quote);
        assertEquals("C30002", text(quote, R.id.et_plate_no));
        assertEquals(AccountRoutes.car(user.userid).getString("engine_no"), text(quote, R.id.et_engine_no));
    }

    @Test
    public void carPickedFromAnotherCityIsQuotedInItsCity() throws Exception {
        User user = InsuranceTestSupport.driver("京C30009", "");
        JSONObject car = AccountRoutes.car(user.userid);
        InsuranceTestSupport.post("http://api.carinsurance.example/atb_queryvehicle", new JSONObject().put("userid", user.userid)
                .put("plate", car.getString("plate_no")).put("name", user.username).put("engineNo", car.getString("engine_no"))
                .put("VIN", car.getString("vin_no")).put("regDate", car.getString("buytime")).put("cityCode", "440100"));
        InsuranceQuoteActivity quote = Robolectric.buildActivity(InsuranceQuoteActivity.class).setup().get();
        TestSupport.waitFor(() -> text(quote, R.id.tv_city).length() > 0);
        pickTheSecondCar(quote);
        assertEquals("广州", text(quote, R.id.tv_city));
        quote.findViewById(R.id.tv_quote).performClick();
        TestSupport.waitFor(() -> shadowOf(quote).peekNextStartedActivity() != null);
        JSONObject asked = null;
        for (JSONObject q : InsuranceRoutes.QUOTES.values()) {
            asked = q.getInt("userid") == user.userid && (asked == null || q.getInt("ivID") > asked.getInt("ivID")) ? q : asked;
        }
        assertEquals("440100", asked.getString("cityCode"));
    }

    @Test
    public void idCardPhotosAreRead() throws Exception {
        InsuranceTestSupport.driver("京C30003", "");
        InsurancePushIdCardActivity card = Robolectric.buildActivity(InsurancePushIdCardActivity.class).setup().get();
        File front = new File(RuntimeEnvironment.getApplication().getCacheDir(), "front.png");
        File back = new File(RuntimeEnvironment.getApplication().getCacheDir(), "back.png");
        Files.write(front.toPath(), Png.withText("姓名 王小明\n民族 汉\n住址 北京市东城区东直门大街1号\n公民身份号码 11010519491231002X"));
        Files.write(back.toPath(), Png.withText("签发机关 北京市公安局东城分局\n有效期限 2015.06.01-2035.06.01"));
        card.findViewById(R.id.iv_card_identity).performClick();
        shadowOf(card).receiveResult(shadowOf(card).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("path", front.getPath()));
        card.findViewById(R.id.iv_card_reverse).performClick();
        shadowOf(card).receiveResult(shadowOf(card).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("path", back.getPath()));
        card.findViewById(R.id.tv_upload_identity).performClick();
        TestSupport.waitFor(() -> text(card, R.id.et_host_name).length() > 0);
        assertEquals("11010519491231002X", text(card, R.id.et_identity_no));
        assertEquals("北京市公安局东城分局", text(card, R.id.tv_issue));
        assertEquals("2035-06-01", text(card, R.id.tv_end_date));
        card.findViewById(R.id.tv_set).performClick();
        assertEquals("王小明", shadowOf(card).getResultIntent().getStringExtra("name"));
    }

    @Test
    public void chosenCoverIsPriced() throws Exception {
        User user = InsuranceTestSupport.driver("京C30004", "");
        InsuranceQueryCostActivity cost = InsuranceTestSupport.quote(user);
        InsuranceTestSupport.text(cost.getWindow().getDecorView(), "50万").performClick();
        InsuranceTestSupport.pick("100万");
        cost.findViewById(R.id.rl_typeTax).findViewById(R.id.tv_item).performClick();
        InsuranceTestSupport.pick("不投保");
        CalculationResultActivity result = InsuranceTestSupport.priced(cost);
        assertTrue(InsuranceTestSupport.text(result.getWindow().getDecorView(), "第三者责任保险(100万)") != null);
        assertEquals(View.GONE, result.findViewById(R.id.ll_tax).getVisibility());
        JSONObject priced = null;
        for (JSONObject quote : InsuranceRoutes.QUOTES.values()) {
            priced = quote.getInt("userid") == user.userid ? quote.getJSONObject("cost") : priced;
        }
        assertEquals("合计：" + (float) priced.getDouble("realPrm") + "元", text(result, R.id.tv_realMoney));
    }

    @Test
    public void rewardCalculatorAddsStopDaysAndMileage() throws Exception {
        User user = InsuranceTestSupport.driver("京C30005", "");
        CalculationResultActivity result = InsuranceTestSupport.priced(InsuranceTestSupport.quote(user));
        assertFalse(result.findViewById(R.id.tv_write).isEnabled());
        ScrollerNumberPicker days = result.findViewById(R.id.day_num);
        ScrollerNumberPicker miles = result.findViewById(R.id.mileage_num);
        days.setDefault(60);
        miles.setDefault(5);
        TestSupport.waitFor(() -> true);
        JSONObject priced = null;
        for (JSONObject quote : InsuranceRoutes.QUOTES.values()) {
            priced = quote.getInt("userid") == user.userid ? quote.getJSONObject("cost") : priced;
        }
        // 10000 km of 5000..20000 counts (20000-10000)/15000 of the 60 days left over
        float mileDays = Math.round((10000f / 15000) * (120 - 60) * 100) / 100f;
        float daily = (float) priced.getDouble("onedayReturnMoney");
        float total = priced.getInt("redPacket") + Math.round(599 / 20.0f) * 10 + (60 + mileDays) * daily;
        assertEquals("合计：" + String.format("%.2f", Math.round(total * 100) / 100f) + "元", text(result, R.id.total_back));
        result.findViewById(R.id.iv_read).performClick();
        assertTrue(result.findViewById(R.id.tv_write).isEnabled());
    }

    @Test
    public void orderRefusesAWrongIdAndIsLeftUnpaid() throws Exception {
        User user = InsuranceTestSupport.driver("京C30006", "");
        CalculationResultActivity result = InsuranceTestSupport.priced(InsuranceTestSupport.quote(user));
        result.findViewById(R.id.iv_read).performClick();
        result.findViewById(R.id.tv_write).performClick();
        TestSupport.waitFor(() -> shadowOf(result).peekNextStartedActivity() != null);
        InsuranceOrderActivity order = InsuranceTestSupport.next(result, InsuranceOrderActivity.class);
        order.findViewById(R.id.tv_confirm_bus).performClick();
        String confirmation = TestSupport.page(shadowOf(order).getNextStartedActivity());
        String tOrderNo = null;
        for (JSONObject quote : InsuranceRoutes.QUOTES.values()) {
            tOrderNo = quote.getInt("userid") == user.userid ? quote.getString("TOrderNo") : tOrderNo;
        }
        assertTrue(confirmation.contains("TOrderNo: " + tOrderNo) && confirmation.contains("businessCode: 11"));
        View insured = order.findViewById(R.id.view_carPerson);
        ((EditText) insured.findViewById(R.id.et_identity_no)).setText("11010519491231002");
        ((EditText) insured.findViewById(R.id.et_host_email)).setText("wang@example.cn");
        ((EditText) insured.findViewById(R.id.et_host_address)).setText("北京市东城区东直门大街1号");
        order.findViewById(R.id.rl_read).performClick();
        order.findViewById(R.id.tv_pay_money).performClick();
        assertEquals("请输入正确的身份证号码", ShadowToast.getTextOfLatestToast());
        ((EditText) insured.findViewById(R.id.et_identity_no)).setText("11010519491231002X");
        order.findViewById(R.id.tv_pay_money).performClick();
        TestSupport.waitFor(() -> InsuranceTestSupport.dialogShows("支付未完成，订单尚未支付"));
        InsuranceOrderListActivity orders = Robolectric.buildActivity(InsuranceOrderListActivity.class).setup().get();
        XListView list = orders.findViewById(R.id.XListView);
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("京C30006", ((TextView) row.findViewById(R.id.tv_insurance_plate)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.tv_wait_pay)).getText().toString().startsWith("剩余支付时间"));
    }
}
