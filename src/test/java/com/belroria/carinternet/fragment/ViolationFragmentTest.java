package com.belroria.carinternet.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belroria.carinternet.R;
import com.belroria.carinternet.TestSupport;
import com.belroria.carinternet.activity.MainActivity;
import com.belroria.carinternet.activity.SetCarInfoActivity;
import com.belroria.carinternet.dao.CarViolationDao;
import com.belroria.carinternet.entity.User;
import com.belroria.carinternet.view.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.TripRoutes;

@RunWith(RobolectricTestRunner.class)
public class ViolationFragmentTest {

    @Test
    public void violationsOfTheCarAreListedWithTheOpenCount() throws Exception {
        User user = Tabs.signIn("京T50001", "OBDT5001", "E123456", "LVIN0000012345678");
        long now = System.currentTimeMillis() / 1000;
        TripRoutes.addViolation(user.userid, now - 86400 * 3, "长安街", "闯红灯", 6, 200, false);
        TripRoutes.addViolation(user.userid, now - 86400, "二环路", "超速", 3, 150, false);
        TripRoutes.addViolation(user.userid, now - 86400 * 40, "三环路", "违停", 0, 100, true);
        MainActivity main = Tabs.main();
        // the home page fetches the violations
        TestSupport.waitFor(() -> CarViolationDao.getCarViolationCount() == 2);
        Tabs.menu(main, R.id.rl_violation);
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        ListView list = main.findViewById(R.id.lv_violation);
        View header = list.getAdapter().getView(1, null, list);
        assertEquals("京T50001", ((TextView) header.findViewById(R.id.tv_carLicence)).getText().toString());
        assertEquals("2", ((TextView) header.findViewById(R.id.tv_violation_num)).getText().toString());
        // after the pull header and the plate header, newest first
        View first = list.getAdapter().getView(2, null, list);
        assertEquals("二环路", ((TextView) first.findViewById(R.id.tv_addressname)).getText().toString());
        assertEquals("扣分:3", ((TextView) first.findViewById(R.id.tv_pointpenalty)).getText().toString());
    }

    @Test
    public void shortEngineNumberLeadsToTheCarInfo() throws Exception {
        Tabs.signIn("京T50002", "OBDT5002", "E12", "LVIN0000012345678");
        MainActivity main = Tabs.main();
        Tabs.menu(main, R.id.rl_violation);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SetCarInfoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** A trip's red violation panel on the home list opens the violations, again after the user went back home. */
    @Test
    public void tripViolationPanelOpensTheViolationsEachTime() throws Exception {
        User user = Tabs.signIn("京T50003", "OBDT5003", "E123456", "LVIN0000012345678");
        TripRoutes.trip(user.userid, Tabs.today(8, 0), Tabs.today(8, 30), 12, 900);
        TripRoutes.addViolation(user.userid, Tabs.today(8, 10), "长安街", "闯红灯", 6, 200, false);
        MainActivity main = Tabs.main();
        TestSupport.waitFor(() -> CarViolationDao.getCarViolationCount() == 1);
        // the user pulls the list, which shows the violation on the trip
        ((MainFragment) main.getSupportFragmentManager().findFragmentByTag("MAIN")).onRefresh();
        XListView trips = main.findViewById(R.id.expandablelist);
        TestSupport.waitFor(() -> trips.getChildCount() > trips.getHeaderViewsCount() && trips.getChildAt(trips.getHeaderViewsCount())
                .findViewById(R.id.ll_red_weizhang).getVisibility() == View.VISIBLE);
        for (int time = 0; time < 2; time++) {
            trips.getChildAt(trips.getHeaderViewsCount()).findViewById(R.id.ll_red_weizhang).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(MenuFragment.violationFragment.isVisible());
            Tabs.menu(main, R.id.rl_index);
        }
    }
}
