package com.belroria.newui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.belroria.carinternet.TestSupport;
import com.belroria.carinternet.entity.User;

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

    /** Signs the user in again on the login screen (the password TestSupport gave it); returns the stored user. */
    static User signInAgain(User user) {
        return TestSupport.logIn(user.mobile);
    }
}
