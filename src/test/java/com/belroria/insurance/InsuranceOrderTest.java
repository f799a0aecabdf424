package com.belroria.insurance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.belroria.carinternet.R;
import com.belroria.carinternet.TestSupport;
import com.belroria.carinternet.activity.WebViewActivity;
import com.belroria.carinternet.entity.User;
import com.belroria.carinternet.view.XListView;
import com.belroria.insurance.activity.CarProActivity;
import com.belroria.insurance.activity.InsuranceOrderInfoActivity;
import com.belroria.insurance.activity.InsuranceOrderListActivity;
import com.belroria.insurance.activity.PolicyDetailActivity;
import com.belroria.insurance.activity.PolicyListActivity;

import com.joanzapata.pdfview.PDFView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicBoolean;

import stubserver.StubServer;

/** Order detail, policies with their PDF, and the clauses page. */
@RunWith(RobolectricTestRunner.class)
public class InsuranceOrderTest {

    private static String waitPay(InsuranceOrderListActivity orders, int row) {
        XListView list = orders.findViewById(R.id.XListView);
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > row);
        list.performItemClick(null, row, row);
        InsuranceOrderInfoActivity info = InsuranceTestSupport.next(orders, InsuranceOrderInfoActivity.class);
        TextView status = info.findViewById(R.id.tv_wait_pay);
        TestSupport.waitFor(() -> status.length() > 0);
        return status.getText().toString();
    }

    @Test
    public void detailStatusFollowsTheOrder() throws Exception {
        User user = InsuranceTestSupport.driver("京D40001", "");
        JSONObject order = InsuranceTestSupport.issuedOrder(user);
        order.put("stat", 5);
        InsuranceOrderListActivity orders = Robolectric.buildActivity(InsuranceOrderListActivity.class).setup().get();
        assertTrue(waitPay(orders, 1).startsWith("剩余支付时间：23小时"));
        order.put("stat", 6).put("payAction", 1);
        orders = Robolectric.buildActivity(InsuranceOrderListActivity.class).setup().get();
        assertEquals("订单正在处理，请稍后查询", waitPay(orders, 1));
        order.put("stat", 9);
        orders = Robolectric.buildActivity(InsuranceOrderListActivity.class).setup().get();
        assertEquals("出单成功", waitPay(orders, 1));
    }

    @Test
    public void issuedPolicyOpensItsPdf() throws Exception {
        User user = InsuranceTestSupport.driver("京D40002", "");
        JSONObject paid = InsuranceTestSupport.issuedOrder(user).put("stat", 8);
        JSONObject issued = InsuranceTestSupport.issuedOrder(user);
        PolicyListActivity policies = Robolectric.buildActivity(PolicyListActivity.class).setup().get();
        XListView list = policies.findViewById(R.id.listview);
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 6);
        int unissued = paid.getString("sysOrderId").equals(((TextView) list.getAdapter().getView(1, null, list)
                .findViewById(R.id.insurance_order_num)).getText().toString()) ? 1 : 3;
        list.performItemClick(null, unissued, unissued);
        assertEquals("暂无保单", ShadowToast.getTextOfLatestToast());
        list.performItemClick(null, 4 - unissued, 4 - unissued);
        PolicyDetailActivity detail = InsuranceTestSupport.next(policies, PolicyDetailActivity.class);
        TestSupport.waitFor(() -> detail.findViewById(R.id.tv_share).getVisibility() == View.VISIBLE);
        assertEquals("PDAA" + issued.getString("sysOrderId").substring(1), ((TextView) detail.findViewById(R.id.tv_title)).getText());
    }

    @Test
    public void damagedPolicyPdfOffersToDownloadItAgain() throws Exception {
        InsuranceTestSupport.issuedOrder(InsuranceTestSupport.driver("京D40004", ""));
        // the first download arrives damaged, the next one whole
        StubServer server = StubServer.get();
        StubServer.Route pdf = server.routes("/epolicy").get("api.carinsurance.example");
        AtomicBoolean damaged = new AtomicBoolean(true);
        server.route("api.carinsurance.example", "/epolicy",
                request -> damaged.getAndSet(false) ? "%PDF-1.4\n".getBytes(StandardCharsets.ISO_8859_1) : pdf.handle(request));
        PolicyListActivity policies = Robolectric.buildActivity(PolicyListActivity.class).setup().get();
        XListView list = policies.findViewById(R.id.listview);
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        list.performItemClick(null, 1, 1);
        PolicyDetailActivity detail = InsuranceTestSupport.next(policies, PolicyDetailActivity.class);
        // (the loading spinner opens over the prompt)
        Dialog[] prompt = {null};
        TestSupport.waitFor(() -> (prompt[0] = ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing()
                && InsuranceTestSupport.text(d.getWindow().getDecorView(), "文件损坏，是否重新下载？") != null).findFirst().orElse(null)) != null);
        prompt[0].findViewById(R.id.tv_ok).performClick();
        TestSupport.waitFor(() -> detail.findViewById(R.id.tv_share).getVisibility() == View.VISIBLE);
        server.route("api.carinsurance.example", "/epolicy", pdf);
    }

    @Test
    public void clausesOpenTheirPages() throws Exception {
        InsuranceTestSupport.driver("京D40003", "");
        CarProActivity clauses = Robolectric.buildActivity(CarProActivity.class).setup().get();
        clauses.findViewById(R.id.tv_insure).performClick();
        Intent page = shadowOf(clauses).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("保险条款", page.getStringExtra("title"));
        assertEquals("http://i.auto.example/h5/insure_clause.html", page.getStringExtra("webUrl"));
        assertTrue(TestSupport.page(page).contains("/h5/insure_clause.html"));
    }
}
