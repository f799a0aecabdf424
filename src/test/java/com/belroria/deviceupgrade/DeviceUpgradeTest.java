package com.belroria.deviceupgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.belroria.carinternet.TestSupport;
import com.belroria.carinternet.activity.MainActivity;
import com.belroria.carinternet.entity.User;
import com.belroria.deviceupgrade.dao.SoftwareDataDao;
import com.belroria.deviceupgrade.entity.SoftWareData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Timer;
import java.util.TimerTask;

import stubserver.UpgradeRoutes;

/** The box software upgrade: started with the app, it reports, downloads and installs newer software. */
@RunWith(RobolectricTestRunner.class)
public class DeviceUpgradeTest {

    @Test
    public void serviceStartedWithTheAppReportsDownloadsAndInstallsTheNewerVersion() throws Exception {
        User user = TestSupport.signIn("京C10001", "OBD-U" + System.nanoTime());
        Robolectric.buildActivity(MainActivity.class).create();
        Intent started = null;
        for (Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(); service != null;
             service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) {
            started = DeviceUpgradeService.class.getName().equals(service.getComponent().getClassName()) ? service : started;
        }
        assertTrue(started != null);

        DeviceUpgradeService service = Robolectric.buildService(DeviceUpgradeService.class, started).create().get();
        ((Timer) TestSupport.field(service, "checkTimer")).cancel();
        TimerTask check = (TimerTask) TestSupport.field(service, "checkTimerTask");
        wifi("belroria_" + user.obdid);
        check.run();
        wifi("HomeNet");
        check.run();
        assertEquals("100", UpgradeRoutes.REPORTED.get(user.obdid).getString("wifi"));
        TestSupport.waitFor(() -> downloaded(1) && downloaded(3));
        wifi("belroria_" + user.obdid);
        check.run();
        TestSupport.waitFor(() -> UpgradeRoutes.BOXES.get(user.obdid).optInt("wifi") == 101);
        service.onDestroy();
    }

    @Test
    public void queueKeepsDifferentTasksButNotTheSameTaskTwice() throws Exception {
        DownUpQueue queue = new DownUpQueue();
        DownUpTask wifi = new DownUpTask(RuntimeEnvironment.getApplication(), software(1));
        DownUpTask agps = new DownUpTask(RuntimeEnvironment.getApplication(), software(3));
        queue.addQueue(wifi);
        queue.addQueue(agps);
        queue.addQueue(new DownUpTask(RuntimeEnvironment.getApplication(), software(3)));
        assertTrue(DownUpQueue.mRequestQueue.contains(agps));
        assertEquals(1, DownUpQueue.mRequestQueue.stream().filter(t -> t.compareTo(agps) == 0).count());
        queue.clear();
    }

    private static SoftWareData software(int type) {
        SoftWareData data = new SoftWareData();
        data.setType(type);
        data.setVersion(101);
        data.setUrl("http://t.service.example/files/none_" + type);
        return data;
    }

    private static boolean downloaded(int type) {
        SoftWareData data = SoftwareDataDao.getSoftWareDataByDT(0, type);
        return data != null && data.getVersion() == 101 && data.getStatus() == 0;
    }

    /** The phone's Wi-Fi: connected to the named network. */
    private static void wifi(String ssid) {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }
}
