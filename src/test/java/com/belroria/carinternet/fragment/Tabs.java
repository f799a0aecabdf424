package com.belroria.carinternet.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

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
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The phone joins the box's Wi-Fi. */
    public static void carWifi() {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("belroria_car");
        shadowOf(wifi).setConnectionInfo(info);
    }
}
