package com.belroria.insurance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.belroria.carinternet.R;
import com.belroria.carinternet.TestSupport;
import com.belroria.carinternet.activity.MainActivity;
import com.belroria.carinternet.entity.User;
import com.belroria.carinternet.view.XListView;
import com.belroria.insurance.activity.GreTraMsgListActivity;
import com.belroria.insurance.activity.InsuranceQuoteActivity;
import com.belroria.insurance.activity.InsuranceStopStateActivity;
import com.belroria.insurance.activity.PolicyListActivity;
import com.belroria.insurance.activity.PreferMsgListActivity;
import com.belroria.insurance.dao.GreMsgEntityDao;
import com.belroria.insurance.fragment.HomeFragment;
import com.belroria.insurance.fragment.InsuranceFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The two insurance homes, attached to MainActivity as their code expects, and the messages the green home fetches. */
@RunWith(RobolectricTestRunner.class)
public class InsuranceHomeTest {

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void insuranceHomeShowsTheDayAndOpensTheQuote() throws Exception {
        InsuranceTestSupport.insuranceUser("京B20001", "");
        InsuranceFragment home = new InsuranceFragment();
        MainActivity main = InsuranceTestSupport.home(home);
        View view = home.getView();
        ViewPager banners = view.findViewById(R.id.viewpager);
        TestSupport.waitFor(() -> text(view, R.id.tv_city).length() > 0 && banners.getChildCount() > 0);
        assertEquals("北京", text(view, R.id.tv_city));
        assertEquals("京B20001", text(view, R.id.tv_plate_no));
        assertTrue(text(view, R.id.tv_fortune).matches("(适宜|不宜)洗车"));
        ((GridView) view.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
        assertEquals(InsuranceQuoteActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        shadowOf(main).clearNextStartedActivities();
        banners.getChildAt(0).performClick();
        TestSupport.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent trial = shadowOf(main).getNextStartedActivity();
        assertEquals("设备试用申请", trial.getStringExtra("title"));
        assertTrue(TestSupport.page(trial).contains("/h5/trial.html"));
    }

    @Test
    public void insuranceHomeWithBannersSurvivesRotation() throws Exception {
        InsuranceTestSupport.insuranceUser("京B20004", "");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().getSupportFragmentManager().beginTransaction().add(R.id.fl_content, new InsuranceFragment(), "HOME").commitNow();
        View before = main.get().getSupportFragmentManager().findFragmentByTag("HOME").getView();
        TestSupport.waitFor(() -> ((ViewPager) before.findViewById(R.id.viewpager)).getChildCount() > 0);
        main.recreate();
        View view = main.get().getSupportFragmentManager().findFragmentByTag("HOME").getView();
        TestSupport.waitFor(() -> text(view, R.id.tv_city).length() > 0);
        assertEquals("京B20004", text(view, R.id.tv_plate_no));
    }

    @Test
    public void greenHomeShowsTheDayAndOpensPolicies() throws Exception {
        User user = InsuranceTestSupport.insuranceUser("京B20002", "OBD20002");
        HomeFragment home = new HomeFragment();
        MainActivity main = InsuranceTestSupport.home(home);
        View view = home.getView();
        TestSupport.waitFor(() -> text(view, R.id.tv_city).length() > 0);
        assertEquals("北京", text(view, R.id.tv_city));
        assertEquals("绿色出行", text(view, R.id.tv_name_fir));
        GridView grid = view.findViewById(R.id.gridview_insurance);
        grid.performItemClick(null, 3, 3);
        assertEquals(PolicyListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        grid.performItemClick(null, 2, 2);
        Intent messages = shadowOf(main).getNextStartedActivity();
        assertEquals("系统消息", messages.getStringExtra("title"));
        assertTrue(TestSupport.page(messages).contains("userid: " + user.userid));
    }

    @Test
    public void messagesAreTheOnesTheAccountRaised() throws Exception {
        InsuranceTestSupport.insuranceUser("京B20003", "OBD20003");
        InsuranceStopStateActivity stop = Robolectric.buildActivity(InsuranceStopStateActivity.class).setup().get();
        stop.findViewById(R.id.check).performClick();
        stop.findViewById(R.id.tv_submit).performClick();
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        HomeFragment home = new HomeFragment();
        MainActivity main = InsuranceTestSupport.home(home);
        TestSupport.waitFor(() -> text(home.getView(), R.id.tv_city).length() > 0);
        // the home page fetches the account's messages in the background
        TestSupport.waitFor(() -> !GreMsgEntityDao.getSystemMsg().isEmpty());
        home.getView().findViewById(R.id.iv_message).performClick();
        GreTraMsgListActivity kinds = InsuranceTestSupport.next(main, GreTraMsgListActivity.class);
        XListView list = kinds.findViewById(R.id.XListView);
        View system = list.getAdapter().getView(3, null, list);
        assertEquals("停驶申报成功", text(system, R.id.tv_title));
        assertEquals("暂无消息", text(list.getAdapter().getView(1, null, list), R.id.tv_content));
        list.performItemClick(system, 3, 3);
        PreferMsgListActivity messages = InsuranceTestSupport.next(kinds, PreferMsgListActivity.class);
        assertEquals("系统消息", text(messages.getWindow().getDecorView(), R.id.tv_title));
        XListView shown = messages.findViewById(R.id.XListView);
        assertEquals(3, shown.getAdapter().getCount());
    }
}
