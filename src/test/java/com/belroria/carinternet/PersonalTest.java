package com.belroria.carinternet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.belroria.carinternet.activity.SetPersonalActivity;
import com.belroria.carinternet.activity.SetPersonalPswActivity;
import com.belroria.carinternet.activity.SetPersonalPswByVCodeActivity;
import com.belroria.carinternet.entity.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.AccountRoutes;

/** The personal information, changing the password, and resetting it by a verification code. */
@RunWith(RobolectricTestRunner.class)
public class PersonalTest {

    @Test
    public void personalInfoThenChangePassword() throws Exception {
        User user = TestSupport.signIn("京C10001", "OBDC10001");
        SetPersonalActivity personal = Screens.open(SetPersonalActivity.class);
        assertEquals(user.mobile, ((TextView) personal.findViewById(R.id.tv_mobile)).getText().toString());
        assertEquals(user.username, ((TextView) personal.findViewById(R.id.tv_username)).getText().toString());
        Screens.click(personal, R.id.rl_change_psw);
        SetPersonalPswActivity psw = Screens.follow(personal, SetPersonalPswActivity.class);
        Screens.type(psw, R.id.et_oldPsw, "123456");
        Screens.type(psw, R.id.et_newPsw, "abcdef");
        Screens.type(psw, R.id.et_newPswAgain, "abcdeg");
        Screens.click(psw, R.id.tv_preserve);
        assertEquals("新密码两次输入不一致", Screens.toast());
        Screens.type(psw, R.id.et_oldPsw, "654321");
        Screens.type(psw, R.id.et_newPswAgain, "abcdef");
        Screens.click(psw, R.id.tv_preserve);
        Screens.waitForToast("原密码错误");
        Screens.type(psw, R.id.et_oldPsw, "123456");
        Screens.click(psw, R.id.tv_preserve);
        Screens.waitForToast("修改成功");
        assertTrue(psw.isFinishing());
        assertEquals("abcdef", AccountRoutes.find(user.mobile).getString("pwd"));
    }

    @Test
    public void resetPasswordByCode() throws Exception {
        User user = TestSupport.signIn("京C10002", "OBDC10002");
        SetPersonalPswByVCodeActivity screen = Screens.open(SetPersonalPswByVCodeActivity.class);
        Screens.type(screen, R.id.edit_phone, user.mobile);
        Screens.click(screen, R.id.get_valid_code);
        TestSupport.waitFor(() -> AccountRoutes.code(user.mobile, 2) != null);
        Screens.type(screen, R.id.edit_password, "bycode1");
        Screens.click(screen, R.id.tv_preserve);
        assertEquals("验证码不能为空！", Screens.toast());
        Screens.type(screen, R.id.edit_valid_code, AccountRoutes.code(user.mobile, 2));
        Screens.click(screen, R.id.tv_preserve);
        Screens.waitForToast("密码修改成功");
        assertEquals("bycode1", AccountRoutes.find(user.mobile).getString("pwd"));
        assertEquals("bycode1", Deeper.preferences.getString("passWord", ""));
    }
}
