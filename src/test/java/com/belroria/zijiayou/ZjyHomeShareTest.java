package com.belroria.zijiayou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.belroria.carinternet.R;
import com.belroria.carinternet.TestSupport;
import com.belroria.carinternet.activity.MainActivity;
import com.belroria.carinternet.wxapi.DriveTravelShareActivity;
import com.belroria.zijiayou.activity.ActionHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** An event's page, and sharing it (the share link is asked for, WeChat is not installed). */
@RunWith(RobolectricTestRunner.class)
public class ZjyHomeShareTest {

    @Test
    public void eventPageLoadsItsUrlAndShareAsksForTheLinkFirst() throws Exception {
        ZjyFixtures.reset();
        String id = ZjyFixtures.event(ZjyFixtures.otherUser(), "环湖自驾", -1, 2);
        TestSupport.signIn("京A12345", "OBD0001");
        MainActivity main = ZjyFixtures.travels();
        ListView all = ZjyFixtures.list(main.getWindow().getDecorView(), R.id.list_action_drive);
        TestSupport.waitFor(() -> ZjyFixtures.names(all).size() == 1);
        ZjyBrowseTest.row(all, 1).findViewById(R.id.group_layout).performClick();

        ActionHomeActivity home = Robolectric.buildActivity(ActionHomeActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("环湖自驾", ((android.widget.TextView) home.findViewById(R.id.tv_action_home)).getText().toString());
        String url = shadowOf((WebView) home.findViewById(R.id.wv_action_home)).getLastLoadedUrl();
        assertTrue(url.endsWith("zjyid=" + id));

        home.findViewById(R.id.tv_share).performClick();
        Intent share = shadowOf(home).getNextStartedActivity();
        assertEquals(DriveTravelShareActivity.class.getName(), share.getComponent().getClassName());
        DriveTravelShareActivity sheet = Robolectric.buildActivity(DriveTravelShareActivity.class, share).setup().get();
        sheet.findViewById(R.id.tv_friend).performClick();
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("您未安装微信客户端，请先下载安装客户端。", ShadowToast.getTextOfLatestToast());
        assertTrue(java.util.List.copyOf(StubServer.get().received).stream().anyMatch(r -> r.startsWith("/zjy_share") && r.contains("\"sm\":1")));
    }
}
