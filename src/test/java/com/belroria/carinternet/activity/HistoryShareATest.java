package com.belroria.carinternet.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.belroria.carinternet.R;
import com.belroria.carinternet.TestSupport;
import com.belroria.carinternet.entity.HistoryShare;
import com.belroria.carinternet.entity.User;
import com.belroria.carinternet.fragment.Tabs;
import com.belroria.carinternet.view.CalendarView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

import stubserver.TripRoutes;

@RunWith(RobolectricTestRunner.class)
public class HistoryShareATest {

    private static void share(int userid, long seconds, String title) throws Exception {
        TripRoutes.addShare(userid, new JSONObject()
                .put("datetime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(seconds * 1000)))
                .put("type", 1).put("title", title).put("remark", "").put("turl", "http://t.service.example/files/a.jpg;")
                .put("num", 1).put("url", "http://t.service.example/share/" + title));
    }

    @Test
    public void sharesAreListedAndTheCalendarDayShowsItsOwn() throws Exception {
        User user = TestSupport.signIn("京U10001", "OBDT10001");
        share(user.userid, Tabs.today(10, 0) - 86400 * 10, "十天前");
        share(user.userid, Tabs.today(10, 0) - 86400 * 3, "三天前");
        share(user.userid, Tabs.today(10, 0), "今天");
        MainActivity main = Tabs.main();
        Tabs.menu(main, R.id.rl_setting);
        main.findViewById(R.id.rl_history_share).performClick();
        HistoryShareA screen = Robolectric.buildActivity(HistoryShareA.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = screen.findViewById(R.id.xlistview_history);
        // rows between the pull header and the footer
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() - 2 == 3);

        screen.findViewById(R.id.iv_calendar).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        CalendarView calendar = (CalendarView) ((LinearLayout) popup.getContentView().findViewById(R.id.linlay_calendar_view)).getChildAt(0);
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        int position = 0;
        while (!calendar.getStrDateAtPosition(position).equals(today)) {
            position++;
        }
        calendar.performItemClick(null, position, position);
        assertEquals(1, list.getAdapter().getCount() - 2);

        // pulling down with nothing newer at the backend shows the stored shares again
        screen.onRefresh();
        TestSupport.waitFor(() -> list.getAdapter().getCount() - 2 == 3);
    }

    @Test
    public void aNewerSharePulledInIsListedFirst() throws Exception {
        User user = TestSupport.signIn("京U10002", "OBDT10002");
        share(user.userid, Tabs.today(10, 0) - 86400, "昨天");
        MainActivity main = Tabs.main();
        Tabs.menu(main, R.id.rl_setting);
        main.findViewById(R.id.rl_history_share).performClick();
        HistoryShareA screen = Robolectric.buildActivity(HistoryShareA.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = screen.findViewById(R.id.xlistview_history);
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() - 2 == 1);

        share(user.userid, Tabs.today(10, 0), "今天");
        screen.onRefresh();
        TestSupport.waitFor(() -> list.getAdapter().getCount() - 2 == 2);
        assertEquals("今天", ((HistoryShare) list.getAdapter().getItem(1)).title);
    }
}
