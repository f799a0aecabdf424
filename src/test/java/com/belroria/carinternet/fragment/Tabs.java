package com.belroria.carinternet.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.function.BooleanSupplier;

/** What the main-tab tests share: the home screen of a signed-in user, the side menu, the car's Wi-Fi. */
public final class Tabs {

    private Tabs() {
    }

    /** MainActivity as a returning user sees it (the first-launch diagnosis already done). */
    public static MainActivity main() {
        Deeper.preferences.edit().putBoolean("isFirst", true).commit();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Taps a row of the side menu (R.id.rl_...). */
    public static void menu(MainActivity main, int row) {
        main.findViewById(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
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
            SystemClock.sleep(20);
        }
    }

    /** The phone joins the box's Wi-Fi. */
    public static void carWifi() {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("belroria_car");
        shadowOf(wifi).setConnectionInfo(info);
    }
}
