package com.belroria.newui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.R;
import com.belroria.carinternet.TestSupport;
import com.belroria.carinternet.activity.LoginActivity;
import com.belroria.carinternet.activity.MainActivity;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.entity.User;
import com.belroria.carinternet.fragment.Tabs;
import com.belroria.newui.activiity.ProfileActivity;
import com.belroria.newui.fragment.MineFragment;
import com.belroria.square.entity.SquareUserEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import stubserver.AccountRoutes;

@RunWith(RobolectricTestRunner.class)
public class MineTest {

    private static MainActivity mine() {
        UserDao.userEntity = null;
        MainActivity main = Tabs.main();
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MineFragment()).commitNow();
        return main;
    }

    @Test
    public void headerFromUserInfoOpensProfile() throws Exception {
        User user = TestSupport.signIn("京A20061", "OBDN0061");
        AccountRoutes.USERS.get(user.userid).put("nick", "老张").put("sign", "周末自驾去");
        MainActivity main = mine();
        TextView nick = main.findViewById(R.id.tv_login);
        TestSupport.waitFor(() -> "老张".equals(nick.getText().toString()));
        assertEquals("周末自驾去", ((TextView) main.findViewById(R.id.mine_mood)).getText().toString());
        main.findViewById(R.id.img_header).performClick();
        Intent profile = NewUiSupport.nextScreen(main);
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("老张", ((SquareUserEntity) profile.getSerializableExtra("entity")).nick);
    }

    @Test
    public void logoutReturnsToLogin() throws Exception {
        TestSupport.signIn("京A20062", "OBDN0062");
        MainActivity main = mine();
        main.findViewById(R.id.tv_exit).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(LoginActivity.class.getName(), NewUiSupport.nextScreen(main).getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertEquals(0, Deeper.curLoginUserId);
        assertEquals(null, Deeper.preferences.getString("userName", null));
    }
}
