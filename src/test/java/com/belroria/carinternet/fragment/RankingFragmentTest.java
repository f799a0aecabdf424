package com.belroria.carinternet.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.belroria.carinternet.R;
import com.belroria.carinternet.TestSupport;
import com.belroria.carinternet.activity.MainActivity;
import com.belroria.carinternet.activity.MyHistoryDataActivity;
import com.belroria.carinternet.dao.CarRankDao;
import com.belroria.carinternet.entity.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.AccountRoutes;
import stubserver.TripRoutes;

@RunWith(RobolectricTestRunner.class)
public class RankingFragmentTest {

    private static String text(MyHistoryDataActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Another car owner who drove km on ml of fuel this month. */
    private static void driver(String series, double km, double ml) throws Exception {
        int userid = AccountRoutes.register("138" + series.hashCode(), series, "x");
        AccountRoutes.car(userid).put("series", series);
        TripRoutes.trip(userid, Tabs.today(8, 0), Tabs.today(8, 30), km, ml);
    }

    @Test
    public void fuelRankAmongDriversIsShownFromTheHome() throws Exception {
        User user = TestSupport.signIn("京T80001", "OBDT8001");
        AccountRoutes.car(user.userid).put("series", "我的车");
        TripRoutes.TRIPS.clear();
        driver("省油车", 100, 5000);
        driver("油老虎", 100, 9000);
        TripRoutes.trip(user.userid, Tabs.today(9, 0), Tabs.today(9, 30), 50, 3000);
        MainActivity main = Tabs.main();
        TestSupport.waitFor(() -> CarRankDao.getCarRank() != null);
        main.findViewById(R.id.iv_img_right).performClick();
        Intent rank = shadowOf(main).getNextStartedActivity();
        assertEquals("rank", rank.getStringExtra("data"));
        MyHistoryDataActivity screen = Robolectric.buildActivity(MyHistoryDataActivity.class, rank).setup().get();
        // 6 L/100 km: second of three, 20 % above the best (5 L/100 km)
        assertEquals("2", text(screen, R.id.tv_allrankingNum));
        assertEquals("比第一名多出了20%", text(screen, R.id.tv_lineRank1));
        assertEquals("第1名", text(screen, R.id.tv_ranknum1));
        assertEquals("省油车", text(screen, R.id.tv_carname1));
        assertEquals("第2名(我)", text(screen, R.id.tv_ranknum2));
        assertEquals("百公里油耗6.0L", text(screen, R.id.tv_oilwearKM2));
        assertEquals("第3名", text(screen, R.id.tv_ranknum3));
    }
}
