/*
 * Plays a live video feed from one of two vehicle cameras and lets the user switch between them,
 * retry after a failure, and leave. On create, CameraData picks the camera IDs, the front camera
 * is preferred over the rear, and MonitorLivePopOutProtocol is asked for a stream URL; mHandler
 * receives that URL and starts the VideoView. A camera switch or the back button first sends
 * MonitorLivePublishProtocol with the camera ID and a from-type, and only the reply in
 * publishResponseHandlerProcess changes the current camera or closes the screen. A one-second
 * runnable refreshes the traffic rate, the playing time and the clock. liveErrorCode is shared
 * across these paths and decides what a tap on the progress layout retries.
 */
package com.belroria.monitor.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belroria.carinternet.R;
import com.belroria.carinternet.VideoPlayerBaseActivity;
import com.belroria.carinternet.dao.CarCameraDao;
import com.belroria.carinternet.entity.ObdEntity;
import com.belroria.carinternet.media.widget.VideoView;
import com.belroria.carinternet.protocol.MonitorLivePopOutProtocol;
import com.belroria.carinternet.protocol.MonitorLivePublishProtocol;
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.carinternet.utils.DeviceUtil;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.StringUtils;
import com.belroria.carinternet.utils.ToastUtils;

import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * All button, overlay and retry clicks come through onClick, and every protocol reply arrives
 * through mHandler.
 */
public class MonitorLiveActivity extends VideoPlayerBaseActivity implements View.OnClickListener {

    private static final String TAG = "MonitorLiveActivity";
    /**
     * These two keys name the camera IDs both in the stored camera config map and in the launching
     * intent's extras.
     */
    public static final String INTENT_KEY_FRONT_CAMERA_ID = "FRONT-CAMERA-ID";
    public static final String INTENT_KEY_REAR_CAMERA_ID = "REAR-CAMERA-ID";
    /**
     * Either value is stored in liveErrorCode, where -1 means no error; a tap on the progress
     * layout retries either code the same way, by asking for a new stream URL.
     */
    public static final int LIVE_ERROR_CODE_POP_OUT = 1;
    public static final int LIVE_ERROR_CODE_PLAY = 2;

    private ImageView iv_title_back;

    private TextView tv_front_switch, tv_rear_switch;

    private RelativeLayout ll_monitor_all_ctrl;

    private RelativeLayout ll_monitor_top_ctrl;

    private LinearLayout layout_bottom;

    private LinearLayout ll_position_switch;

    private TextView tv_cut_screen;

    private VideoView video_view_monitor;

    private RelativeLayout progress_layout;

    private TextView tv_toast;

    private TextView textDown;

    private TextView      tv_curr_time;
    private TextView      tv_bottom_title;
    private TextView      tv_top_title;
    private CameraData    cameraData;
    /**
     * Set when fetching a URL or switching cameras fails, and put back to -1 only once the player
     * reports a non-zero video size.
     */
    private int           liveErrorCode = -1;

