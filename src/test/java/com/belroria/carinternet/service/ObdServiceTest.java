package com.belroria.carinternet.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belroria.carinternet.TestSupport;
import com.belroria.carinternet.entity.ObdEntity;
import com.belroria.carinternet.fragment.Tabs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import stubserver.DeviceRoutes;

@RunWith(RobolectricTestRunner.class)
public class ObdServiceTest {

    @After
    public void offline() {
        Tabs.offline();
    }

    @Test
    public void pollsTheBoxForCameraGpsDrivingTimeAndClock() throws Exception {
        TestSupport.signIn("京U30001", "OBDT30001");
        DeviceRoutes.box("OBDT30001");
        // the box's clock runs two minutes behind the phone; the engine starts now
        DeviceRoutes.clock(System.currentTimeMillis() - 120000);
        DeviceRoutes.drive(50, 39.9, 116.4);
        long started = System.currentTimeMillis();
        Tabs.carWifi();
        Tabs.launch();
        ServiceController<ObdService> service = Robolectric.buildService(ObdService.class, Tabs.startedService(ObdService.class)).create();
        try {
            TestSupport.waitFor(() -> ObdEntity.obdIsOnline && "61".equals(ObdEntity.GPS) && ObdService.times > 0
                    && ObdEntity.SYNCDATE != 0);
            assertEquals(System.getProperty("stub.ip"), ObdEntity.ip);
            assertEquals("FRONT-CAMERA-ID", ObdEntity.getCameraOrderPosition().get(0).cameraId);
            // the time since ignition, as the phone's clock time of the ignition
            assertTrue(Math.abs(ObdService.times - started) < 5000);
            assertEquals(120, ObdEntity.SYNCDATE, 2);
            TestSupport.waitFor(() -> ObdEntity.cameIsOnline);
        } finally {
            service.destroy();
        }
    }
}
