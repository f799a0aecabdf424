package com.belroria.carinternet.service;

import com.belroria.carinternet.TestSupport;
import com.belroria.carinternet.entity.ObdEntity;
import com.belroria.carinternet.fragment.Tabs;
import com.belroria.carinternet.misc.PollingGlobalVariableTimer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** status-bus: CarApplication starts the poller; listeners hear when the camera or GPS state flips. */
@RunWith(RobolectricTestRunner.class)
public class PollingGlobalVariableTimerTest {

    @After
    public void offline() {
        Tabs.offline();
    }

    @Test
    public void listenersHearTheCameraAndGpsComeAndGo() throws Exception {
        TestSupport.server();
        ObdEntity.obdIsOnline = false;
        ObdEntity.cameIsOnline = false;
        ObdEntity.GPS_STATUS = "-1";
        ObdEntity.GPS = "";
        List<String> heard = new CopyOnWriteArrayList<>();
        PollingGlobalVariableTimer bus = PollingGlobalVariableTimer.getInstance();
        bus.registerListener(PollingGlobalVariableTimer.STATUS_CHANGE_CAMERA, () -> heard.add("camera " + ObdEntity.getStatues()));
        bus.registerListener(PollingGlobalVariableTimer.STATUS_CHANGE_GPS, () -> heard.add("gps " + ObdEntity.GPS));
        // each new listener hears the state at once (a timer may tell of the test before's box leaving too)
        Tabs.waitRunning(5, () -> heard.contains("camera false") && heard.contains("gps "));
        heard.clear();
        // ObdService finds the box, its camera and a GPS fix
        ObdEntity.obdIsOnline = true;
        ObdEntity.cameIsOnline = true;
        ObdEntity.GPS_STATUS = "0";
        ObdEntity.GPS = "61";
        Tabs.waitRunning(10, () -> heard.contains("camera true") && heard.contains("gps 61"));
        ObdEntity.cameIsOnline = false;
        Tabs.waitRunning(5, () -> heard.lastIndexOf("camera false") > heard.indexOf("camera true"));
    }
}
