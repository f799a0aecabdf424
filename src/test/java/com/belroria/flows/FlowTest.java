package com.belroria.flows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.R;
import com.belroria.carinternet.TestSupport;
import com.belroria.carinternet.activity.StartActivity;
import com.belroria.carinternet.dao.FlowManageDao;
import com.belroria.carinternet.entity.User;
import com.belroria.carinternet.utils.DeviceUtil;
import com.belroria.carinternet.wxapi.WXPayEntryActivity;
import com.belroria.flows.activiity.FlowCardListActivity;
import com.belroria.flows.activiity.FlowHistoryActivity;
import com.belroria.flows.activiity.FlowManageActivity;
import com.belroria.flows.activiity.FlowPackageActivity;
import com.belroria.flows.activiity.FlowPaymentActivity;
import com.belroria.flows.activiity.FlowRechargeActivity;
import com.belroria.flows.activiity.HistoryFlowActivity;
import com.belroria.flows.activiity.OrderInfoActivity;
import com.belroria.flows.activiity.PushDialogActivity;
import com.belroria.newui.activiity.ContentActivity;
import com.tencent.mm.sdk.modelpay.PayResp;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

import stubserver.FlowRoutes;
import stubserver.PushRoutes;

/** The box's data card: overview, settings, cards, packages, orders and the push dialog. */
@RunWith(RobolectricTestRunner.class)
public class FlowTest {

    @Test
    public void overviewShowsTheOfficialCardsRemainingTraffic() throws Exception {
        User user = FlowSupport.user(true);
        ContentActivity content = Robolectric.buildActivity(ContentActivity.class, new Intent().putExtra("content", ContentActivity.FLOW)).setup().get();
        TestSupport.waitFor(() -> FlowManageDao.getFlowManage().type == 3);
        TestSupport.waitFor(() -> "1.00G".equals(text(content, R.id.tv_useflow)));
        assertEquals(FlowSupport.card(user), text(content, R.id.tv_cardNumber));
        assertEquals(content.getString(R.string.flow_recharge_card), text(content, R.id.tv_recharge));
        content.findViewById(R.id.ll_flow_recharge).performClick();
        Intent cards = shadowOf(content).getNextStartedActivity();
        assertEquals(FlowCardListActivity.class.getName(), cards.getComponent().getClassName());
        assertEquals("http://shop-demo.example/flow?iccid=" + FlowSupport.card(user), cards.getStringExtra("buyurl"));
    }

    @Test
    public void monthlyLimitSetInSettingsIsKeptAndShown() throws Exception {
        FlowSupport.user(false);
        ContentActivity content = Robolectric.buildActivity(ContentActivity.class, new Intent().putExtra("content", ContentActivity.FLOW)).setup().get();
        TestSupport.waitFor(() -> content.getString(R.string.flow_fragment_click_set).equals(text(content, R.id.tv_flow_type)));
        content.findViewById(R.id.ll_flow_setting).performClick();
        Intent settings = shadowOf(content).getNextStartedActivity();
        FlowManageActivity manage = Robolectric.buildActivity(FlowManageActivity.class, settings).setup().get();
        ((EditText) manage.findViewById(R.id.et_month_flow)).setText("2");
        manage.onBackPressed();
        FlowSupport.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认");
        assertTrue(manage.isFinishing());
        assertEquals(2, FlowManageDao.getFlowManage().type);
        assertEquals(2.0f, FlowManageDao.getFlowManage().flow_month_limit, 0);

        FlowManageActivity again = Robolectric.buildActivity(FlowManageActivity.class).setup().get();
        assertEquals("2.0", text(again, R.id.et_month_flow));
    }

