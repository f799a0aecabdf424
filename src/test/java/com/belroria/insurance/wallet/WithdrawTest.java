package com.belroria.insurance.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.belroria.carinternet.R;
import com.belroria.carinternet.TestSupport;
import com.belroria.carinternet.entity.User;
import com.belroria.insurance.activity.CashStyleActivity;
import com.belroria.insurance.activity.CashTransferActivity;
import com.belroria.insurance.activity.CashTransferDetailActivity;
import com.belroria.insurance.activity.MyAccontActivity;
import com.belroria.insurance.activity.ZHCommissionActivity;
import com.belroria.insurance.activity.ZHNewWithdrawActivity;
import com.belroria.insurance.entity.GetCashEntity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.AccountRoutes;
import stubserver.WalletRoutes;

/** The account overview, the withdrawal accounts and a withdrawal. */
@RunWith(RobolectricTestRunner.class)
public class WithdrawTest {

    private static final String CARD = "6222020200112233446";

    @Test
    public void accountShowsBalanceCommissionAndRedPacketsAndLeadsOn() throws Exception {
        User me = Wallet.me();
        int friend = Wallet.other();
        WalletRoutes.refer(me.userid, friend);
        Wallet.order(friend, "京B10001", 3000, 950, 9, 60);
        Wallet.order(friend, "京B10002", 2000, 0, 8, 30);
        Wallet.order(me.userid, "京A10003", 4200, 0, 9, 10);
        MyAccontActivity account = Wallet.start(MyAccontActivity.class, new Intent());
        TestSupport.waitFor(() -> "338.00".equals(Wallet.text(account, R.id.tv_money)));
        assertEquals("538.00元", Wallet.text(account, R.id.tv_my_commission_zjb));
        assertEquals("1个", Wallet.text(account, R.id.tv_my_rednumber));
        assertEquals("2个订单", Wallet.text(account, R.id.tv_my_ordernumber_zjb));
        account.findViewById(R.id.layoutCommiss_zjb).performClick();
        Wallet.next(account, ZHCommissionActivity.class);
        account.findViewById(R.id.tv_withdrawbtn).performClick();
        Intent withdraw = Wallet.next(account, ZHNewWithdrawActivity.class);
        assertEquals(338f, withdraw.getFloatExtra("money", 0), 0.001);
    }

