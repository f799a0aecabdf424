package com.belroria.carinternet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.belroria.carinternet.activity.BindOBDActivity;
import com.belroria.carinternet.activity.LoginActivity;
import com.belroria.carinternet.activity.LoginByVerificationCodeActivity;
import com.belroria.carinternet.activity.LoginDialogActivity;
import com.belroria.carinternet.activity.MainActivity;
import com.belroria.carinternet.activity.WebViewActivity;
import com.belroria.carinternet.dao.UserDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.AccountRoutes;

/** Signing in with a password or a verification code, and the notice of a sign-in elsewhere. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private static String registered(String plate, String obdid) throws Exception {
        String mobile = Screens.newMobile();
        int userid = AccountRoutes.register(mobile, "车主" + mobile.substring(7), "secret1");
        AccountRoutes.car(userid).put("plate_no", plate).put("obd_id", obdid);
        return mobile;
    }

    @Test
    public void passwordLoginStoresUserAndGoesToBinding() throws Exception {
        TestSupport.server();
        String mobile = registered("京B55555", "");
        LoginActivity login = Screens.open(LoginActivity.class);
        Screens.type(login, R.id.et_username, mobile);
        Screens.type(login, R.id.et_pwd, "secret1");
        Screens.click(login, R.id.login);
        Screens.waitForStart(login, BindOBDActivity.class);
        assertEquals("京B55555", UserDao.getUser().carnumber);
        assertEquals(mobile, Deeper.preferences.getString("userName", ""));
        assertTrue(login.isFinishing());
    }

    @Test
    public void passwordLoginMistakes() throws Exception {
        TestSupport.server();
        String mobile = registered("京B55556", "OBD55556");
        LoginActivity login = Screens.open(LoginActivity.class);
        Screens.click(login, R.id.login);
        assertEquals("请输入用户名或密码", Screens.toast());
        Screens.type(login, R.id.et_username, mobile);
        Screens.type(login, R.id.et_pwd, "wrong");
        Screens.click(login, R.id.login);
        Screens.waitForToast("密码错误,登陆失败");
        Screens.type(login, R.id.et_username, "13000000000");
        Screens.click(login, R.id.login);
        Screens.waitForToast("用户不存在..");
        assertFalse(login.isFinishing());
    }

    @Test
    public void skipOpensSelfDriving() {
        TestSupport.server();
        LoginActivity login = Screens.open(LoginActivity.class);
        Screens.click(login, R.id.action_zjy);
        Intent main = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertFalse(main.getBooleanExtra("isLogin", true));
    }

    @Test
    public void codeLoginChecksTheSentCode() throws Exception {
        TestSupport.server();
        String mobile = registered("京B55557", "OBD55557");
        LoginByVerificationCodeActivity screen = Screens.open(LoginByVerificationCodeActivity.class);
        Screens.click(screen, R.id.tv_agreement);
        assertTrue(TestSupport.page(Screens.waitForStart(screen, WebViewActivity.class)).contains("/privacy/privacy.html"));
        Screens.type(screen, R.id.et_phonenum, "1234");
        Screens.click(screen, R.id.get_code);
        assertEquals(screen.getString(R.string.insurance_input_correct_phonenum), Screens.toast());
        Screens.type(screen, R.id.et_phonenum, mobile);
        Screens.click(screen, R.id.get_code);
        TestSupport.waitFor(() -> TestSupport.field(screen, "verifyCodeResp") != null);
        Screens.click(screen, R.id.check);
        Screens.type(screen, R.id.et_code, "0000000");
        Screens.click(screen, R.id.tv_login);
        Screens.waitForToast("验证码错误,登陆失败！");
        Screens.type(screen, R.id.et_code, AccountRoutes.code(mobile, 6));
        Screens.click(screen, R.id.tv_login);
        Screens.waitForStart(screen, MainActivity.class);
        assertEquals(mobile, UserDao.getUser().mobile);
        assertEquals("secret1", Deeper.preferences.getString("passWord", ""));
    }

    @Test
    public void loginElsewhereNoticeClearsTheLogin() throws Exception {
        TestSupport.signIn("京B55558", "OBD55558");
        Intent intent = new Intent().putExtra("response", "{\"lasttime\":\"1500000000\",\"devicename\":\"Pixel\"}");
        LoginByVerificationCodeActivity login = Screens.open(LoginByVerificationCodeActivity.class, intent);
        LoginDialogActivity dialog = Screens.follow(login, LoginDialogActivity.class);
        String text = ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString();
        assertTrue(text, text.startsWith("当前账号于") && text.contains("在Pixel设备上登录"));
        Screens.click(dialog, R.id.btn_neg);
        assertTrue(dialog.isFinishing());
        assertEquals("", Deeper.preferences.getString("userName", ""));
        assertEquals(0, Deeper.curLoginUserId);
    }
}
