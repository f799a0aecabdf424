package com.belroria.carinternet.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belroria.carinternet.R;
import com.belroria.carinternet.TestSupport;
import com.belroria.carinternet.activity.MainActivity;
import com.belroria.carinternet.activity.VideoLiveActivity;
import com.belroria.carinternet.entity.User;
import com.belroria.carinternet.service.SynchronizedPicService;
import com.belroria.carinternet.view.CalendarView;
import com.belroria.carinternet.view.XListView;
import com.belroria.carinternet.view.draw.CalendarPopupWindow;

import com.belroria.carinternet.dao.CarLocusDao;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;

import stubserver.DeviceRoutes;
import stubserver.TripRoutes;

@RunWith(RobolectricTestRunner.class)
public class MainFragmentTest {

    @After
    public void offline() {
        Tabs.offline();
    }

    @Test
    public void homeShowsTheTripsAndMonthFigures() throws Exception {
        User user = TestSupport.signIn("京T20001", "OBDT2001");
        TripRoutes.trip(user.userid, Tabs.today(8, 0), Tabs.today(8, 30), 42, 3150);
        TripRoutes.trip(user.userid, Tabs.today(18, 0), Tabs.today(18, 30), 12.5, 1100);
        MainActivity main = Tabs.main();
        XListView list = main.findViewById(R.id.expandablelist);
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
        assertEquals("4 升", ((TextView) main.findViewById(R.id.tv_header_iolliter)).getText().toString());
        assertEquals("7.8", ((TextView) main.findViewById(R.id.tv_header_hundredliter)).getText().toString());
        // "54.5" km: three digit images
        assertEquals(3, ((LinearLayout) main.findViewById(R.id.ll_imageNum)).getChildCount());
        // new trips at the backend through the evening: each pull adds one and tells the picture sync
        // (which the home list started) to file the pictures under it, while the list shows it on top
        ServiceController<SynchronizedPicService> pictures = Robolectric.buildService(SynchronizedPicService.class,
                Tabs.startedService(SynchronizedPicService.class)).create();
        try {
            for (int n = 1; n <= 5; n++) {
                TripRoutes.trip(user.userid, Tabs.today(20, n * 10), Tabs.today(20, n * 10 + 5), n, 250);
                ((MainFragment) main.getSupportFragmentManager().findFragmentByTag("MAIN")).onRefresh();
                int rows = 4 + n;
                TestSupport.waitFor(() -> list.getAdapter().getCount() == rows);
                String km = n + ".0";
                TestSupport.waitFor(() -> km.equals(((TextView) list.getChildAt(list.getHeaderViewsCount())
                        .findViewById(R.id.tv_kmKey)).getText().toString()));
            }
            Intent sync = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                    .filter(sent -> "ControlService".equals(sent.getAction())).findFirst().get();
            assertEquals("file", sync.getStringExtra("status"));
        } finally {
            pictures.destroy();
        }
        // the user drags the list up: the car header shuts, then the list scrolls on
        drag(list);
        drag(list);
        assertTrue(list.getFirstVisiblePosition() > 1);
        TestSupport.tap(main.findViewById(R.id.iv_img_right_calendar));
        CalendarPopupWindow calendar = (CalendarPopupWindow) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        TestSupport.tap(day(calendar, 1));
        assertEquals("无此日行程相关数据", ShadowToast.getTextOfLatestToast());
        // the day of the trips: the list goes back to its first trip and the calendar closes
        TestSupport.tap(day(calendar, 0));
        assertEquals(1, list.getFirstVisiblePosition());
        assertFalse(calendar.isShowing());
        TestSupport.tap(main.findViewById(R.id.iv_img_left));
        assertTrue(main.getSlidingMenu().isMenuShowing());
    }

    /** The user drags the trip list up by 300 px. */
    private static void drag(XListView list) {
        int[] at = new int[2];
        list.getLocationInWindow(at);
        float x = at[0] + list.getWidth() / 2f, y = at[1] + list.getHeight() - 10;
        long t = SystemClock.uptimeMillis();
        list.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y - i * 30, 0));
        }
        list.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y - 300, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The calendar's cell of the day the given number of days after today. */
    private static View day(CalendarPopupWindow calendar, int fromToday) {
        CalendarView days = calendar.getmCalendarView();
        int cell = 0;
        while (!LocalDate.now().plusDays(fromToday).toString().equals(days.getStrDateAtPosition(cell))) {
            cell++;
        }
        return days.getChildAt(cell - days.getFirstVisiblePosition());
    }

    @Test
    public void longPressDeletesTheTripAtTheBackendAndOnThePhone() throws Exception {
        User user = TestSupport.signIn("京T20002", "OBDT2002");
        long now = System.currentTimeMillis() / 1000;
        TripRoutes.trip(user.userid, now - 1200, now - 900, 8, 700);
        JSONObject latest = TripRoutes.trip(user.userid, now - 600, now - 300, 5, 400);
        MainActivity main = Tabs.main();
        XListView list = main.findViewById(R.id.expandablelist);
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return list.getAdapter().getCount() == 3;
        });
        assertEquals(1, TripRoutes.TRIPS.get(user.userid).size());
        assertFalse(TripRoutes.TRIPS.get(user.userid).contains(latest));
        TestSupport.waitFor(() -> CarLocusDao.getCarLocusList(String.valueOf(user.userid)).size() == 1);
        // deleted meanwhile from another phone: the backend's refusal is shown and the row stays
        TripRoutes.TRIPS.get(user.userid).clear();
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return "E001".equals(ShadowToast.getTextOfLatestToast());
        });
        assertEquals(3, list.getAdapter().getCount());
    }

    @Test
    public void longPressOnTheLoadMoreRowOffersNoDelete() throws Exception {
        User user = TestSupport.signIn("京T20004", "OBDT2004");
        long now = System.currentTimeMillis() / 1000;
        TripRoutes.trip(user.userid, now - 1200, now - 900, 8, 700);
        TripRoutes.trip(user.userid, now - 600, now - 300, 5, 400);
        MainActivity main = Tabs.main();
        XListView list = main.findViewById(R.id.expandablelist);
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        // row 3 is the list's load-more footer, not a trip
        list.getOnItemLongClickListener().onItemLongClick(list, null, 3, 3);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void boxOnlineLightsTheIconsAndOpensTheLiveVideoOnce() throws Exception {
        TestSupport.signIn("京T20003", "OBDT2003");
        DeviceRoutes.box("OBDT2003");
        DeviceRoutes.drive(30, 39.9, 116.4);
        MainActivity main = Tabs.main();
        // ObdService finds the box, the camera and a GPS fix
        Tabs.online();
        TestSupport.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(VideoLiveActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        ImageView gps = main.findViewById(R.id.title_gps);
        assertEquals(R.drawable.gps_ok, shadowOf(gps.getDrawable()).getCreatedFromResId());
        gps.performClick();
        assertEquals("GPS工作正常！", ShadowToast.getTextOfLatestToast());
        // the 2 s check goes on; the live video is not opened again
        Thread.sleep(2500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }
}