    @Test
    public void bankCardIsLookedUpAndSavedAfterTheSmsCodeAndBecomesThePickedAccount() throws Exception {
        User me = Wallet.me();
        CashStyleActivity style = Wallet.start(CashStyleActivity.class, new Intent());
        style.findViewById(R.id.ll_bank).performClick();
        Intent add = shadowOf(style).getNextStartedActivityForResult().intent;
        CashTransferActivity transfer = Wallet.start(CashTransferActivity.class, add);
        ((EditText) transfer.findViewById(R.id.edit_bank)).setText("6222020200112233445");
        transfer.findViewById(R.id.ll_bank).performClick();
        assertEquals(transfer.getString(R.string.insurance_request_correct_bank_card), ShadowToast.getTextOfLatestToast());
        ((EditText) transfer.findViewById(R.id.edit_bank)).setText(CARD);
        ((EditText) transfer.findViewById(R.id.edit_name)).setText("张三");
        ((EditText) transfer.findViewById(R.id.edit_bank_branch)).setText("西单支行");
        ((EditText) transfer.findViewById(R.id.edit_card)).setText("110101199003077777");
        transfer.findViewById(R.id.ll_bank).performClick();
        TestSupport.waitFor(() -> Wallet.text(transfer, R.id.tv_bank).startsWith("中国工商银行"));
        Wallet.dialogView(R.id.tv_save).performClick();
        assertEquals("中国工商银行直辖市北京市", Wallet.text(transfer, R.id.tv_bank));
        transfer.findViewById(R.id.tv_submit).performClick();
        Intent confirm = shadowOf(transfer).getNextStartedActivityForResult().intent;
        CashTransferDetailActivity detail = Wallet.start(CashTransferDetailActivity.class, confirm);
        detail.findViewById(R.id.get_code).performClick();
        TestSupport.waitFor(() -> !"".equals(TestSupport.field(detail, "verifyCodeGet")));
        ((EditText) detail.findViewById(R.id.tv_code)).setText(AccountRoutes.code(me.mobile, 6));
        detail.findViewById(R.id.tv_submit).performClick();
        TestSupport.waitFor(detail::isFinishing);
        JSONObject saved = WalletRoutes.ACCOUNTS.get(me.userid).get(0);
        assertEquals(CARD, saved.getString("account"));
        assertEquals(102, saved.getInt("bankID"));
        assertEquals("北京市", saved.getString("city"));

        shadowOf(transfer).receiveResult(confirm, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        assertTrue(transfer.isFinishing());
        shadowOf(style).receiveResult(add, shadowOf(transfer).getResultCode(), shadowOf(transfer).getResultIntent());
        ListView list = style.findViewById(R.id.listview);
        assertEquals(1, Wallet.count(list));
        assertEquals(CARD, Wallet.text(Wallet.row(list, 0), R.id.tv_id));
        GetCashEntity picked = (GetCashEntity) shadowOf(style).getResultIntent().getSerializableExtra("data");
        assertEquals(CARD, picked.account);
        assertEquals(GetCashEntity.BANK, picked.channel);
    }

    @Test
    public void withdrawalTakesWhatIsAboveTheDepositToThePickedAccountAndLowersTheBalance() throws Exception {
        User me = Wallet.me();
        int friend = Wallet.other();
        WalletRoutes.refer(me.userid, friend);
        Wallet.order(friend, "京B10011", 3000, 0, 9, 60);
        WalletRoutes.deposit(me.userid, 100, "设备押金");
        GetCashEntity card = storedCard(me);
        ActivityController<MyAccontActivity> accountScreen = Robolectric.buildActivity(MyAccontActivity.class).setup();
        MyAccontActivity account = accountScreen.get();
        TestSupport.waitFor(() -> "300.00".equals(Wallet.text(account, R.id.tv_money)));
        account.findViewById(R.id.tv_withdrawbtn).performClick();
        ZHNewWithdrawActivity withdraw = Wallet.start(ZHNewWithdrawActivity.class, Wallet.next(account, ZHNewWithdrawActivity.class));
        assertEquals("200.00", Wallet.text(withdraw, R.id.et_money));
        withdraw.findViewById(R.id.btn_sure).performClick();
        assertEquals(withdraw.getString(R.string.insurance_cash_style_select_p), ShadowToast.getTextOfLatestToast());

        withdraw.findViewById(R.id.rl_withdraw_waychoose).performClick();
        Intent choose = shadowOf(withdraw).getNextStartedActivityForResult().intent;
        CashStyleActivity style = Wallet.start(CashStyleActivity.class, choose);
        style.findViewById(R.id.ll_bank).performClick();
        Intent add = shadowOf(style).getNextStartedActivityForResult().intent;
        shadowOf(style).receiveResult(add, 100, new Intent().putExtra("data", card));
        shadowOf(withdraw).receiveResult(choose, shadowOf(style).getResultCode(), shadowOf(style).getResultIntent());
        assertEquals(CARD + "(张三)", Wallet.text(withdraw, R.id.tv_who));

        withdraw.findViewById(R.id.btn_sure).performClick();
        assertEquals("200.00元", ((android.widget.TextView) Wallet.dialogView(R.id.tv_money)).getText().toString());
        Wallet.dialogView(R.id.btn_transfer).performClick();
        TestSupport.waitFor(() -> withdraw.getString(R.string.insurance_transfer_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0.00", Wallet.text(withdraw, R.id.et_money));
        JSONObject record = WalletRoutes.WITHDRAWALS.get(me.userid).get(0);
        assertEquals(200.0, record.getDouble("money"), 0.001);
        assertEquals(CARD, record.getString("account"));

        accountScreen.pause().resume();
        TestSupport.waitFor(() -> "100.00".equals(Wallet.text(account, R.id.tv_money)));
        assertFalse(account.findViewById(R.id.tv_withdrawbtn).isClickable());
    }

    @Test
    public void nothingAboveTheDepositIsRefusedBeforeAskingTheBackend() throws Exception {
        User me = Wallet.me();
        int friend = Wallet.other();
        WalletRoutes.refer(me.userid, friend);
        Wallet.order(friend, "京B10021", 3000, 0, 9, 60);
        WalletRoutes.deposit(me.userid, 400, "设备押金");
        GetCashEntity card = storedCard(me);
        ZHNewWithdrawActivity withdraw = Wallet.start(ZHNewWithdrawActivity.class, new Intent()
                .putExtra("money", (float) WalletRoutes.balance(me.userid)).putExtra("deposit", 400).putExtra("depositdesc", "设备押金"));
        assertEquals("0.00", Wallet.text(withdraw, R.id.et_money));
        withdraw.findViewById(R.id.rl_withdraw_waychoose).performClick();
        Intent choose = shadowOf(withdraw).getNextStartedActivityForResult().intent;
        shadowOf(withdraw).receiveResult(choose, 100, new Intent().putExtra("data", card));
        withdraw.findViewById(R.id.btn_sure).performClick();
        assertEquals(withdraw.getString(R.string.insurance_cash_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(WalletRoutes.WITHDRAWALS.getOrDefault(me.userid, java.util.List.of()).isEmpty());
    }

    /** A bank card the user saved earlier, as the stand-in keeps it and as the account screens hand it on. */
    private static GetCashEntity storedCard(User me) throws Exception {
        WalletRoutes.ACCOUNTS.computeIfAbsent(me.userid, k -> new java.util.concurrent.CopyOnWriteArrayList<>())
                .add(new JSONObject().put("item_id", 1).put("username", "张三").put("account", CARD).put("method", 1)
                        .put("bankID", 102).put("bankName", "中国工商银行").put("subBranch", "西单支行").put("privince", "直辖市").put("city", "北京市"));
        GetCashEntity card = new GetCashEntity(me.userid + "", GetCashEntity.BANK, CARD, "张三", "中国工商银行");
        card.bank_branch = "西单支行";
        card.bank_address = "直辖市_北京市";
        return card;
    }
}
