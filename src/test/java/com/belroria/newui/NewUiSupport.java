package com.belroria.newui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.belroria.carinternet.TestSupport;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.entity.User;
import com.belroria.carinternet.protocol.LoginProtocol;

import stubserver.AccountRoutes;

/** What the newui tests share. */
final class NewUiSupport {

    private NewUiSupport() {
    }

    /** The next screen the activity started (skipping permission requests, which name no screen), or null. */
    static Intent nextScreen(Activity activity) {
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null) {
                return next;
            }
        }
        return null;
    }

    /** A signed-in user whose account has remote monitoring, GPS privacy on and a box that reports its state. */
    static User monitorUser(String plate, String obdid) throws Exception {
        User user = TestSupport.signIn(plate, obdid);
        AccountRoutes.USERS.get(user.userid).put("monitor_user", 1).put("to_share_gps", 1).put("obd_status_check", 1);
        return signInAgain(user);
    }

    /** Signs the user in again through the app's LoginProtocol (the password TestSupport gave it); returns the stored user. */
    static User signInAgain(User user) {
        int[] result = {0};
        new LoginProtocol(user.mobile, "123456", new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what != 9091) {
                    result[0] = msg.what;
                }
            }
        }).execute();
        TestSupport.waitFor(() -> result[0] != 0);
        return UserDao.getUser();
    }
}
