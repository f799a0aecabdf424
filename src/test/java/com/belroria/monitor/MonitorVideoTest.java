package com.belroria.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.belroria.carinternet.R;
import com.belroria.carinternet.TestSupport;
import com.belroria.carinternet.wxapi.VideoShareActivity;
import com.belroria.monitor.activity.MonitorVideoPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MonitorVideoTest {

    @Test
    public void playEventVideoAndShareIt() throws Exception {
        TestSupport.signIn("京A10031", "OBDM0031");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
        MediaPlayer[] players = new MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> players[0] = mediaPlayer);
        String video = "http://t.service.example/files/1_OBDM0031-F.mp4";
        MonitorVideoPlayerActivity player = Robolectric.buildActivity(MonitorVideoPlayerActivity.class, new Intent()
                .putExtra("video_url", video).putExtra("image_url", "http://t.service.example/files/2_OBDM0031-F.png")
                .putExtra("time", System.currentTimeMillis())).setup().get();
        View share = player.findViewById(R.id.tv_share);
        TestSupport.waitFor(() -> players[0] != null);
        // the first frame arrives: the decoder reports the picture size
        Field sizeListener = MediaPlayer.class.getDeclaredField("mOnVideoSizeChangedListener");
        sizeListener.setAccessible(true);
        ((MediaPlayer.OnVideoSizeChangedListener) sizeListener.get(players[0])).onVideoSizeChanged(players[0], 640, 360);
        assertEquals(View.VISIBLE, share.getVisibility());
        share.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((EditText) popup.getContentView().findViewById(R.id.et_share_content)).setText("停车时有人碰了车");
        popup.getContentView().findViewById(R.id.tv_ok_share).performClick();
        Intent[] next = new Intent[1];
        TestSupport.waitFor(() -> (next[0] = MonitorTest.nextScreen(player)) != null);
        assertEquals(VideoShareActivity.class.getName(), next[0].getComponent().getClassName());
        String url = next[0].getStringExtra("url");
        String page = new String(StubServer.get().files.get(url.substring(url.lastIndexOf('/') + 1)), StandardCharsets.UTF_8);
        assertTrue(page.contains(video) && page.contains("停车时有人碰了车"));
    }
}
