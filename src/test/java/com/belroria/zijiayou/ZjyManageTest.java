package com.belroria.zijiayou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;

import com.belroria.carinternet.R;
import com.belroria.carinternet.TestSupport;
import com.belroria.carinternet.activity.MainActivity;
import com.belroria.carinternet.entity.User;
import com.belroria.zijiayou.activity.ActionManageActivity;
import com.belroria.zijiayou.protocol.ActionCollectProtocol;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import java.util.Arrays;

/** Managing events: the user's own (refreshed) and collected events, fetched from the backend on a fresh phone. */
@RunWith(RobolectricTestRunner.class)
public class ZjyManageTest {

    @Test
    public void manageNeedsLoginThenListsOwnAndCollectedEvents() throws Exception {
        ZjyFixtures.reset();
        MainActivity guest = ZjyFixtures.skipLogin();
        guest.findViewById(R.id.action_manage).performClick();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("管理自驾游活动需要您登录"));

        String other = ZjyFixtures.event(ZjyFixtures.otherUser(), "草原之旅", 3, 5);
        User me = TestSupport.signIn("京A12345", "OBD0001");
        ZjyFixtures.event(me.userid, "我的环湖", -1, 2);
        boolean[] collected = {false};
        new ActionCollectProtocol(1, "" + me.userid, other, "", new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                collected[0] = msg.what == 11090;
            }
        }).execute();
        TestSupport.waitFor(() -> collected[0]);

        MainActivity main = ZjyFixtures.travels();
        main.findViewById(R.id.action_manage).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ActionManageActivity.class.getName(), intent.getComponent().getClassName());
        ActionManageActivity manage = Robolectric.buildActivity(ActionManageActivity.class, intent).setup().get();
        ListView mine = ZjyFixtures.list(manage.getWindow().getDecorView(), R.id.list_action_mine);
        TestSupport.waitFor(() -> ZjyFixtures.names(mine).size() == 1);
        assertEquals(Arrays.asList("我的环湖"), ZjyFixtures.names(mine));
        ZjyBrowseTest.row(mine, 1).findViewById(R.id.frame_group).performClick();
        TestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return "成功刷新活动。".equals(ShadowToast.getTextOfLatestToast());
        });

        ((RadioButton) manage.findViewById(R.id.list_action_collect)).setChecked(true);
        ListView collect = ZjyFixtures.list(manage.getWindow().getDecorView(), R.id.list_action_collect);
        TestSupport.waitFor(() -> ZjyFixtures.names(collect).size() == 1);
        assertEquals(Arrays.asList("草原之旅"), ZjyFixtures.names(collect));
    }

    @Test
    public void afterTheScreenTurnsOnlyTheChosenListShows() throws Exception {
        ZjyFixtures.reset();
        TestSupport.signIn("京A12345", "OBD0001");
        MainActivity main = ZjyFixtures.travels();
        main.findViewById(R.id.action_manage).performClick();
        ActivityController<ActionManageActivity> manage = Robolectric.buildActivity(ActionManageActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        manage.recreate(); // the user turns the phone
        ((RadioButton) manage.get().findViewById(R.id.list_action_collect)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ZjyFixtures.list(manage.get().getWindow().getDecorView(), R.id.list_action_collect).isShown());
        assertFalse(ZjyFixtures.list(manage.get().getWindow().getDecorView(), R.id.list_action_mine).isShown());
    }

    @Test
    public void ownEventsPageOnPastTheSecondPage() throws Exception {
        ZjyFixtures.reset();
        User me = TestSupport.signIn("京A12345", "OBD0001");
        for (int i = 0; i < 21; i++) {
            ZjyFixtures.event(me.userid, "环湖" + i, 1 + i / 24.0, 2 + i / 24.0);
        }
        ActionManageActivity manage = Robolectric.buildActivity(ActionManageActivity.class).setup().get();
        ListView mine = ZjyFixtures.list(manage.getWindow().getDecorView(), R.id.list_action_mine);
        TestSupport.waitFor(() -> ZjyFixtures.names(mine).size() == 10);

        // the list's "more" row at its foot, tapped twice
        ListAdapter rows = mine.getAdapter();
        rows.getView(rows.getCount() - 1, null, mine).performClick();
        assertEquals(20, ZjyFixtures.names(mine).size());
        rows.getView(rows.getCount() - 1, null, mine).performClick();
        assertEquals(21, ZjyFixtures.names(mine).size());
    }
}