    /**
     * 直播地址
     */
    private String liveUrl;
    /**
     * Both protocols' MSG_SUCCESS and MSG_FAIL share one switch, so their four values must differ
     * or this switch would not compile.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage (Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MonitorLivePopOutProtocol.MSG_SUCCESS: {
                    // On success, obj carries the stream URL; an empty URL is logged and skipped,
                    // which leaves the progress layout on screen.
                    liveUrl = (String) msg.obj;
                    MyLog.d(TAG, "MonitorLivePopOutProtocol MSG_SUCCESS:" + liveUrl);
                    if (!StringUtils.isEmpty(liveUrl)) {
                        initAndPlayVideoView();
                    }
                    break;
                }
                case MonitorLivePopOutProtocol.MSG_FAIL: {
                    // Marking the fetch as failed lets a later tap on the progress layout request
                    // the URL again for the current camera.
                    liveErrorCode = LIVE_ERROR_CODE_POP_OUT;
                    tv_toast.setText("请求直播地址失败，点击屏幕重试！（E-001）");
                    break;
                }
                case MonitorLivePublishProtocol.MSG_SUCCESS : {
                    publishResponseHandlerProcess(msg);
                    break;
                }
                // Success and failure both go to publishResponseHandlerProcess, which checks
                // msg.what again inside each from-type branch.
                case MonitorLivePublishProtocol.MSG_FAIL : {
                    MyLog.d(TAG, "MSG_FAIL:" + msg.arg1);
                    publishResponseHandlerProcess(msg);
                    break;
                }
                default :
                    MyLog.w(TAG, "mHandler, no case matched! what:" + msg.what);
                    break;
            }
        }
    };



    @Override
    protected void onStart () {
        super.onStart();
        // Sends "close" to the ControlService action when the screen starts; onDestroy sends the
        // matching "open".
        Intent intent = new Intent();
        intent.putExtra("status", "close");
        intent.setAction("ControlService");
        this.sendBroadcast(intent);
    }

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_monitor_live);
        initView();

        // The listeners are attached before the first URL request below, so no player callback
        // arrives before they exist.
        video_view_monitor.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared (IMediaPlayer mp) {
                MyLog.d(TAG, "onPrepared");
            }
        });
        video_view_monitor.setOnVideoSizeChangedListener(new IMediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged (IMediaPlayer mp, int width, int height, int sar_num, int sar_den) {
                MyLog.d(TAG, "onVideoSizeChanged width:" + width + ",height:" + height + ",sar_num:" + sar_num + ",sar_den:" + sar_den);
                // A zero size is ignored; the first real size is taken as the point where frames
                // are showing, so the error is cleared, the spinner hidden, and the playing-time
                // clock started.
                if (width == 0 || height == 0) {
                    return;
                }
                liveErrorCode = -1;
                hideVideoProgressLayout();
                videoStartTime = DateUtil.getNowTime();
            }
        });

        video_view_monitor.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError (IMediaPlayer mp, int what, int extra) {
                MyLog.d(TAG, "liveUrl:" + liveUrl);
                // Replays the same URL after a playback error; a camera switch sets liveUrl to
                // null first, so an error during a switch does not restart the old stream.
                if (StringUtils.isValid(liveUrl)) {
                    initAndPlayVideoView();
                }
                MyLog.d(TAG, "onError what:" + what + ",extra:" + extra);
                // Returning false reports the error as not handled to the player.
                return false;
            }
        });

        video_view_monitor.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion (IMediaPlayer mp) {
                MyLog.d(TAG, "onCompletion");
                // When the stream ends, the play timer is cleared and the screen closes.
                stopAndInitPlayTime(false);
                finish();
            }
        });

        video_view_monitor.setOnBufferingUpdateListener(new IMediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate (IMediaPlayer mp, int percent) {
                MyLog.d(TAG, "onBufferingUpdate:" + percent + "%");
            }
        });

        // Removing any pending post first keeps the once-per-second ticker from running twice; it
        // starts after 100 ms.
        handlerDown.removeCallbacks(runnabledown);
        handlerDown.postDelayed(runnabledown, 100);

        // The front camera wins when both exist; if neither ID is valid, currCameraId stays null
        // and is still passed to the URL request.
        if (cameraData.hasFrontCamera()) {
            cameraData.currCameraId = cameraData.frontCameraId;
            tv_front_switch.setSelected(true);
            tv_rear_switch.setSelected(false);
        } else if (cameraData.hasRearCamera()) {
            cameraData.currCameraId = cameraData.rearCameraId;
            tv_front_switch.setSelected(false);
            tv_rear_switch.setSelected(true);
        }
        tv_top_title.setText(cameraData.getTopTitleCN());
        new MonitorLivePopOutProtocol(mHandler, cameraData.currCameraId).execute();
    }

    /**
     * CameraData is built first because enabling the two switch buttons depends on which camera
     * IDs it found.
     */
    private void initView() {
        cameraData = new CameraData();
        tv_front_switch = (TextView) findViewById(R.id.tv_front_switch);
        tv_rear_switch = (TextView) findViewById(R.id.tv_rear_switch);
        if (cameraData.hasFrontCamera()) {
            tv_front_switch.setEnabled(true);
        }
        if (cameraData.hasRearCamera()) {
            tv_rear_switch.setEnabled(true);
        }
        ll_monitor_all_ctrl = (RelativeLayout) findViewById(R.id.ll_monitor_all_ctrl);
        ll_monitor_top_ctrl = (RelativeLayout) findViewById(R.id.ll_monitor_top_ctrl);
        layout_bottom = (LinearLayout) findViewById(R.id.layout_bottom);
        ll_position_switch = (LinearLayout) findViewById(R.id.ll_position_switch);
        video_view_monitor = (VideoView) findViewById(R.id.video_view_monitor);
        progress_layout = (RelativeLayout) findViewById(R.id.progress_layout);
        tv_toast = (TextView) findViewById(R.id.tv_toast);
        textDown = (TextView) findViewById(R.id.textDown);

        iv_title_back = (ImageView) findViewById(R.id.iv_back);
        tv_bottom_title = (TextView) findViewById(R.id.tv_bottom_title);
        tv_cut_screen = (TextView) findViewById(R.id.tv_cut_screen);
        tv_curr_time = (TextView) findViewById(R.id.tv_curr_time);
        tv_cut_screen = (TextView) findViewById(R.id.tv_cut_screen);
        tv_top_title = (TextView) findViewById(R.id.tv_top_title);

        // The tag holds whether the controls are shown; onClick unboxes it, so it must be set
        // before any click or the cast would throw on null.
        ll_monitor_all_ctrl.setTag(true);

        iv_title_back.setOnClickListener(this);
        tv_front_switch.setOnClickListener(this);
        tv_rear_switch.setOnClickListener(this);
        ll_monitor_all_ctrl.setOnClickListener(this);
        tv_cut_screen.setOnClickListener(this);
        progress_layout.setOnClickListener(this);

        // Called only after tv_bottom_title is found, since it writes the "0 seconds" label into
        // it.
        stopAndInitPlayTime(true);

        // currCameraId is still unset here, so the title has no front or rear marker until
        // onCreate sets it again.
        tv_top_title.setText(cameraData.getTopTitleCN());
    }

