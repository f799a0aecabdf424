package com.belroria.carinternet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.belroria.carinternet.activity.SetPersonalActivity;
import com.belroria.carinternet.service.MusicDownloadService;
import com.belroria.carinternet.service.ObdService;
import com.belroria.carinternet.service.SycDataService;
import com.belroria.carinternet.service.SynchronizedPicService;
import com.belroria.carinternet.service.VoiceRemindService;

import java.util.Arrays;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/** Coming to the front starts each of the five services that is not running. */
@RunWith(RobolectricTestRunner.class)
public class ForegroundServicesTest {

    @Test
    public void startsTheServicesThatAreNotRunning() throws Exception {
        TestSupport.signIn("京H60001", "OBD60001");
        Context app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningServiceInfo music = new ActivityManager.RunningServiceInfo();
        music.service = new ComponentName(app, MusicDownloadService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(music));
        Screens.open(SetPersonalActivity.class);
        ShadowApplication shadow = shadowOf(RuntimeEnvironment.getApplication());
        Set<String> started = new TreeSet<>();
        for (Intent intent = shadow.getNextStartedService(); intent != null; intent = shadow.getNextStartedService()) {
            started.add(intent.getComponent().getClassName());
        }
        Set<String> expected = new TreeSet<>(Arrays.asList(ObdService.class.getName(), SynchronizedPicService.class.getName(),
                VoiceRemindService.class.getName(), SycDataService.class.getName()));
        assertEquals(expected, started);
    }
}
