package com.belroria.carinternet;

import static org.junit.Assert.assertEquals;

import com.belroria.carinternet.activity.LoginActivity;
import com.belroria.carinternet.activity.SetCarInfoanotherActivity;
import com.belroria.carinternet.activity.UserRegistActivity;
import com.belroria.carinternet.dao.UserDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.AccountRoutes;

/** Registering from the login screen, with the code the stand-in sent. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    @Test
    public void registerWithSentCodeGoesToCarSetup() throws Exception {
        TestSupport.server();
        LoginActivity login = Screens.open(LoginActivity.class);
        Screens.click(login, R.id.regist);
        UserRegistActivity regist = Screens.follow(login, UserRegistActivity.class);
        String mobile = Screens.newMobile();
        Screens.type(regist, R.id.edit_phone, "12345");
        Screens.click(regist, R.id.get_valid_code);
        assertEquals("请填写正确的手机号", Screens.toast());
        Screens.type(regist, R.id.edit_phone, mobile);
        Screens.click(regist, R.id.get_valid_code);
        TestSupport.waitFor(() -> TestSupport.field(regist, "yanzhengma") != null);
        Screens.type(regist, R.id.edit_nick_name, "新车主");
        Screens.type(regist, R.id.edit_password, "pw123456");
        Screens.type(regist, R.id.edit_valid_code, "0000000");
        Screens.click(regist, R.id.regist);
        assertEquals("请填写空白处内容或输入正确的验证码", Screens.toast());
        Screens.type(regist, R.id.edit_valid_code, AccountRoutes.code(mobile, 1));
        Screens.click(regist, R.id.regist);
        Screens.waitForStart(regist, SetCarInfoanotherActivity.class);
        assertEquals(mobile, UserDao.getUser().mobile);
        assertEquals("pw123456", AccountRoutes.find(mobile).getString("pwd"));

        Screens.click(regist, R.id.regist);
        Screens.waitForToast("注册失败,手机号已注册.");
    }

    @Test
    public void nicknameWithSymbolsIsRefused() throws Exception {
        TestSupport.server();
        UserRegistActivity regist = Screens.open(UserRegistActivity.class);
        String mobile = Screens.newMobile();
        Screens.type(regist, R.id.edit_phone, mobile);
        Screens.click(regist, R.id.get_valid_code);
        TestSupport.waitFor(() -> TestSupport.field(regist, "yanzhengma") != null);
        Screens.type(regist, R.id.edit_valid_code, AccountRoutes.code(mobile, 1));
        Screens.type(regist, R.id.edit_nick_name, "车主@1");
        Screens.type(regist, R.id.edit_password, "pw123456");
        Screens.click(regist, R.id.regist);
        assertEquals("昵称有非法字符,请输入中英文字符与数字组合", Screens.toast());
        ((android.widget.CheckBox) regist.findViewById(R.id.checkbox_agree)).setChecked(false);
        Screens.click(regist, R.id.regist);
        assertEquals("请仔细阅读协议并勾选!", Screens.toast());
    }
}
