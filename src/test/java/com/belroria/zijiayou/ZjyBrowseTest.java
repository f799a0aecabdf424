package com.belroria.zijiayou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;

import com.belroria.carinternet.R;
import com.belroria.carinternet.TestSupport;
import com.belroria.carinternet.activity.MainActivity;
import com.belroria.zijiayou.activity.ActionHomeActivity;
import com.belroria.zijiayou.dao.CollectActionDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Browsing self-drive events: the event lists (all and upcoming), refresh, collect, and opening an event. */
@RunWith(RobolectricTestRunner.class)
public class ZjyBrowseTest {

    /** Row i of a list (header rows counted), as the list lays it out. */
    static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    @Test
    public void skippingLoginListsEventsAndCollectingAsksForLogin() throws Exception {
        ZjyFixtures.reset();
        int other = ZjyFixtures.otherUser();
        ZjyFixtures.event(other, "环湖自驾", -1, 2);
        ZjyFixtures.event(other, "草原之旅", 3, 5);
        MainActivity main = ZjyFixtures.skipLogin();
        ListView all = ZjyFixtures.list(main.getWindow().getDecorView(), R.id.list_action_drive);
        ListView prevue = ZjyFixtures.list(main.getWindow().getDecorView(), R.id.list_action_prevue);
        TestSupport.waitFor(() -> ZjyFixtures.names(all).size() == 2 && ZjyFixtures.names(prevue).size() == 1);
        assertEquals(Arrays.asList("草原之旅", "环湖自驾"), ZjyFixtures.names(all));
        assertEquals(Arrays.asList("草原之旅"), ZjyFixtures.names(prevue));

        row(all, 2).findViewById(R.id.group_layout).performClick();
        Intent home = shadowOf(main).getNextStartedActivity();
        assertEquals(ActionHomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("环湖自驾", home.getStringExtra("name"));

        row(all, 1).findViewById(R.id.action_store).performClick();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("收藏自驾游活动需要您登录"));
    }

    @Test
    public void signedInUserOpensTravelsCollectsAndRefreshes() throws Exception {
        ZjyFixtures.reset();
        int other = ZjyFixtures.otherUser();
        String lake = ZjyFixtures.event(other, "环湖自驾", -1, 2);
        TestSupport.signIn("京A12345", "OBD0001");
        MainActivity main = ZjyFixtures.travels();
        ListView all = ZjyFixtures.list(main.getWindow().getDecorView(), R.id.list_action_drive);
        TestSupport.waitFor(() -> ZjyFixtures.names(all).size() == 1);

        View star = row(all, 1).findViewById(R.id.action_store);
        star.performClick();
        TestSupport.waitFor(() -> "添加收藏活动成功。".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(lake, CollectActionDao.getActionCollectListSort().get(0).zjyid);

        ZjyFixtures.event(other, "海边露营", -0.5, 1);
        ZjyFixtures.pull(all, true);
        TestSupport.waitFor(() -> ZjyFixtures.names(all).size() == 2);
        assertEquals(Arrays.asList("海边露营", "环湖自驾"), ZjyFixtures.names(all));
    }

    @Test
    public void listOpenedOfflineFillsWhenPulledOnline() throws Exception {
        ZjyFixtures.reset();
        ZjyFixtures.event(ZjyFixtures.otherUser(), "环湖自驾", -1, 2);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity main = ZjyFixtures.skipLogin();
        ListView all = ZjyFixtures.list(main.getWindow().getDecorView(), R.id.list_action_drive);

        shadowOf(cm).setActiveNetworkInfo(network);
        ZjyFixtures.pull(all, true);
        TestSupport.waitFor(() -> ZjyFixtures.names(all).size() == 1);
        assertEquals(Arrays.asList("环湖自驾"), ZjyFixtures.names(all));
    }
}
