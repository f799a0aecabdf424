package com.belroria.newui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.ImageView;
import android.widget.TextView;

import com.belroria.carinternet.R;
import com.belroria.carinternet.TestSupport;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.entity.User;
import com.belroria.newui.activiity.GPSPrivateSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.AccountRoutes;

@RunWith(RobolectricTestRunner.class)
public class GpsPrivacyTest {

    private static int shown(GPSPrivateSettingActivity activity) {
        return shadowOf(((ImageView) activity.findViewById(R.id.iv_switch)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void turnedOnAndKept() throws Exception {
        User user = TestSupport.signIn("京A20001", "OBDN0001");
        GPSPrivateSettingActivity activity = Robolectric.buildActivity(GPSPrivateSettingActivity.class).setup().get();
        TextView tip = activity.findViewById(R.id.tv_tip);
        ((Spanned) tip.getText()).getSpans(0, tip.length(), ClickableSpan.class)[0].onClick(tip);
        assertTrue(TestSupport.page(shadowOf(activity).getNextStartedActivity()).contains("/privacy/privacy.html"));
        assertEquals(R.drawable.voice_off, shown(activity));
        activity.findViewById(R.id.iv_switch).performClick();
        TestSupport.waitFor(() -> UserDao.getUser().isGpsPrivateOpen());
        assertEquals(1, AccountRoutes.USERS.get(user.userid).optInt("to_share_gps"));
        // kept: the next sign-in reads it from the account, and the screen shows it on
        NewUiSupport.signInAgain(user);
        assertEquals(R.drawable.voice_on, shown(Robolectric.buildActivity(GPSPrivateSettingActivity.class).setup().get()));
    }

    @Test
    public void lockedWhileMultiLoginIsOn() throws Exception {
        User user = TestSupport.signIn("京A20002", "OBDN0002");
        // multi-login is on in the account: the login answer brings it to the phone
        AccountRoutes.USERS.get(user.userid).put("multlogin_flag", 1);
        NewUiSupport.signInAgain(user);
        GPSPrivateSettingActivity activity = Robolectric.buildActivity(GPSPrivateSettingActivity.class).setup().get();
        activity.findViewById(R.id.iv_switch).performClick();
        assertEquals("开启多终端登录状态下，无法修改GPS服务", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.voice_off, shown(activity));
    }
}
