package com.belroria.insurance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belroria.carinternet.R;
import com.belroria.carinternet.TestSupport;
import com.belroria.carinternet.entity.User;
import com.belroria.carinternet.view.XListView;
import com.belroria.insurance.activity.CalendarActivity;
import com.belroria.insurance.activity.InsuranceAddressSelectActivity;
import com.belroria.insurance.activity.InsuranceCarStateActivity;
import com.belroria.insurance.activity.InsuranceIncomeActivity;
import com.belroria.insurance.activity.InsuranceStateDetailActivity;
import com.belroria.insurance.activity.InsuranceStateHistoryActivity;
import com.belroria.insurance.activity.InsuranceStopStateActivity;
import com.belroria.insurance.activity.MaintenanceActivity;
import com.belroria.insurance.utils.InsuranceUtil;
import com.belroria.insurance.view.calendar.CalendarCellView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** Stop applications and what rests on them (day state, reward calendar, income), repair shops and address picking. */
@RunWith(RobolectricTestRunner.class)
public class InsuranceStopTest {

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Applies for a stop from today, as the stop screen does by default. */
    private static void applyStop() {
        InsuranceStopStateActivity stop = Robolectric.buildActivity(InsuranceStopStateActivity.class).setup().get();
        stop.findViewById(R.id.check).performClick();
        stop.findViewById(R.id.tv_submit).performClick();
        TestSupport.waitFor(() -> "申请成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void stopApplicationIsListedDayByDay() throws Exception {
        InsuranceTestSupport.driver("京E50001", "OBD50001");
        applyStop();
        InsuranceStateHistoryActivity history = Robolectric.buildActivity(InsuranceStateHistoryActivity.class).setup().get();
        StickyListHeadersListView list = history.findViewById(R.id.listview);
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        list.getWrappedList().performItemClick(null, 0, 0);
        InsuranceStateDetailActivity detail = InsuranceTestSupport.next(history, InsuranceStateDetailActivity.class);
        ListView days = detail.findViewById(R.id.listview);
        TestSupport.waitFor(() -> days.getAdapter() != null && days.getAdapter().getCount() > 0);
        assertEquals(11, days.getAdapter().getCount());
        assertEquals("停驶", ((TextView) days.getAdapter().getView(0, null, days).findViewById(R.id.status)).getText().toString());
    }

    @Test
    public void dayStateShowsWhereTheCarStopped() throws Exception {
        InsuranceTestSupport.driver("京E50002", "OBD50002");
        applyStop();
        Intent today = new Intent().putExtra("date", LocalDate.now().toString());
        InsuranceCarStateActivity state = Robolectric.buildActivity(InsuranceCarStateActivity.class, today).setup().get();
        TestSupport.waitFor(() -> text(state, R.id.tv_last_stopaddr).length() > 0);
        assertEquals("停车", text(state, R.id.tv_title_header));
        InsuranceTestSupport.driver("京E50003", "");
        InsuranceCarStateActivity offline = Robolectric.buildActivity(InsuranceCarStateActivity.class, today).setup().get();
        TestSupport.waitFor(() -> text(offline, R.id.tv_title_header).length() > 0);
        assertEquals("离线", text(offline, R.id.tv_title_header));
    }

    @Test
    public void rewardCalendarPaysStopDays() throws Exception {
        User user = InsuranceTestSupport.driver("京E50004", "OBD50004");
        InsuranceTestSupport.issuedOrder(user).put("insurBeginTime", LocalDate.now() + " 00:00:00");
        applyStop();
        CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class).setup().get();
        TestSupport.waitFor(() -> text(calendar, R.id.tv_award).length() > 0);
        assertEquals("1", text(calendar, R.id.tv_award));
        String daily = text(calendar, R.id.tv_income_out);
        assertEquals("每日收益：" + text(calendar, R.id.tv_money) + "元", daily);
        todayCell(calendar.getWindow().getDecorView()).performClick();
        assertEquals(InsuranceCarStateActivity.class.getName(), shadowOf(calendar).getNextStartedActivity().getComponent().getClassName());
    }

    /** The shown calendar cell of today. */
    private static CalendarCellView todayCell(View root) {
        if (root instanceof CalendarCellView && root.isShown()
                && String.valueOf(LocalDate.now().getDayOfMonth()).equals(((CalendarCellView) root).getDayOfMonthTextView().getText().toString())) {
            return (CalendarCellView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            CalendarCellView cell = todayCell(((ViewGroup) root).getChildAt(i));
            if (cell != null) {
                return cell;
            }
        }
        return null;
    }

    @Test
    public void incomeCountsStopDays() throws Exception {
        InsuranceTestSupport.driver("京E50005", "OBD50005");
        applyStop();
        InsuranceIncomeActivity income = Robolectric.buildActivity(InsuranceIncomeActivity.class).setup().get();
        TestSupport.waitFor(() -> text(income, R.id.tv_plate_no).length() > 0);
        assertEquals("京E50005", text(income, R.id.tv_plate_no));
        assertEquals("1", text(income, R.id.tv_stop));
        assertEquals("0", text(income, R.id.tv_offline));
    }

    @Test
    public void repairShopsNearTheFixNearestFirst() throws Exception {
        InsuranceTestSupport.driver("京E50006", "");
        InsuranceUtil.latLngLocation = null;
        MaintenanceActivity shops = Robolectric.buildActivity(MaintenanceActivity.class).setup().get();
        TestSupport.at(39.92, 116.42);
        ListView list = shops.findViewById(R.id.list_view);
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("1.东直门汽车维修中心", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void repairShopsLeftBeforeAFixStopLocating() throws Exception {
        InsuranceTestSupport.driver("京E50008", "");
        InsuranceUtil.latLngLocation = null;
        Robolectric.buildActivity(MaintenanceActivity.class).setup().pause().stop().destroy();
        TestSupport.at(39.92, 116.42);
        TestSupport.waitFor(() -> true);
        assertNull(InsuranceUtil.latLngLocation);
    }

    @Test
    public void addressPickReturnsTheNearbyPlace() throws Exception {
        InsuranceTestSupport.driver("京E50007", "");
        InsuranceUtil.latLngLocation = null;
        InsuranceAddressSelectActivity pick = Robolectric.buildActivity(InsuranceAddressSelectActivity.class).setup().get();
        TestSupport.at(39.92, 116.42);
        XListView list = pick.findViewById(R.id.addresslist);
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
        String place = ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tv_title)).getText().toString();
        list.performItemClick(null, 1, 1);
        assertEquals(place, shadowOf(pick).getResultIntent().getStringExtra("title"));
    }
}
