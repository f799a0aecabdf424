package com.belroria.carinternet.service;

import com.belroria.carinternet.TestSupport;
import com.belroria.carinternet.entity.ObdEntity;
import com.belroria.carinternet.fragment.Tabs;
import com.belroria.carinternet.misc.PollingGlobalVariableTimer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.DeviceRoutes;

/** CarApplication starts the poller; listeners hear when the camera or GPS state flips. */
@RunWith(RobolectricTestRunner.class)
public class PollingGlobalVariableTimerTest {

    @After
    public void offline() {
        Tabs.offline();
    }

    @Test
    public void listenersHearTheCameraAndGpsComeAndGo() throws Exception {
        TestSupport.signIn("京U80001", "OBDT80001");
        ObdEntity.obdIsOnline = false;
        ObdEntity.cameIsOnline = false;
        ObdEntity.GPS_STATUS = "-1";
        ObdEntity.GPS = "";
        // and the poller, a singleton whose timers outlive a test, has not seen a box either
        for (String seen : new String[]{"isCameraOnline", "isGpsOk"}) {
            Field field = PollingGlobalVariableTimer.class.getDeclaredField(seen);
            field.setAccessible(true);
            field.setBoolean(null, false);
        }
        List<String> heard = new CopyOnWriteArrayList<>();
        PollingGlobalVariableTimer bus = PollingGlobalVariableTimer.getInstance();
        bus.registerListener(PollingGlobalVariableTimer.STATUS_CHANGE_CAMERA, () -> heard.add("camera " + ObdEntity.getStatues()));
        bus.registerListener(PollingGlobalVariableTimer.STATUS_CHANGE_GPS, () -> heard.add("gps " + ObdEntity.GPS));
        // each new listener hears the state at once (a timer may tell of the test before's box leaving too)
        Tabs.waitRunning(5, () -> heard.contains("camera false") && heard.contains("gps "));
        heard.clear();
        // in the running car: ObdService finds the box, its camera and a GPS fix
        DeviceRoutes.box("OBDT80001");
        DeviceRoutes.drive(30, 39.9, 116.4);
        Tabs.online();
        Tabs.waitRunning(10, () -> heard.contains("camera true") && heard.contains("gps 61"));
        // the camera goes away: the box reports none at ObdService's next check (10 s on)
        DeviceRoutes.cameraOnline = false;
        Tabs.waitRunning(20, () -> heard.lastIndexOf("camera false") > heard.indexOf("camera true"));
    }
}
