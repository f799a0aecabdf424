package com.belroria.insurance.wallet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.belroria.carinternet.R;
import com.belroria.carinternet.TestSupport;
import com.belroria.carinternet.entity.User;
import com.belroria.insurance.activity.MyChannelBillActivity;
import com.belroria.insurance.activity.OutLineChannelActivity;
import com.belroria.insurance.activity.TrenchStatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.WalletRoutes;

/** Channel statistics: the user's own customers' orders and those of a sub-channel, with their bills. */
@RunWith(RobolectricTestRunner.class)
public class ChannelTest {

    @Test
    public void statisticsSplitOwnAndSubChannelOrdersAndOpenTheirBills() throws Exception {
        User me = Wallet.me();
        int customer = Wallet.other(), sub = Wallet.other(), subCustomer = Wallet.other();
        WalletRoutes.refer(me.userid, customer);
        WalletRoutes.refer(me.userid, sub);
        WalletRoutes.refer(sub, subCustomer);
        Wallet.order(customer, "京B60001", 3000, 950, 9, 0);
        Wallet.order(subCustomer, "京B60002", 2000, 0, 9, 0);
        TrenchStatActivity stats = Wallet.start(TrenchStatActivity.class, new Intent());
        TestSupport.waitFor(() -> "378.00".equals(Wallet.text(stats, R.id.tv_money)));
        assertEquals("1", Wallet.text(stats, R.id.tv_order_num));
        assertEquals("3000.00", Wallet.text(stats, R.id.tv_business));
        assertEquals("950.00", Wallet.text(stats, R.id.tv_traffic));
        assertEquals("338.00", Wallet.text(stats, R.id.tv_my_commission));
        assertEquals("5000.00", Wallet.text(stats, R.id.tv_money_insurance));

        stats.findViewById(R.id.ll_my_commission).performClick();
        MyChannelBillActivity bill = Wallet.start(MyChannelBillActivity.class, Wallet.next(stats, MyChannelBillActivity.class));
        TestSupport.waitFor(() -> "338.00".equals(Wallet.text(bill, R.id.tv_money)));
        assertEquals("300.00", Wallet.text(bill, R.id.tv_business));
        assertEquals("38.00", Wallet.text(bill, R.id.tv_traffic));

        ListView subs = stats.findViewById(R.id.fixListView_stat);
        assertEquals(1, Wallet.count(subs));
        shadowOf(subs).performItemClick(0);
        Intent open = Wallet.next(stats, OutLineChannelActivity.class);
        assertEquals(sub, open.getIntExtra("userid", 0));
        OutLineChannelActivity line = Wallet.start(OutLineChannelActivity.class, open);
        TestSupport.waitFor(() -> "40.00".equals(Wallet.text(line, R.id.tv_money)));
        line.findViewById(R.id.ll_line_commission).performClick();
        assertEquals("200.00", Wallet.text(line, R.id.tv_money));
    }
}
