package com.belroria.zijiayou;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.belroria.carinternet.R;
import com.belroria.carinternet.TestSupport;
import com.belroria.carinternet.activity.MainActivity;
import com.belroria.zijiayou.activity.SearchActionActivity;
import com.belroria.zijiayou.fragment.HistoryActionFragment;
import com.belroria.zijiayou.fragment.LiveActionFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The menu's live count, keyword search and the live/ended lists, each paging on. */
@RunWith(RobolectricTestRunner.class)
public class ZjyListsTest {

    /** Events named prefix+0.. of another user, event i starting i hours after the first. */
    private static List<String> events(String prefix, int count, double startDays, double length) throws Exception {
        int other = ZjyFixtures.otherUser();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            ZjyFixtures.event(other, prefix + i, startDays + i / 24.0, startDays + i / 24.0 + length);
            names.add(prefix + i);
        }
        return names;
    }

    /** A list fragment the way its code expects its host: in the main screen's content. */
    private static ListView host(MainActivity main, Fragment list, int id) {
        main.getSupportFragmentManager().beginTransaction().add(R.id.fl_content, list).commitNow();
        return ZjyFixtures.list(list.getView(), id);
    }

    @Test
    public void menuCountsTheEventsLiveNow() throws Exception {
        ZjyFixtures.reset();
        events("直播", 2, -1, 2);
        events("预告", 1, 2, 1);
        events("结束", 1, -3, 1);
        MainActivity main = ZjyFixtures.skipLogin();
        main.getSlidingMenu().toggle();
        TextView live = main.findViewById(R.id.tv_travels_live);
        TestSupport.waitFor(() -> live.getText().toString().equals("·  2个活动直播中"));
    }

    @Test
    public void searchFindsByKeywordAndLoadsTheNextPage() throws Exception {
        ZjyFixtures.reset();
        List<String> sea = events("海边", 12, 1, 1);
        events("草原", 2, 1, 1);
        SearchActionActivity search = Robolectric.buildActivity(SearchActionActivity.class).setup().get();
        ((SearchView) search.findViewById(R.id.sv_search_1)).setQuery("海边", true);
        ListView list = search.findViewById(R.id.list_action_search);
        TestSupport.waitFor(() -> ZjyFixtures.names(list).size() == 10);

        ZjyFixtures.pull(list, false);
        TestSupport.waitFor(() -> ZjyFixtures.names(list).size() == 12);
        List<String> found = new ArrayList<>(ZjyFixtures.names(list));
        Collections.sort(found);
        Collections.sort(sea);
        assertEquals(sea, found);
    }

    @Test
    public void endedEventsPageByStartTimeAndCanBeCollected() throws Exception {
        ZjyFixtures.reset();
        List<String> ended = events("往期", 12, -30, 1);
        events("直播", 1, -1, 2);
        TestSupport.signIn("京A12345", "OBD0001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = host(main, new HistoryActionFragment(), R.id.list_action_history);
        TestSupport.waitFor(() -> ZjyFixtures.names(list).size() == 10);
        assertEquals("往期11", ZjyFixtures.names(list).get(0));

        ZjyFixtures.pull(list, false);
        TestSupport.waitFor(() -> ZjyFixtures.names(list).size() == 12);
        Collections.reverse(ended);
        assertEquals(ended, ZjyFixtures.names(list));

        ZjyBrowseTest.row(list, 1).findViewById(R.id.action_store).performClick();
        TestSupport.waitFor(() -> "添加收藏活动成功。".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void liveListKeepsRunningEventsAndPagesByStartTime() throws Exception {
        ZjyFixtures.reset();
        events("直播", 11, -1, 2);
        events("往期", 2, -30, 1);
        MainActivity main = ZjyFixtures.skipLogin();
        ListView list = host(main, new LiveActionFragment(), R.id.list_action_drive);
        TestSupport.waitFor(() -> ZjyFixtures.names(list).size() == 10);
        ZjyFixtures.pull(list, false);
        TestSupport.waitFor(() -> ZjyFixtures.names(list).size() == 11);
        assertEquals("直播0", ZjyFixtures.names(list).get(10));
    }
}
