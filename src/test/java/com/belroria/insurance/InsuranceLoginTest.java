package com.belroria.insurance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.belroria.carinternet.R;
import com.belroria.carinternet.TestSupport;
import com.belroria.carinternet.activity.LoginActivity;
import com.belroria.carinternet.activity.MainActivity;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.entity.User;
import com.belroria.insurance.activity.InsuranceCustomerLoginActivity;
import com.belroria.insurance.activity.InsuranceGuideActivity;
import com.belroria.insurance.activity.InsuranceLoginActivity;

import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.InsuranceRoutes;

/** The insurance logins and the guide; nothing in the app starts them, so they start as their code expects. */
@RunWith(RobolectricTestRunner.class)
public class InsuranceLoginTest {

    private static void type(android.app.Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** The agreement link opens the privacy page, and the page loads naming what was asked. */
    private static void agreementLoads(android.app.Activity login) throws Exception {
        login.findViewById(R.id.tv_agreement).performClick();
        assertTrue(TestSupport.page(shadowOf(login).getNextStartedActivity()).contains("/privacy/privacy.html"));
    }

    @Test
    public void smsCodeSignsInANewMobile() throws Exception {
        TestSupport.server();
        InsuranceLoginActivity login = Robolectric.buildActivity(InsuranceLoginActivity.class).setup().get();
        agreementLoads(login);
        type(login, R.id.et_phonenum, "1380000");
        login.findViewById(R.id.get_code).performClick();
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_phonenum, "13800001111");
        login.findViewById(R.id.get_code).performClick();
        TestSupport.waitFor(() -> InsuranceRoutes.sms("13800001111", 6) != null);
        type(login, R.id.et_code, InsuranceRoutes.sms("13800001111", 6));
        login.findViewById(R.id.check).performClick();
        login.findViewById(R.id.tv_login).performClick();
        TestSupport.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("13800001111", UserDao.getUser().mobile);
    }

    @Test
    public void customerLoginChecksNumberAndPassword() throws Exception {
        User user = InsuranceTestSupport.driver("京B10001", "");
        InsuranceCustomerLoginActivity login = Robolectric.buildActivity(InsuranceCustomerLoginActivity.class).setup().get();
        agreementLoads(login);
        type(login, R.id.et_phonenum, user.mobile);
        type(login, R.id.et_password_customer, "654321");
        login.findViewById(R.id.check).performClick();
        login.findViewById(R.id.tv_login).performClick();
        assertEquals("请输入正确的客户名称", ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_customernum, String.valueOf(user.userid));
        login.findViewById(R.id.tv_login).performClick();
        TestSupport.waitFor(() -> "密码错误,登陆失败！".equals(ShadowToast.getTextOfLatestToast()));
        type(login, R.id.et_password_customer, "123456");
        login.findViewById(R.id.tv_login).performClick();
        TestSupport.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void guideEndsOnTheLogin() {
        TestSupport.server();
        InsuranceGuideActivity guide = Robolectric.buildActivity(InsuranceGuideActivity.class).setup().get();
        ViewPager pages = guide.findViewById(R.id.vp_welcome);
        assertEquals(2, pages.getAdapter().getCount());
        pages.setCurrentItem(1);
        TestSupport.waitFor(() -> true);
        guide.findViewById(R.id.iv_start).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
    }
}
