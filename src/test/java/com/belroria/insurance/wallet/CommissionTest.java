package com.belroria.insurance.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.belroria.carinternet.R;
import com.belroria.carinternet.TestSupport;
import com.belroria.carinternet.entity.User;
import com.belroria.insurance.activity.ZHCommissionActivity;
import com.belroria.insurance.activity.ZHCommissionListActivity;
import com.belroria.insurance.activity.ZHPolicyListA;
import com.belroria.insurance.activity.ZHTrialUserActivity;
import com.belroria.insurance.entity.ZHMyUserEntity;
import com.belroria.insurance.protocol.DevTrlalProtocol;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.AccountRoutes;
import stubserver.WalletRoutes;

/** Referral commissions: the totals, the closed and open lists, the referred users, their policies and trials. */
@RunWith(RobolectricTestRunner.class)
public class CommissionTest {

    @Test
    public void totalsAndListsFollowTheReferredUsersOrders() throws Exception {
        User me = Wallet.me();
        int issued = Wallet.other(), paid = Wallet.other(), idle = Wallet.other();
        for (int friend : new int[]{issued, paid, idle}) {
            WalletRoutes.refer(me.userid, friend);
        }
        Wallet.order(issued, "京B30001", 3000, 0, 9, 60);
        Wallet.order(paid, "京B30002", 2000, 0, 8, 30);
        ZHCommissionActivity commission = Wallet.start(ZHCommissionActivity.class, new Intent());
        TestSupport.waitFor(() -> "500.00".equals(Wallet.text(commission, R.id.tv_commission_income)));
        assertEquals("300.00元", Wallet.text(commission, R.id.tv_my_commission_ok));
        assertEquals("200.00元", Wallet.text(commission, R.id.tv_my_commission_wait));
        assertEquals("3个", Wallet.text(commission, R.id.tv_my_commission_number));
        assertEquals("2单", Wallet.text(commission, R.id.tv_my_commission_policy_number));

        commission.findViewById(R.id.rl_commission_2).performClick();
        ZHCommissionListActivity open = Wallet.start(ZHCommissionListActivity.class, Wallet.next(commission, ZHCommissionListActivity.class));
        ListView openList = open.findViewById(R.id.XListView);
        TestSupport.waitFor(() -> Wallet.count(openList) == 1);
        assertEquals("京B30002", Wallet.text(Wallet.row(openList, 0), R.id.tv_comission_plate));
        assertEquals("200.00元", Wallet.text(Wallet.row(openList, 0), R.id.tv_comission_money));

        commission.findViewById(R.id.rl_commission_3).performClick();
        ZHCommissionListActivity users = Wallet.start(ZHCommissionListActivity.class, Wallet.next(commission, ZHCommissionListActivity.class));
        ListView userList = users.findViewById(R.id.XListView);
        TestSupport.waitFor(() -> Wallet.count(userList) == 3);
        assertEquals("已成交2人/未成交1人", Wallet.text(users, R.id.user_num));
    }

    @Test
    public void policyListLoadsEachPageOnce() throws Exception {
        User me = Wallet.me();
        int friend = Wallet.other();
        WalletRoutes.refer(me.userid, friend);
        for (int i = 0; i < 16; i++) {
            Wallet.order(friend, "京B4" + (1000 + i), 1000, 0, 9, 100 - i);
        }
        ZHPolicyListA policies = Wallet.start(ZHPolicyListA.class, new Intent());
        ListView list = policies.findViewById(R.id.XListView);
        TestSupport.waitFor(() -> Wallet.count(list) == 16);
        policies.onLoadMore();
        TestSupport.waitFor(() -> Wallet.count(list) == 18);
        policies.onLoadMore();
        TestSupport.waitFor(() -> "暂无更多数据".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(18, Wallet.count(list));
    }

    @Test
    public void policyListOpenedOfflineDoesNotStayBehindTheLoadingDialog() throws Exception {
        Wallet.me();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        Wallet.start(ZHPolicyListA.class, new Intent());
        assertEquals("连接云端失败，请检查您的网络。", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void closedListRefreshPutsTheMonthBannersOnTheRefreshedRows() throws Exception {
        User me = Wallet.me();
        int friend = Wallet.other();
        WalletRoutes.refer(me.userid, friend);
        Wallet.order(friend, "京B50001", 1000, 0, 9, 40 * 24 * 60);
        Wallet.order(friend, "京B50002", 1000, 0, 9, 0);
        ZHCommissionActivity commission = Wallet.start(ZHCommissionActivity.class, new Intent());
        commission.findViewById(R.id.rl_commission_1).performClick();
        ZHCommissionListActivity closed = Wallet.start(ZHCommissionListActivity.class, Wallet.next(commission, ZHCommissionListActivity.class));
        ListView list = closed.findViewById(R.id.XListView);
        TestSupport.waitFor(() -> Wallet.count(list) == 2);

        Wallet.order(friend, "京B50003", 1000, 0, 9, 0);
        closed.onRefresh();
        TestSupport.waitFor(() -> Wallet.count(list) == 3);
        assertEquals(View.VISIBLE, Wallet.row(list, 0).findViewById(R.id.rl_month).getVisibility());
        assertEquals(View.GONE, Wallet.row(list, 1).findViewById(R.id.rl_month).getVisibility());
        assertEquals(View.VISIBLE, Wallet.row(list, 2).findViewById(R.id.rl_month).getVisibility());
    }

    @Test
    public void trialUsersAreTheReferredUsersWhoAppliedForTheDeviceTrial() throws Exception {
        User me = Wallet.me();
        int applied = Wallet.other(), other = Wallet.other();
        WalletRoutes.refer(me.userid, applied);
        WalletRoutes.refer(me.userid, other);
        String mobile = AccountRoutes.USERS.get(applied).getString("mobile");
        boolean[] answered = {false};
        new DevTrlalProtocol(applied, mobile, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                answered[0] = true;
            }
        }).execute();
        TestSupport.waitFor(() -> answered[0]);
        ZHTrialUserActivity trials = Wallet.start(ZHTrialUserActivity.class, new Intent());
        ListView list = trials.findViewById(R.id.listview_inout);
        TestSupport.waitFor(() -> Wallet.count(list) > 0);
        assertEquals(1, Wallet.count(list));
        assertEquals(mobile.substring(0, 3) + "****" + mobile.substring(7), ((ZHMyUserEntity) Wallet.rows(list).getItem(0)).mobile);
    }
}
