package com.belroria.insurance.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.belroria.carinternet.R;
import com.belroria.carinternet.TestSupport;
import com.belroria.carinternet.entity.User;
import com.belroria.insurance.activity.CashOrderActivity;
import com.belroria.insurance.activity.CashRecordActivity;
import com.belroria.insurance.activity.DrawCashDetailsActivity;
import com.belroria.insurance.activity.ZHIncomeAndExpenseActivity;
import com.belroria.insurance.activity.ZHInoutDetailActivity;
import com.belroria.insurance.entity.ZHInoutEntity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.WalletRoutes;

/** Where a withdrawal shows: the withdrawal records, the cash orders and the income and expense ledger. */
@RunWith(RobolectricTestRunner.class)
public class CashTest {

    private static final String CARD = "6222020200112233446";

    @Test
    public void recordsListNewestFirstAndOpenTheirDetails() throws Exception {
        User me = earner(1000, 500);
        withdrawal(me.userid, 100, 2, 10);
        JSONObject newest = withdrawal(me.userid, 30, 1, 0);
        CashRecordActivity records = Wallet.start(CashRecordActivity.class, new Intent());
        ListView list = records.findViewById(R.id.listview);
        TestSupport.waitFor(() -> Wallet.count(list) == 2);
        View first = Wallet.row(list, 0);
        assertEquals("30.0", Wallet.text(first, R.id.tv_money));
        assertEquals(records.getString(R.string.insurance_cash_transfer_record_bank), Wallet.text(first, R.id.tv_style));
        assertEquals("100.0", Wallet.text(Wallet.row(list, 1), R.id.tv_money));
        shadowOf(list).performItemClick(0);
        DrawCashDetailsActivity details = Wallet.start(DrawCashDetailsActivity.class, Wallet.next(records, DrawCashDetailsActivity.class));
        assertEquals("30.0", Wallet.text(details, R.id.tv_money));
        assertEquals(newest.getString("orderId"), Wallet.text(details, R.id.tv_insurance_num));
        assertTrue(Wallet.text(details, R.id.tv_bank_card).endsWith(CARD));
    }

    @Test
    public void cashOrdersShowWhatTheWithdrawalsTookAndWhatIsLeft() throws Exception {
        User me = earner(1000, 2144.6);
        withdrawal(me.userid, 100, 1, 0);
        CashOrderActivity orders = Wallet.start(CashOrderActivity.class, new Intent().putExtra("userid", me.userid));
        ListView list = orders.findViewById(R.id.listview);
        TestSupport.waitFor(() -> Wallet.count(list) == 2);
        assertEquals(orders.getString(R.string.insurance_cash_clear), Wallet.text(Wallet.row(list, 0), R.id.tv_date));
        View left = Wallet.row(list, 1);
        assertEquals("可提现 214.46元", Wallet.text(left, R.id.tv_money));
        assertTrue(left.findViewById(R.id.tv_money).isEnabled());
    }

    @Test
    public void ledgerListsEarningsAndTheWithdrawalWithTheBalanceAfterEach() throws Exception {
        User me = earner(1000, 500);
        withdrawal(me.userid, 100, 1, 0);
        ZHIncomeAndExpenseActivity ledger = Wallet.start(ZHIncomeAndExpenseActivity.class, new Intent());
        ListView list = ledger.findViewById(R.id.listview_inout);
        TestSupport.waitFor(() -> Wallet.count(list) == 3);
        View out = Wallet.row(list, 0);
        assertEquals("-100.00", Wallet.text(out, R.id.tv_inou_value));
        assertEquals(ledger.getString(R.string.account_inout_out_bank), Wallet.text(out, R.id.tv_inout_info));
        assertEquals("余额：50.00元", Wallet.text(out, R.id.tv_inout_left));
        assertEquals("+50.00", Wallet.text(Wallet.row(list, 1), R.id.tv_inou_value));
        assertEquals("余额：100.00元", Wallet.text(Wallet.row(list, 2), R.id.tv_inout_left));
        shadowOf(list).performItemClick(2);
        Intent detail = Wallet.next(ledger, ZHInoutDetailActivity.class);
        assertEquals("+50.00", ((ZHInoutEntity) detail.getSerializableExtra("data")).getMoney());
    }

    /** The signed-in user, who referred a friend whose two issued orders (older first) earned commissions of a tenth of each. */
    private static User earner(double older, double newer) throws Exception {
        User me = Wallet.me();
        int friend = Wallet.other();
        WalletRoutes.refer(me.userid, friend);
        Wallet.order(friend, "京B20001", older, 0, 9, 60);
        Wallet.order(friend, "京B20002", newer, 0, 9, 30);
        return me;
    }

    /** A withdrawal to the user's bank card daysAgo, as the stand-in records one (stat 1 in review, 2 paid). */
    private static JSONObject withdrawal(int userid, double money, int stat, int daysAgo) throws Exception {
        JSONObject w = new JSONObject().put("orderId", "T" + System.nanoTime()).put("money", money).put("stat", stat)
                .put("time", LocalDateTime.now().minusDays(daysAgo).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")))
                .put("method", 1).put("account", CARD).put("username", "张三").put("bankName", "中国工商银行").put("bankID", 102)
                .put("payer", "示例财产保险股份有限公司").put("reason", "");
        WalletRoutes.WITHDRAWALS.computeIfAbsent(userid, k -> new CopyOnWriteArrayList<>()).add(w);
        return w;
    }
}
