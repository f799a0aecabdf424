package com.belroria.carinternet;

import static org.junit.Assert.assertEquals;

import com.belroria.carinternet.activity.FindPWDActivity;
import com.belroria.carinternet.activity.LoginActivity;
import com.belroria.carinternet.activity.ResetPWDActivity;
import com.belroria.carinternet.activity.WriteYZMActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.AccountRoutes;

/** A forgotten password: login → FindPWD → WriteYZM → ResetPWD → login with the new password. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {

    @Test
    public void resetWithSentCodeThenLogin() throws Exception {
        TestSupport.server();
        String mobile = Screens.newMobile();
        AccountRoutes.register(mobile, "车主", "oldpass");
        LoginActivity login = Screens.open(LoginActivity.class);
        Screens.click(login, R.id.forgetpwd);
        FindPWDActivity find = Screens.follow(login, FindPWDActivity.class);
        Screens.type(find, R.id.et_phonenum, "1540000000");
        Screens.click(find, R.id.bt_next);
        assertEquals("请输入正确格式的手机号码", Screens.toast());
        Screens.type(find, R.id.et_phonenum, mobile);
        Screens.click(find, R.id.bt_next);
        WriteYZMActivity write = Screens.follow(find, WriteYZMActivity.class);
        TestSupport.waitFor(() -> TestSupport.field(write, "result_yzm") != null);
        Screens.type(write, R.id.et_yzm, "0000000");
        Screens.click(write, R.id.bt_next);
        assertEquals("请输入验证码或填写正确的验证码", Screens.toast());
        Screens.type(write, R.id.et_yzm, AccountRoutes.code(mobile, 2));
        Screens.click(write, R.id.bt_next);
        ResetPWDActivity reset = Screens.follow(write, ResetPWDActivity.class);
        Screens.click(reset, R.id.bt_finish);
        assertEquals("密码不能为空", Screens.toast());
        Screens.type(reset, R.id.et_passwrod1, "newpass");
        Screens.type(reset, R.id.et_passwrod2, "newpas");
        Screens.click(reset, R.id.bt_finish);
        assertEquals("两次输入的密码不一致", Screens.toast());
        Screens.type(reset, R.id.et_passwrod2, "newpass");
        Screens.click(reset, R.id.bt_finish);
        Screens.waitForStart(reset, LoginActivity.class);
        assertEquals("密码重置成功", Screens.toast());
        assertEquals("newpass", AccountRoutes.find(mobile).getString("pwd"));
    }
}
