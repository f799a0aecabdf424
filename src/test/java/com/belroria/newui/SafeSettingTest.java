package com.belroria.newui;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.belroria.carinternet.R;
import com.belroria.carinternet.TestSupport;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.entity.User;
import com.belroria.newui.activiity.SafeSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.AccountRoutes;
import stubserver.NewUiRoutes;

@RunWith(RobolectricTestRunner.class)
public class SafeSettingTest {

    @Test
    public void multiLoginTurnedOnWithTheTextedCode() throws Exception {
        User user = TestSupport.signIn("京A20031", "OBDN0031");
        SafeSettingActivity activity = Robolectric.buildActivity(SafeSettingActivity.class).setup().get();
        activity.findViewById(R.id.iv_switch).performClick();
        activity.findViewById(R.id.tv_verity).performClick();
        TestSupport.waitFor(() -> NewUiRoutes.textedCode(user.mobile) != null);
        EditText code = activity.findViewById(R.id.et_verity);
        code.setText(NewUiRoutes.textedCode(user.mobile));
        // until the phone has the code's answer it says the code is wrong; then it saves
        TestSupport.waitFor(() -> {
            activity.findViewById(R.id.tv_set).performClick();
            return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
        });
        TestSupport.waitFor(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, UserDao.getUser().multlogin_flag);
        assertEquals(1, AccountRoutes.USERS.get(user.userid).getInt("multlogin_flag"));
        // turning it off with a wrong code is refused
        activity.findViewById(R.id.iv_switch).performClick();
        code.setText(code.getText().toString().equals("000000") ? "111111" : "000000");
        activity.findViewById(R.id.tv_set).performClick();
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertEquals(1, UserDao.getUser().multlogin_flag);
    }
}
