package com.belroria.carinternet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.belroria.carinternet.activity.LoginActivity;
import com.belroria.carinternet.activity.MainActivity;
import com.belroria.carinternet.activity.SetCarInfoanotherActivity;
import com.belroria.carinternet.activity.StartActivity;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.entity.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.AccountRoutes;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private static Intent routeFromStart() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        return shadowOf(start).getNextStartedActivity();
    }

    @Test
    public void freshInstallGoesToLogin() {
        TestSupport.server();
        assertEquals(LoginActivity.class.getName(), routeFromStart().getComponent().getClassName());
    }

    @Test
    public void signedInUserRoutesByCar() throws Exception {
        TestSupport.signIn("", "");
        assertEquals(SetCarInfoanotherActivity.class.getName(), routeFromStart().getComponent().getClassName());
        TestSupport.signIn("京A12345", "OBD0001");
        Intent main = routeFromStart();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(true, main.getBooleanExtra("isLogin", true));
    }

    @Test
    public void boxWithoutIdOpensSelfDrivingAndBackgroundLoginRefreshesTheUser() throws Exception {
        User user = TestSupport.signIn("京A12346", "");
        AccountRoutes.car(user.userid).put("obd_id", "OBD0002");
        Intent main = routeFromStart();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(false, main.getBooleanExtra("isLogin", true));
        TestSupport.waitFor(() -> "OBD0002".equals(UserDao.getUser().obdid));
    }
}