    @Test
    public void cardListShowsTheCardAndLeadsToItsHistoryPackagesAndOrders() throws Exception {
        User user = FlowSupport.user(true);
        FlowCardListActivity cards = Robolectric.buildActivity(FlowCardListActivity.class).setup().get();
        ListView rows = cards.findViewById(R.id.XListView);
        TestSupport.waitFor(() -> rows.getAdapter().getCount() == 1);
        android.view.View row = rows.getAdapter().getView(0, null, rows);
        assertEquals(cards.getString(R.string.flow_card_surplus_traffic) + "1024M", ((TextView) row.findViewById(R.id.tv_surplus)).getText().toString());
        row.findViewById(R.id.btn_recharge).performClick();
        Intent recharge = shadowOf(cards).getNextStartedActivity();
        assertEquals(FlowPackageActivity.class.getName(), recharge.getComponent().getClassName());
        assertEquals(FlowSupport.card(user), recharge.getStringExtra("iccid"));
        row.findViewById(R.id.tv_history).performClick();
        assertEquals(HistoryFlowActivity.class.getName(), shadowOf(cards).getNextStartedActivity().getComponent().getClassName());
        cards.findViewById(R.id.tv_history).performClick();
        assertEquals(FlowHistoryActivity.class.getName(), shadowOf(cards).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cardHistoryShowsTheMonthsMeteredTraffic() throws Exception {
        User user = FlowSupport.user(true);
        String iccid = FlowSupport.card(user);
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        FlowRoutes.use(iccid, today, 50 * 1024);
        HistoryFlowActivity history = Robolectric.buildActivity(HistoryFlowActivity.class, new Intent().putExtra("iccid", iccid)
                .putExtra("lastdate", today.substring(0, 4) + "-" + today.substring(4, 6) + "-" + today.substring(6))).setup().get();
        TestSupport.waitFor(() -> "(50M)".equals(text(history, R.id.tv_history_flow)));
        assertEquals("974M", text(history, R.id.tv_useflow));
    }

    @Test
    public void buyingAPackageMakesAnOrderThatStaysUnpaid() throws Exception {
        User user = FlowSupport.user(true);
        OrderInfoActivity order = FlowSupport.order(FlowSupport.card(user));
        int orderid = Integer.parseInt(text(order, R.id.tv_orderId));
        assertEquals("10.00", text(order, R.id.tv_money));
        assertEquals(0, FlowRoutes.ORDERS.get(orderid).getInt("orderstatus"));
        order.findViewById(R.id.btn_pay).performClick();
        TestSupport.waitFor(() -> FlowRoutes.ORDERS.get(orderid).optInt("orderstatus") == 1);
        FlowRechargeActivity status = Robolectric.buildActivity(FlowRechargeActivity.class, new Intent().putExtra("orderid", orderid + "")).setup().get();
        TestSupport.waitFor(() -> status.getString(R.string.flow_orderRecharge_orderNotPay).equals(text(status, R.id.tv_rechargeStatus)));
    }

    @Test
    public void paymentResultFromWeChatShowsThePaidOrder() throws Exception {
        User user = FlowSupport.user(true);
        String orderid = text(FlowSupport.order(FlowSupport.card(user)), R.id.tv_orderId);
        WXPayEntryActivity wx = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        PayResp paid = new PayResp();
        paid.extData = orderid;
        wx.onResp(paid);
        Intent result = shadowOf(wx).getNextStartedActivity();
        assertEquals(FlowPaymentActivity.class.getName(), result.getComponent().getClassName());
        FlowPaymentActivity payment = Robolectric.buildActivity(FlowPaymentActivity.class, result).setup().get();
        String iccid = FlowSupport.card(user);
        TestSupport.waitFor(() -> iccid.equals(text(payment, R.id.tv_iccid)));
        assertEquals(orderid, text(payment, R.id.tv_order_id));
        assertTrue(text(payment, R.id.tv_pay_money).startsWith("10.0"));
    }

    @Test
    public void orderListShowsOrdersNewestFirstAndOpensTheirStatus() throws Exception {
        User user = FlowSupport.user(true);
        String first = text(FlowSupport.order(FlowSupport.card(user)), R.id.tv_orderId);
        String second = text(FlowSupport.order(FlowSupport.card(user)), R.id.tv_orderId);
        FlowHistoryActivity orders = Robolectric.buildActivity(FlowHistoryActivity.class).setup().get();
        ListView rows = orders.findViewById(R.id.XListView);
        TestSupport.waitFor(() -> orderAdapter(rows) != null && orderAdapter(rows).getCount() == 2);
        shadowOf(rows).performItemClick(2);
        Intent status = shadowOf(orders).getNextStartedActivity();
        assertEquals(FlowRechargeActivity.class.getName(), status.getComponent().getClassName());
        assertEquals(first, status.getStringExtra("orderid"));
        orderAdapter(rows).getView(0, null, rows).findViewById(R.id.btn).performClick();
        TestSupport.waitFor(() -> shadowOf(orders).peekNextStartedActivity() != null);
        Intent pay = shadowOf(orders).getNextStartedActivity();
        assertEquals(OrderInfoActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(Integer.parseInt(second), ((com.belroria.flows.entity.OrderDetailEntity) pay.getSerializableExtra("entity")).orderID);
    }

    @Test
    public void pushDialogKeepsTheDontPromptChoiceWhenAPushIsShown() throws Exception {
        User user = FlowSupport.user(true);
        PushDialogActivity offer = Robolectric.buildActivity(PushDialogActivity.class,
                new Intent().putExtra("url", "http://shop-demo.example/flow")).setup().get();
        offer.findViewById(R.id.ck_prompt).performClick();
        SharedPreferences push = Deeper.context.getSharedPreferences("push_userid_type", Context.MODE_PRIVATE);
        PushRoutes.notification(DeviceUtil.getImei(), new JSONObject().put("title", "流量不足").put("after_open", "go_app"),
                new JSONObject().put("builder_id", "1").put("box", new JSONObject().put("cid", FlowSupport.card(user))));
        TestSupport.waitFor(() -> push.contains("cid"));
        assertEquals(StartActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        ContentActivity flow = Robolectric.buildActivity(ContentActivity.class, new Intent().putExtra("content", ContentActivity.FLOW)).setup().get();
        PushDialogActivity recharge = Robolectric.buildActivity(PushDialogActivity.class, shadowOf(flow).getNextStartedActivity()).setup().get();
        assertTrue(text(recharge, R.id.tv_detail).endsWith(FlowSupport.card(user)));
        assertTrue(push.getBoolean("flow_ck_prompt", false));
        assertFalse(push.contains("cid"));
        recharge.findViewById(R.id.btn_green).performClick();
        Intent packages = shadowOf(recharge).getNextStartedActivity();
        assertEquals(FlowPackageActivity.class.getName(), packages.getComponent().getClassName());
        assertEquals(FlowSupport.card(user), packages.getStringExtra("iccid"));
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static ListAdapter orderAdapter(ListView rows) {
        ListAdapter adapter = rows.getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }
}
