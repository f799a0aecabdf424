package com.belroria.carinternet.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.belroria.carinternet.R;
import com.belroria.carinternet.TestSupport;
import com.belroria.carinternet.dao.CarLocusDao;
import com.belroria.carinternet.entity.User;
import com.belroria.carinternet.fragment.Tabs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.TripRoutes;

@RunWith(RobolectricTestRunner.class)
public class MyHistoryDataActivityTest {

    private static String text(MyHistoryDataActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void monthTotalsOfTheTripsAndTheFuel() throws Exception {
        User user = TestSupport.signIn("京T90001", "OBDT9001");
        TripRoutes.trip(user.userid, Tabs.today(8, 0), Tabs.today(8, 30), 42, 3150);
        TripRoutes.trip(user.userid, Tabs.today(18, 0), Tabs.today(18, 30), 12.5, 1100);
        MainActivity main = Tabs.main();
        TestSupport.waitFor(() -> CarLocusDao.getCarLocusList(String.valueOf(user.userid)).size() == 2);
        main.findViewById(R.id.rl_top_circular).performClick();
        Intent history = shadowOf(main).getNextStartedActivity();
        MyHistoryDataActivity screen = Robolectric.buildActivity(MyHistoryDataActivity.class, history).setup().get();
        assertEquals("54.5", text(screen, R.id.trip_middle_1_number));
        assertEquals("1.0", text(screen, R.id.trip_middle_2_number));
        screen.findViewById(R.id.rb_oilwear).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // 4.25 L this month, 7.8 L/100 km
        assertEquals("4.2", text(screen, R.id.oilwear_middle_1_number));
        assertEquals("7.8", text(screen, R.id.oilwear_middle_4_number_h));
    }

    @Test
    public void aMonthWithOneTripShowsItsTotals() throws Exception {
        User user = TestSupport.signIn("京T90002", "OBDT9002");
        TripRoutes.trip(user.userid, Tabs.today(8, 0), Tabs.today(8, 30), 40, 3000);
        MainActivity main = Tabs.main();
        TestSupport.waitFor(() -> CarLocusDao.getCarLocusList(String.valueOf(user.userid)).size() == 1);
        main.findViewById(R.id.rl_top_circular).performClick();
        Intent history = shadowOf(main).getNextStartedActivity();
        MyHistoryDataActivity screen = Robolectric.buildActivity(MyHistoryDataActivity.class, history).setup().get();
        assertEquals("40.0", text(screen, R.id.trip_middle_1_number));
        screen.findViewById(R.id.rb_oilwear).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // 3.0 L this month, 7.5 L/100 km
        assertEquals("3.0", text(screen, R.id.oilwear_middle_1_number));
        assertEquals("7.5", text(screen, R.id.oilwear_middle_4_number_h));
    }
}
