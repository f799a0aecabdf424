package com.belroria.navigation;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.LocationManagerProxy;
import com.amap.api.navi.AMapNavi;
import com.belroria.carinternet.TestSupport;
import com.belroria.carinternet.activity.MainActivity;
import com.belroria.navigation.ui.NavMapActivity;
import com.belroria.navigation.utils.RoutePlayUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** What the navigation tests share: a fresh start, the phone's position, the main screen. */
final class NavFixtures {

    private NavFixtures() {
    }

    /**
     * The stand-ins, and the app's own singletons forgotten: each test's app is new, while the
     * statics (which keep the first caller's context) stay from the test before.
     */
    static void reset() throws Exception {
        TestSupport.server();
        Context app = RuntimeEnvironment.getApplication();
        LocationManagerProxy.getInstance(app).destroy();
        AMapNavi.getInstance(app).destroy();
        RoutePlayUtil.destory();
        // the route map of a test before was finished but not destroyed: its plans stay in these statics
        NavMapActivity.naviGuideList1 = null;
        NavMapActivity.naviGuideList2 = null;
        NavMapActivity.naviGuideList3 = null;
        java.lang.reflect.Field tasks = RouteTaskForMenu.class.getDeclaredField("mRouteTasks");
        tasks.setAccessible(true);
        ((android.util.SparseArray<?>) tasks.get(null)).clear();
    }

    /** The phone is at the given point (network fix, as the AMap stand-in reads it). */
    static void at(double lat, double lng) {
        TestSupport.at(lat, lng);
    }

    /** The main screen as the login screen's skip button opens it. */
    static MainActivity main() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("isLogin", false);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** Lets the given seconds of main-looper time pass (answers, routes, guidance steps). */
    static void pass(long seconds) {
        for (long s = 0; s < seconds; s++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The next activity the app started of the given class (others it started are skipped). */
    static Intent started(Class<?> type) {
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent().getClassName().equals(type.getName())) {
                return next;
            }
        }
        return null;
    }
}
