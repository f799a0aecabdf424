package com.belroria.carinternet.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.belroria.carinternet.TestSupport;
import com.belroria.carinternet.activity.MainActivity;
import com.belroria.carinternet.entity.ObdEntity;
import com.belroria.carinternet.entity.User;
import com.belroria.carinternet.service.ObdService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.AccountRoutes;
import stubserver.DeviceRoutes;

/** What the main-tab tests share: the home screen of a signed-in user, the side menu, the car's Wi-Fi. */
public final class Tabs {

    /** The ObdService of online(), destroyed by offline(). */
    private static ServiceController<ObdService> box;

    private Tabs() {
    }

    /** A signed-in user whose car also has engine and VIN numbers (the login reply carries them). */
    public static User signIn(String plate, String obdid, String engine, String vin) throws Exception {
        User user = TestSupport.signIn(plate, obdid);
        AccountRoutes.car(user.userid).put("engine_no", engine).put("vin_no", vin);
        return TestSupport.logIn(user.mobile);
    }

    /** The intent the app started the given service with (the services MainActivity starts, in order). */
    public static Intent startedService(Class<?> service) {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent[] started = new Intent[1];
        // some start once an answer has come in (the home page's trip sync)
        TestSupport.waitFor(() -> {
            for (Intent intent = app.getNextStartedService(); intent != null; intent = app.getNextStartedService()) {
                if (intent.getComponent().getClassName().equals(service.getName())) {
                    started[0] = intent;
                    return true;
                }
            }
            return false;
        });
        return started[0];
    }

    /** Today at the given time, in seconds (trips seeded there stay within this day and month). */
    public static long today(int hour, int minute) {
        java.util.Calendar day = java.util.Calendar.getInstance();
        day.set(java.util.Calendar.HOUR_OF_DAY, hour);
        day.set(java.util.Calendar.MINUTE, minute);
        day.set(java.util.Calendar.SECOND, 0);
        return day.getTimeInMillis() / 1000;
    }

    /** MainActivity as a returning user sees it: its first launch (which opens the diagnosis) came before. */
    public static MainActivity main() {
        firstLaunch();
        return launch();
    }

    /** The user's first launch of the main screen (it notes the first launch and fetches the trips), closed again. */
    public static void firstLaunch() {
        Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("isLogin", true)).setup().pause().stop().destroy();
    }

    /**
     * MainActivity in a fresh process: the app's statics (the menu's pages, the box status) outlive
     * a test, whose activity is never destroyed, so they start over here.
     */
    public static MainActivity launch() {
        MenuFragment.resetAllFragment();
        phoneOffline();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The app has not found the box (its status statics as at start). */
    private static void phoneOffline() {
        ObdEntity.obdIsOnline = false;
        ObdEntity.cameIsOnline = false;
        ObdEntity.ip = null;
        ObdEntity.GPS_STATUS = "-1";
        ObdEntity.GPS = "";
    }

    /** After a test that used the box: a fresh box, and an app that has not found it, for the tests that follow. */
    public static void offline() {
        if (box != null) {
            box.destroy();
            box = null;
        }
        phoneOffline();
        DeviceRoutes.reset();
    }

    /** The phone on the box's Wi-Fi: the app's ObdService finds the box (as DeviceRoutes set it up) and its camera. */
    public static void online() {
        carWifi();
        box = Robolectric.buildService(ObdService.class).create();
        TestSupport.waitFor(ObdEntity::getStatues);
    }

    /** Taps a row of the side menu (R.id.rl_...). */
    public static void menu(MainActivity main, int row) {
        main.findViewById(row).performClick();
        // a frame later the new page is laid out
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Waits up to the given seconds with the main looper's clock running along (delayed posts and
     * media completions happen), for the app's timers.
     */
    public static void waitRunning(int seconds, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the app did not get there in " + seconds + " s");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The screen draws the view (for views that report through onDraw). */
    public static void draw(View view) {
        view.draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)));
    }

    /**
     * Like TestSupport.waitFor, for up to the given seconds, redrawing the view whenever it was
     * invalidated, as the screen would.
     */
    public static void waitDrawing(View view, int seconds, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (view.isDirty()) {
                draw(view);
            }
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the app did not get there in " + seconds + " s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Taps the shown view whose text is the given one (buttons built in code, e.g. an action sheet). */
    public static void tap(Activity activity, String text) {
        shadowOf(Looper.getMainLooper()).idle();
        View view = find(activity.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" shown");
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The phone joins the box's Wi-Fi. */
    public static void carWifi() {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("belroria_car");
        shadowOf(wifi).setConnectionInfo(info);
    }
}
