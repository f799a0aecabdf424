package com.belroria.insurance.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.belroria.carinternet.R;
import com.belroria.carinternet.TestSupport;
import com.belroria.carinternet.entity.User;
import com.belroria.insurance.activity.InsuranceMyRedActivity;
import com.belroria.insurance.activity.InsuranceRedExchangeActivity;
import com.belroria.insurance.activity.InsuranceRedReadActivity;
import com.belroria.insurance.activity.ZHInsuranceReturnActivity;
import com.belroria.insurance.entity.ZHMyGiftEntity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

import stubserver.WalletRoutes;

/** What the user's own policies earn: red packets (open, exchange) and cash back for stop days. */
@RunWith(RobolectricTestRunner.class)
public class EarningsTest {

    @Test
    public void usableRedPacketOpensIntoTheBalanceAndShowsAsUsed() throws Exception {
        User me = Wallet.me();
        JSONObject issued = Wallet.order(me.userid, "京A50001", 4200, 0, 9, 60);
        Wallet.order(me.userid, "京A50002", 3000, 0, 8, 30);
        InsuranceMyRedActivity reds = Wallet.start(InsuranceMyRedActivity.class, new Intent());
        ListView list = reds.findViewById(R.id.XListView);
        TestSupport.waitFor(() -> Wallet.count(list) == 2);
        assertFalse(Wallet.row(list, 1).findViewById(R.id.iv_red_use).isEnabled());
        View usable = Wallet.row(list, 0);
        assertEquals("42", Wallet.text(usable, R.id.tv_money));
        usable.findViewById(R.id.iv_red_use).performClick();
        Wallet.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认");
        InsuranceRedReadActivity read = Wallet.start(InsuranceRedReadActivity.class, Wallet.next(reds, InsuranceRedReadActivity.class));
        TestSupport.waitFor(() -> Wallet.text(read, R.id.car_num).equals("京A50001"));
        assertEquals("PDAA" + issued.getString("sysOrderId").substring(1), Wallet.text(read, R.id.policy_num));
        assertEquals(42.0, WalletRoutes.balance(me.userid), 0.001);

        InsuranceMyRedActivity again = Wallet.start(InsuranceMyRedActivity.class, new Intent());
        ListView after = again.findViewById(R.id.XListView);
        TestSupport.waitFor(() -> Wallet.count(after) == 2);
        assertEquals(2, ((ZHMyGiftEntity) Wallet.rows(after).getItem(0)).getStat());
    }

    @Test
    public void redPacketExchangedForStopDaysCountsAsCashBackAndDaysNeedTheModelsDailyReturn() throws Exception {
        User me = Wallet.me();
        Wallet.order(me.userid, "京A50011", 3650, 0, 9, 60);
        ZHMyGiftEntity gift = gifts().get(0);
        InsuranceRedExchangeActivity exchange = Wallet.start(InsuranceRedExchangeActivity.class, new Intent().putExtra("giftEntity", gift));
        TestSupport.waitFor(() -> Wallet.text(exchange, R.id.day_value).equals("12天/折合36元"));
        exchange.findViewById(R.id.day_back_select).performClick();
        exchange.findViewById(R.id.tv_exchange).performClick();
        TestSupport.waitFor(() -> WalletRoutes.USED_GIFTS.containsKey(gift.getSysOrderID()));
        assertEquals(1, WalletRoutes.USED_GIFTS.get(gift.getSysOrderID()).getInt("type"));
        assertEquals(36.0, WalletRoutes.balance(me.userid), 0.001);

        JSONObject noQuote = Wallet.order(me.userid, "京A50012", 2000, 0, 9, 30);
        stubserver.InsuranceRoutes.QUOTES.remove(noQuote.getString("TOrderNo"));
        ZHMyGiftEntity other = gifts().get(1);
        InsuranceRedExchangeActivity cashOnly = Wallet.start(InsuranceRedExchangeActivity.class, new Intent().putExtra("giftEntity", other));
        TestSupport.waitFor(() -> !cashOnly.findViewById(R.id.rl_day_select).isClickable());
        cashOnly.findViewById(R.id.day_back_select).performClick();
        assertEquals("用户车型不支持！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cashBackPaysTheDailyReturnForEachStopDayWithTheBoxBound() throws Exception {
        User me = Wallet.me("OBD-W" + System.nanoTime());
        Wallet.order(me.userid, "京A50021", 3650, 0, 9, 60);
        Wallet.stopped(me.userid, LocalDate.now().minusDays(10), LocalDate.now().minusDays(6));
        Wallet.stopped(me.userid, LocalDate.now().plusDays(1), LocalDate.now().plusDays(3));
        ZHInsuranceReturnActivity cashBack = Wallet.start(ZHInsuranceReturnActivity.class, new Intent());
        ListView list = cashBack.findViewById(R.id.XListView);
        TestSupport.waitFor(() -> Wallet.count(list) == 1);
        View row = Wallet.row(list, 0);
        assertEquals("15.00", Wallet.text(row, R.id.tv_money));
        assertEquals("3.00元", Wallet.text(row, R.id.tv_prm_return_day));
        assertEquals("5.0天", Wallet.text(row, R.id.tv_return_days));
        assertEquals(15.0, WalletRoutes.balance(me.userid), 0.001);
        assertEquals("京A50021", Wallet.text(row, R.id.tv_plate_num));
    }

    /** The signed-in user's red packets as the app reads them. */
    private static java.util.List<ZHMyGiftEntity> gifts() {
        InsuranceMyRedActivity reds = Wallet.start(InsuranceMyRedActivity.class, new Intent());
        ListView list = reds.findViewById(R.id.XListView);
        TestSupport.waitFor(() -> Wallet.count(list) > 0);
        java.util.List<ZHMyGiftEntity> gifts = new java.util.ArrayList<>();
        for (int i = 0; i < Wallet.count(list); i++) {
            gifts.add((ZHMyGiftEntity) Wallet.rows(list).getItem(i));
        }
        return gifts;
    }
}