    /**
     * Used both for the first play after a URL arrives and to replay after a player error.
     */
    private void initAndPlayVideoView() {
        video_view_monitor.setVideoPath(liveUrl);
        video_view_monitor.requestFocus();
        video_view_monitor.start();
    }

    private void showVideoProgressLayout () {
        // Resets the message, which the failure paths overwrite with error texts.
        tv_toast.setText("请求直播中，请稍等...");
        progress_layout.setVisibility(View.VISIBLE);
    }

    private void hideVideoProgressLayout () {
        progress_layout.setVisibility(View.GONE);
    }

    @Override
    public void onWindowFocusChanged (boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        MyLog.d(TAG, "onWindowFocusChanged");
    }

    @Override
    public void onClick (View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                // Back does not finish directly; the screen closes when the publish reply for
                // FROM_TYPE_BACK_CLICK arrives, success or failure.
                new MonitorLivePublishProtocol(mHandler, cameraData.currCameraId, MonitorLivePublishProtocol.FROM_TYPE_BACK_CLICK).execute();
                break;
            case R.id.ll_monitor_all_ctrl:
                // Toggles on the stored tag: true hides the controls, false shows them.
                if ((Boolean) ll_monitor_all_ctrl.getTag()) {
                    hideControlView();
                } else {
                    showControlView();
                }
                break;
            case R.id.progress_layout:
                MyLog.d(TAG, "progress_layout onClick liveErrorCode:" + liveErrorCode);
                /**
                 * 当出现过视频播放异常时，点击屏幕时尝试重连
                 */
                if (liveErrorCode != -1) {
                    showVideoProgressLayout();
                    switch (liveErrorCode) {
                        case LIVE_ERROR_CODE_POP_OUT :
                            new MonitorLivePopOutProtocol(mHandler, cameraData.currCameraId).execute();
                            break;
                        case LIVE_ERROR_CODE_PLAY :
                            new MonitorLivePopOutProtocol(mHandler, cameraData.currCameraId).execute();
                            break;
                        default :
                            MyLog.d(TAG, "liveErrorCode no case matched! liveErrorCode:" + liveErrorCode);
                            break;
                    }
                }
                break;
            case R.id.tv_cut_screen:
                // 截屏暂未实现
                break;
            case R.id.tv_front_switch: {
                // The selected state stops a tap on the camera already showing; the publish goes
                // out with currCameraId still naming the old camera, which changes only after a
                // successful reply.
                if (!tv_front_switch.isSelected()) {
                    // Clearing the URL keeps the error listener from replaying the old camera's
                    // stream while the switch is pending.
                    liveUrl = null;
                    video_view_monitor.pause();
                    showVideoProgressLayout();
                    stopAndInitPlayTime(true);
                    new MonitorLivePublishProtocol(mHandler, cameraData.currCameraId, MonitorLivePublishProtocol.FROM_TYPE_FRONT_CLICK).execute();
                }
            }
            break;
            case R.id.tv_rear_switch: {
                if (!tv_rear_switch.isSelected()) {
                    liveUrl = null;
                    video_view_monitor.pause();
                    showVideoProgressLayout();
                    stopAndInitPlayTime(true);
                    new MonitorLivePublishProtocol(mHandler, cameraData.currCameraId, MonitorLivePublishProtocol.FROM_TYPE_REAR_CLICK).execute();
                }
            }
            break;
            default :
                MyLog.d(TAG, "onClick view, no case matched! viewID:" + view.getId());
                break;
        }
    }

    /**
     * arg1 carries the from-type that started the publish and what carries the result. Example: a
     * front-switch failure re-selects the rear button and sets LIVE_ERROR_CODE_POP_OUT, so a tap
     * requests a URL again for currCameraId, which is still the rear camera.
     */
    private void publishResponseHandlerProcess (Message msg) {
        switch (msg.arg1) {
            case MonitorLivePublishProtocol.FROM_TYPE_BACK_CLICK : {
                MyLog.d(TAG, "MonitorLivePublishProtocol FROM_TYPE_BACK_CLICK what:" + msg.what);
                // Back closes the screen whatever the result was.
                finish();
            }
            break;
            case MonitorLivePublishProtocol.FROM_TYPE_FRONT_CLICK : {
                if (msg.what == MonitorLivePublishProtocol.MSG_SUCCESS) {
                    cameraData.currCameraId = cameraData.frontCameraId;
                    tv_front_switch.setSelected(true);
                    tv_rear_switch.setSelected(false);
                    tv_top_title.setText(cameraData.getTopTitleCN());
                    stopAndInitPlayTime(true);
                    // The new URL request uses the front ID directly; its reply starts playback
                    // through mHandler.
                    new MonitorLivePopOutProtocol(mHandler, cameraData.frontCameraId).execute();
                } else {
                    liveErrorCode = LIVE_ERROR_CODE_POP_OUT;
                    // On failure the buttons go back to the camera that was showing before the
                    // tap.
                    tv_front_switch.setSelected(false);
                    tv_rear_switch.setSelected(true);
                    tv_toast.setText("切换摄像头失败，请重试！点击屏幕播放当前摄像头！（E003）");
                }
            }
            break;
            case MonitorLivePublishProtocol.FROM_TYPE_REAR_CLICK : {
                if (msg.what == MonitorLivePublishProtocol.MSG_SUCCESS) {
                    cameraData.currCameraId = cameraData.rearCameraId;
                    tv_rear_switch.setSelected(true);
                    tv_front_switch.setSelected(false);
                    tv_top_title.setText(cameraData.getTopTitleCN());
                    stopAndInitPlayTime(true);
                    // Mirrors the front case for the rear camera.
                    new MonitorLivePopOutProtocol(mHandler, cameraData.rearCameraId).execute();
                } else {
                    liveErrorCode = LIVE_ERROR_CODE_POP_OUT;
                    tv_front_switch.setSelected(true);
                    tv_rear_switch.setSelected(false);
                    tv_toast.setText("切换摄像头失败，请重试！点击屏幕播放当前摄像头！（E004）");
                }
            }
            break;
            // Any arg1 not listed above, FROM_TYPE_EXIT from onDestroy included, lands here and
            // logs and shows a toast.
            default :
                MyLog.w(TAG, "publishResponseHandlerProcess no case matched! what:" + msg.what);
                ToastUtils.showStringToast(this, "直播异常，请重试！");
                break;
        }
    }

    @Override
    protected void onDestroy () {
        // Tells the camera side that live viewing ended, using the camera showing at close time.
        new MonitorLivePublishProtocol(mHandler, cameraData.currCameraId, MonitorLivePublishProtocol.FROM_TYPE_EXIT).execute();
        super.onDestroy();
        MyLog.d(TAG, "onDestroy");
        Intent intent = new Intent();
        intent.putExtra("status", "open");
        intent.setAction("ControlService");
        this.sendBroadcast(intent);
        // Without this the ticker would keep reposting itself and touching views after the screen
        // is gone.
        handlerDown.removeCallbacks(runnabledown);
    }

    @Override
    public void onResume () {
        super.onResume();
    }

    @Override
    public void onPause () {
        MyLog.d(TAG, "onPause");
        super.onPause();
    }

    @Override
    protected void onStop () {
        MyLog.d(TAG, "onStop");
        super.onStop();
    }

    /**
     * Gate for the control toggle: cleared before four 1000 ms animators start and set again by
     * whichever ends first, so taps during the slide are dropped.
     */
    private boolean isAnimatorFinish = true; // 是否动画执行完毕？

    /**
     * Reverses hideControlView: the top bar slides to y 0, the time label moves down by the top
     * bar's height, the bottom layout rises by its own height, and the switch column moves left by
     * its width. Example: a top bar 120 px high at y -120 goes to 0 and a time label at y 30 goes
     * to 150.
     */
    private void showControlView () {
        if (isAnimatorFinish) {
            isAnimatorFinish = false;
            ll_monitor_all_ctrl.setTag(true);
            float startY, endY;
            startY = ll_monitor_top_ctrl.getY();
            endY = 0;
            ObjectAnimator animator = ObjectAnimator.ofFloat(ll_monitor_top_ctrl, "y", startY, endY).setDuration(1000);
            animator.addListener(new AnimatorListener());
            animator.start();

            startY = tv_curr_time.getY();
            endY = tv_curr_time.getY() + ll_monitor_top_ctrl.getHeight();
            ObjectAnimator animator4CurrTime = ObjectAnimator.ofFloat(tv_curr_time, "y", startY, endY).setDuration(1000);
            animator4CurrTime.addListener(new AnimatorListener());
            animator4CurrTime.start();

            startY = layout_bottom.getY();
            endY = layout_bottom.getY() - layout_bottom.getHeight();
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(layout_bottom, "y", startY, endY).setDuration(1000);
            objectAnimator.addListener(new AnimatorListener());
            objectAnimator.start();

            float startX, endX;
            startX = ll_position_switch.getX();
            endX = startX - ll_position_switch.getWidth();
            ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(ll_position_switch, "x", startX, endX).setDuration(1000);
            objectAnimator1.addListener(new AnimatorListener());
            objectAnimator1.start();
        }
    }

    private void hideControlView () {
        if (isAnimatorFinish) {
            isAnimatorFinish = false;
            ll_monitor_all_ctrl.setTag(false);
            float startY, endY;
            startY = 0;
            // The top bar always starts from 0 rather than its current y and ends at minus its
            // height, just off the top edge.
            endY = ll_monitor_top_ctrl.getHeight() * -1;
            ObjectAnimator animator = ObjectAnimator.ofFloat(ll_monitor_top_ctrl, "y", startY, endY).setDuration(1000);
            animator.addListener(new AnimatorListener());
            animator.start();

            startY = tv_curr_time.getY();
            endY = tv_curr_time.getY() - ll_monitor_top_ctrl.getHeight();
            ObjectAnimator animator4CurrTime = ObjectAnimator.ofFloat(tv_curr_time, "y", startY, endY).setDuration(1000);
            animator4CurrTime.addListener(new AnimatorListener());
            animator4CurrTime.start();

            startY = layout_bottom.getY();
            endY = layout_bottom.getY() + layout_bottom.getHeight();
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(layout_bottom, "y", startY, endY).setDuration(1000);
            objectAnimator.addListener(new AnimatorListener());
            objectAnimator.start();

            float startX, endX;
            startX = ll_position_switch.getX();
            // Moves the switch column right by its own width, the opposite of the shift in
            // showControlView.
            endX = startX + ll_position_switch.getWidth();
            ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(ll_position_switch, "x", startX, endX).setDuration(1000);
            objectAnimator1.addListener(new AnimatorListener());
            objectAnimator1.start();
        }
    }

    /**
     * sets isAnimatorFinish to true when an animation ends
     */
    private class AnimatorListener implements Animator.AnimatorListener {
        @Override
        public void onAnimationStart (Animator animation) {
        }

        @Override
        public void onAnimationEnd (Animator animation) {
            isAnimatorFinish = true;
        }

        @Override
        public void onAnimationCancel (Animator animation) {

        }

        @Override
        public void onAnimationRepeat (Animator animation) {

        }
    }

    /**
     * old_KB keeps the last received-bytes reading and new_KB the difference between two readings
     * about a second apart.
     */
    public long             old_KB         = 0;
    public long             new_KB         = 0;
    /**
     * Start of playback from DateUtil.getNowTime; -1 means nothing is playing, and the elapsed
     * value is divided by 1000 for the seconds label.
     */
    public long             videoStartTime = -1;
    private Handler         handlerDown    = new Handler();
    private Runnable        runnabledown   = new Runnable() {
        @Override
        public void run () {
            try {
                long bytes = DeviceUtil.getUidRxBytes();
                // On the first tick old_KB is still 0, so the rate shows 0; readings of 5,000,000
                // and then 5,250,000 show "250000kb/s".
                if (old_KB > 0) {
                    new_KB = bytes - old_KB;
                }
                old_KB = bytes;
                textDown.setText(new_KB + "kb/s");

                long nowTime = DateUtil.getNowTime();
                if (videoStartTime != -1) {
                    long duration = nowTime - videoStartTime;
                    // A zero or negative elapsed time leaves the previous label as it is.
                    if (duration > 0) {
                        tv_bottom_title.setText("已播放：" + String.valueOf(duration / 1000) + "秒");
                    }
                }
                // 更新时间
                tv_curr_time.setText(DateUtil.getStringByMills(nowTime));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The runnable reposts itself every second until onDestroy removes it.
            handlerDown.postDelayed(this, 1000);
        }
    };

    /**
     * Both branches stop the playing clock; true also writes the "0 seconds" label, while false,
     * used on stream completion, leaves the label as it was.
     */
    private void stopAndInitPlayTime (boolean isInit) {

        if (isInit) {
            videoStartTime = -1;
            tv_bottom_title.setText("已播放：0秒");
        } else {
            videoStartTime = -1;
        }
    }

    /**
     * 摄像头 配置数据类
     */
    private class CameraData {
        String frontCameraId;
        String rearCameraId;
        String currCameraId;

        public CameraData () {
            if (CarCameraDao.hasConfigPosition()) {
                Map<String, String> configMap = CarCameraDao.getAllCameraConfig();
                frontCameraId = configMap.get(INTENT_KEY_FRONT_CAMERA_ID);
                rearCameraId = configMap.get(INTENT_KEY_REAR_CAMERA_ID);
                // 缺少的摄像头标识置为空字符串
                frontCameraId = (frontCameraId == null ? "" : frontCameraId);
                rearCameraId = (rearCameraId == null ? "" : rearCameraId);
            } else {
                Intent awakeParentIntent = getIntent();
                String fId = awakeParentIntent.getStringExtra(INTENT_KEY_FRONT_CAMERA_ID);
                String rId = awakeParentIntent.getStringExtra(INTENT_KEY_REAR_CAMERA_ID);
                //同上
                if (StringUtils.isValid(fId) || StringUtils.isValid(rId)) {
                    fId = (fId == null ? "" : fId);
                    rId = (rId == null ? "" : rId);
                    frontCameraId = fId;
                    rearCameraId = rId;
                }
            }

        }

        public boolean hasFrontCamera () {
            return StringUtils.isValid(frontCameraId);
        }

        public boolean hasRearCamera () {
            return StringUtils.isValid(rearCameraId);
        }

        /**
         * Builds the title from the base text, a front or rear marker when currCameraId matches
         * one of the IDs, and a free-trial note when ObdEntity reports driving, no car Wi-Fi and
         * no monitoring.
         */
        public String getTopTitleCN () {
            String result = "实时监控";
            if (StringUtils.isValid(currCameraId)) {
                if (currCameraId.equals(frontCameraId)) {
                    result += "（前）";
                } else if (currCameraId.equals(rearCameraId)) {
                    result += "（后）";
                }
            }
            if (!ObdEntity.isCarWifi() && ObdEntity.isDriving() && !ObdEntity.isMonitoring()) {
                result += "【该功能免费试用中】";
            }
            return result;
        }
    }
}
