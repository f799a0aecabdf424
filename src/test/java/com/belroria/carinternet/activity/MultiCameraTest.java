package com.belroria.carinternet.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belroria.carinternet.R;
import com.belroria.carinternet.TestSupport;
import com.belroria.carinternet.fragment.Tabs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import stubserver.DeviceRoutes;
import stubserver.MediaRoutes;

@RunWith(RobolectricTestRunner.class)
public class MultiCameraTest extends MediaTest {

    private static MediaPlayer player(View view) {
        return TestSupport.field(view, "mMediaPlayer");
    }

    /** Two cameras: snapshots and stream settings per side; the front plays and, after an error, replays its own address; high quality is set on the camera. */
    @Test
    public void twoCamerasSnapshotsRetryAndQuality() throws Exception {
        MediaFixtures.signIn();
        // the box also has a rear camera, which answers under a host name of this machine
        DeviceRoutes.camera("REAR-CAMERA-ID", "host.example");
        Tabs.online();
        MediaRoutes.record(System.currentTimeMillis() - 600000, System.currentTimeMillis());
        MultipleCameraActivity activity = Robolectric.buildActivity(MultipleCameraActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MultipleCameraActivity.class)).setup().get();
        TextView frontQuality = activity.findViewById(R.id.tv_3);
        TestSupport.waitFor(() -> "标准".equals(frontQuality.getText().toString())
                && "标准".equals(((TextView) activity.findViewById(R.id.tv_7)).getText().toString()));
        ImageView snapshot = activity.findViewById(R.id.switcher1);
        TestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return snapshot.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) snapshot.getDrawable()).getBitmap().getWidth() == 64;
        });

        View front = activity.findViewById(R.id.video_view);
        // a tap before the camera's stream address has come does nothing: the user taps again
        TestSupport.waitFor(() -> {
            if (player(front) == null) {
                activity.findViewById(R.id.ll_video_view).performClick();
            }
            return player(front) != null;
        });
        TestSupport.waitFor(() -> activity.findViewById(R.id.progress_layout).getVisibility() == View.GONE);
        shadowOf(player(front)).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        long t = SystemClock.uptimeMillis();
        front.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(DataSource.toDataSource("http://" + MediaFixtures.IP + ":8099/live"), shadowOf(player(front)).getDataSource());

        activity.findViewById(R.id.tv_set).performClick();
        PopupWindow settings = shadowOf(activity.getApplication()).getLatestPopupWindow();
        TestSupport.waitFor(() -> settings.getContentView().findViewById(R.id.tv_standard).isSelected());
        settings.getContentView().findViewById(R.id.tv_high).performClick();
        settings.getContentView().findViewById(R.id.tv_ok).performClick();
        TestSupport.waitFor(() -> "设置摄像头视频录制码流成功。".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("3.5", MediaRoutes.stream);
        TestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return "高".equals(frontQuality.getText().toString());
        });
    }
}
