package com.belroria.carinternet.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.belroria.carinternet.BroadcastAction;
import com.belroria.carinternet.R;
import com.belroria.carinternet.TestSupport;
import com.belroria.carinternet.activity.VoiceSettingActivity;
import com.belroria.carinternet.dao.SycDataDao;
import com.belroria.carinternet.entity.SycData;
import com.belroria.carinternet.entity.User;
import com.belroria.carinternet.fragment.Tabs;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.DeviceRoutes;

@RunWith(RobolectricTestRunner.class)
public class VoiceRemindServiceTest {

    @After
    public void offline() {
        Tabs.offline();
    }

    private static boolean broadcast(String action) {
        return broadcasts(action) > 0;
    }

    private static int broadcasts(String action) {
        int count = 0;
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void speedingAndEngineStopAreRemindedAndTheTripsFetched() throws Exception {
        List<DataSource> clips = new CopyOnWriteArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            clips.add(source);
            return new ShadowMediaPlayer.MediaInfo(500, 0);
        });
        User user = TestSupport.signIn("京U40001", "OBDT40001");
        DeviceRoutes.box("OBDT40001");
        DeviceRoutes.drive(60, 39.9, 116.4);
        DeviceRoutes.addKm(12);
        DeviceRoutes.stop();
        DeviceRoutes.recordEvent(new JSONObject().put("type", "brake").put("time", System.currentTimeMillis() / 1000));
        Thread.sleep(1100);
        // driving again at 160 km/h: above 120 km/h + 20 %
        DeviceRoutes.drive(160, 39.91, 116.42);
        Tabs.launch();
        Tabs.online();
        ServiceController<VoiceRemindService> service =
                Robolectric.buildService(VoiceRemindService.class, Tabs.startedService(VoiceRemindService.class)).create();
        try {
            // the box's recorded trip and events are stored for upload; the speed clip plays
            Tabs.waitRunning(20, () -> SycDataDao.fetchAllTasks(String.valueOf(user.userid)).size() == 2 && clips.size() == 1);
            SycData trip = SycDataDao.fetchAllTasks(String.valueOf(user.userid)).get(0);
            assertEquals("12.0", new JSONObject(trip.content).getString("l_mileage"));
            // engine off: the stop clip, the broadcast, and 15 s later the trip just ended
            DeviceRoutes.stop();
            Tabs.waitRunning(20, () -> broadcast(BroadcastAction.CAR_FLAME_OUT) && clips.size() == 2);
            Tabs.waitRunning(20, () -> SycDataDao.fetchAllTasks(String.valueOf(user.userid)).size() == 3);
        } finally {
            service.destroy();
        }
    }

    @Test
    public void engineStopWithItsClipSwitchedOffIsBroadcastOnce() throws Exception {
        TestSupport.signIn("京U40002", "OBDT40002");
        // the user switches the engine-stop clip off in the voice settings
        Robolectric.buildActivity(VoiceSettingActivity.class).setup().get().findViewById(R.id.iv_fire).performClick();
        DeviceRoutes.box("OBDT40002");
        DeviceRoutes.drive(60, 39.9, 116.4);
        Thread.sleep(1100);
        DeviceRoutes.stop();
        Tabs.launch();
        Tabs.online();
        ServiceController<VoiceRemindService> service =
                Robolectric.buildService(VoiceRemindService.class, Tabs.startedService(VoiceRemindService.class)).create();
        try {
            Tabs.waitRunning(20, () -> broadcasts(BroadcastAction.CAR_FLAME_OUT) == 1);
            // four more looks at the box (every 3 s): the same stop is not told again
            long later = System.currentTimeMillis() + 12000;
            Tabs.waitRunning(20, () -> System.currentTimeMillis() > later);
            assertEquals(1, broadcasts(BroadcastAction.CAR_FLAME_OUT));
        } finally {
            service.destroy();
        }
    }
}
