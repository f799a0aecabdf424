/*
 * Plays back one recorded monitoring period from a car camera as an HLS stream. The user can
 * scrub, jump between recorded events, switch between the front and rear camera, and cut a clip,
 * capped at 180 seconds, for download. onCreate and initData load the period and its events, size
 * the seek bar in seconds and place event markers. Every jump goes through initVideo, which
 * rebuilds the stream URL from a new start time; since each new stream counts its position from
 * zero, video_lastLength holds the offset where it began and runnable_seekBar adds the player
 * position to it once a second. A clip download runs a VideoDownRunnable on its own thread, which
 * reports size, progress and errors back through the handler.
 */
package com.belroria.monitor.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belroria.carinternet.CarApplication;
import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.R;
import com.belroria.carinternet.VideoPlayerBaseActivity;
import com.belroria.carinternet.dao.CarCameraDao;
import com.belroria.carinternet.dao.MonitorPeriodDao;
import com.belroria.carinternet.entity.CarCamera;
import com.belroria.carinternet.entity.MonitorPeriod;
import com.belroria.carinternet.entity.ObdEntity;
import com.belroria.carinternet.media.widget.VideoView;
import com.belroria.carinternet.net.downloader.VideoDownRunnable;
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.carinternet.utils.DeviceUtil;
import com.belroria.carinternet.utils.NumberUtil;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.carinternet.view.MonitorReplaySeekBar;
import com.belroria.monitor.dao.MonitorEventDao;
import com.belroria.monitor.event.MonitorEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Implements View.OnClickListener so that onClick can dispatch, by view id, every button
 * registered in initClick.
 */
public class MonitorReplayActivity extends VideoPlayerBaseActivity implements View.OnClickListener {
    private Context context;
    private String TAG = "MonitorReplayActivity";

    //view
    private ImageView iv_back, iv_cut, iv_download, iv_download_start, iv_download_end;
    private VideoView mVideoView;
    private TextView tv_loading_speed, tv_day, tv_time, tv_loading_toast, tv_pre, tv_next, tv_popTime, tv_playTime;
    private TextView tv_startTime, tv_endTime, tv_download_toast, tv_cancel;
    private SeekBar seek_download;
    private RadioGroup group_change;
    private RadioButton radio_rear, radio_front;
    private MonitorReplaySeekBar seek_video;
    private RelativeLayout progress_layout, layout_downloadProgress;
    /**
     * Reused buffers that getLocationOnScreen fills in onWindowFocusChanged; index 0 is the screen
     * x used to size the download bar.
     */
    private int[] start_location = new int[2];
    private int[] end_location = new int[2];

    //data
    private MonitorPeriod monitorPeriod;
    /**
     * play_url is kept so that a touch on the video after a player error can reload the same
     * stream.
     */
    private String monitor_id, play_url;
    /**
     * All three are whole seconds from the period start: video_lastLength is where the current
     * stream begins, video_playLength is the live position, and video_countLength is the period
     * length and the seek bar maximum.
     */
    private int video_playLength, video_lastLength, video_countLength;//视频长度
    /**
     * Clip bounds in milliseconds from the period start, taken from the seek bar; 0 means unset,
     * and iv_download refuses any range whose end is not after its begin.
     */
    private long time_begin, time_end;//长度，单位毫秒
    /**
     * Clock text of the event last jumped to, shown above its marker; null hides that label.
     */
    private String event_time;//时间戳 时分秒

    /**
     * Marker positions as fractions of the period length; null when the period has no events,
     * which setEventSwitchViewVisibility uses to keep the event buttons hidden.
     */
    private List<Float> flagXList;
    /**
     * Absolute event times in epoch seconds, kept in the order the DAO returned them; the previous
     * and next searches in onClick treat this list as ascending.
     */
    private LinkedList<Long> eventTimeList;
    /**
     * Period bounds in epoch seconds, set in initData and used as the base for the event searches.
     */
    private long startTimeL, endTimeL;

    private CarCamera frontCarCamera;
    private CarCamera rearCarCamera;

    /**
     * Camera whose ip goes into the stream URL; null when no camera list exists or the rear slot
     * is empty, and the camera switch and swipe handlers check it before playing.
     */
    private CarCamera currCarCamera;


    //handler msg
    int maxDown;//下载长度初始化
    /**
     * Non-null only while a clip download runs; it is cancelled and cleared on success, error,
     * cancel and destroy.
     */
    private VideoDownRunnable videoDownRunnable;
    /**
     * Created with the default looper while the activity is constructed, so download-thread
     * messages and both timers below run on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case VideoDownRunnable.MSG_DOWN_TOTAL:
                    // The total size from the downloader becomes the download bar maximum and the
                    // divisor for the percentage below.
                    maxDown = msg.arg1;
                    seek_download.setMax(maxDown);
                    break;
                case VideoDownRunnable.MSG_DOWN_SIZE:
                    int size = msg.getData().getInt("size");
                    seek_download.setProgress(size);
                    // For example, size 512 of maxDown 2048 gives 0.25 and shows 25%.
                    float result = (float) size / (float) maxDown;//计算下载的比率
                    int p = (int) (100.0f * result);//计算进度
                    tv_download_toast.setText("下载进度：" + p + "%");
                    // Reaching the total counts as success and is handled through the internal
                    // code 2.
                    if (size == maxDown) {
                        this.sendEmptyMessage(2);
                    }
                    break;
                case 2:
                    // On success it shows a toast, asks code 201 to restore the player UI, and
                    // releases the runnable.
                    ToastUtils.showStringToast(context, 2000, "下载成功");
                    this.sendEmptyMessage(201);
                    if (videoDownRunnable != null) {
                        videoDownRunnable.Cancel();
                        videoDownRunnable = null;
                    }
                    break;
                case 201:
                    // Code 201 leaves clip mode: it hides the clip controls, re-enables the camera
                    // switch, resets the selection, and resumes playback with the progress ticker.
                    tv_cancel.setVisibility(View.GONE);
                    iv_download.setVisibility(View.GONE);
                    layout_downloadProgress.setVisibility(View.GONE);
                    radio_rear.setEnabled(true);
                    radio_front.setEnabled(true);
                    setEventSwitchViewVisibility(View.VISIBLE);
                    initDownloadView();
                    mVideoView.start();
                    this.postDelayed(runnable_seekBar, 100);
                    break;
                case VideoDownRunnable.MSG_DOWN_ERROR:
                    // Errors take the same 201 path as success, so the UI is restored either way.
                    ToastUtils.showStringToast(context, 2000, "下载出错");
                    this.sendEmptyMessage(201);
                    if (videoDownRunnable != null) {
                        videoDownRunnable.Cancel();
                        videoDownRunnable = null;
                    }
                    break;
            }
        }
    };
    //流量统计
    public long old_KB = 0, new_KB = 0;
    private Runnable runnable_loading = new Runnable() {

        @Override
        public void run() {
            // Samples the app's received bytes each second and shows the difference from the
            // previous sample; the first run only sets old_KB, so new_KB keeps its previous value.
            long currTrafficKB = DeviceUtil.getUidRxBytes();
            if (old_KB > 0)
                new_KB = currTrafficKB - old_KB;
            old_KB = currTrafficKB;
            tv_loading_speed.setText(new_KB + "kb/s");
            // Reschedules itself with no stop condition; only initVideo and onDestroy remove it.
            handler.postDelayed(this, 1000);// 打开定时器，执行操作
        }
    };
    //控制进度条
    private Runnable runnable_seekBar = new Runnable() {
        @Override
        public void run() {
            // The stream began at video_lastLength seconds, so the player's millisecond position
            // is added in whole seconds; a stream opened at 90 s that has played 15500 ms gives
            // 105.
            video_playLength = video_lastLength + mVideoView.getCurrentPosition() / 1000;
            seek_video.setProgress(video_playLength);
            String start = DateUtil.getEndYMD_HMS(monitorPeriod.getStartTime(), seek_video.getProgress() * 1000);
            // getEndYMD_HMS joins date and time with an underscore, and the part after it is the
            // clock time shown.
            tv_time.setText(start.split("_")[1]);
            // Ticking stops once the position passes the period length.
            if (video_playLength <= video_countLength) {
                handler.postDelayed(this, 1000);// 打开定时器，执行操作
            } else {
                handler.removeCallbacks(runnable_seekBar);
            }
        }
    };
    /**
     * Seek bar progress captured when a drag starts and ends; their difference shifts
     * video_lastLength.
     */
    private int progress_onStartTrackingTouch = 0, progress_onStopTrackingTouch = 0;


    /**
     * Set by the player error listener and cleared once a video size arrives; while it is set, a
     * touch on the video reloads play_url.
     */
    private boolean isError = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_monitor_replay);
        initView();
        //获取事件信息
        monitor_id = getIntent().getStringExtra("MONITOR-ID");
        // Nothing is loaded when no stored period matches the id passed in the intent.
        monitorPeriod = MonitorPeriodDao.getMonitorPeriodById(monitor_id);
        if (monitorPeriod != null) {
            if (CarCameraDao.getCarCameraList() != null) {

                // The first two cameras in the DAO list are taken as front and rear; with fewer
                // than two, only the front is used and the rear radio is disabled.
                if (CarCameraDao.getCount() >= 2) {
                    frontCarCamera = CarCameraDao.getCarCameraList().get(0);
                    rearCarCamera = CarCameraDao.getCarCameraList().get(1);
                } else {
                    frontCarCamera = CarCameraDao.getCarCameraList().get(0);
                    radio_rear.setEnabled(false);
                }
                // Playback starts on the front camera; if the list is null, currCarCamera stays
                // null and initData sets up markers without opening a stream.
                currCarCamera = frontCarCamera;
            }
            initData();
        }
    }


    /**
     * 初始化视图
     */
    private void initView() {
        //view
        mVideoView = (VideoView) findViewById(R.id.video_view);
        progress_layout = (RelativeLayout) findViewById(R.id.progress_layout);
        tv_loading_speed = (TextView) findViewById(R.id.textDown);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_cut = (ImageView) findViewById(R.id.iv_cut);
        iv_download = (ImageView) findViewById(R.id.iv_download);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        group_change = (RadioGroup) findViewById(R.id.group_change);

        tv_day = (TextView) findViewById(R.id.tv_day);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_pre = (TextView) findViewById(R.id.tv_pre);
        tv_next = (TextView) findViewById(R.id.tv_next);
        tv_popTime = (TextView) findViewById(R.id.tv_popTime);
        tv_startTime = (TextView) findViewById(R.id.tv_startTime);
        tv_endTime = (TextView) findViewById(R.id.tv_endTime);
        seek_download = (SeekBar) findViewById(R.id.seek_download);
        layout_downloadProgress = (RelativeLayout) findViewById(R.id.layout_downloadProgress);
        iv_download_start = (ImageView) findViewById(R.id.iv_download_start);
        iv_download_end = (ImageView) findViewById(R.id.iv_download_end);
        tv_download_toast = (TextView) findViewById(R.id.tv_download_toast);
        tv_loading_toast = (TextView) findViewById(R.id.tv_toast);
        seek_video = (MonitorReplaySeekBar) findViewById(R.id.seekBar);
        tv_playTime = (TextView) findViewById(R.id.tv_playTime);

        radio_rear = (RadioButton) findViewById(R.id.radio_rear);
        radio_front = (RadioButton) findViewById(R.id.radio_front);


        // The event and cut buttons start hidden, and onVideoSizeChanged shows them once frames
        // arrive.
        setEventSwitchViewVisibility(View.GONE);
        initClick();
    }

    /**
     * Shows or hides the cut button and the previous and next event buttons together, with two
     * guards that apply only when showing.
     */
    private void setEventSwitchViewVisibility(int v) {
        //剪切下按钮处于显示状态不能设置其余按钮可见
        if (v == View.VISIBLE) {
            // While tv_cancel is visible the screen is in clip mode, so nothing is shown.
            if (tv_cancel.getVisibility() == View.VISIBLE) {
                return;
            }
        }
        iv_cut.setVisibility(v);
        // Previous and next appear only when the period has event markers; hiding always applies
        // to all three buttons.
        if (v == View.VISIBLE)
            if (flagXList == null)
                return;
        tv_pre.setVisibility(v);
        tv_next.setVisibility(v);
    }

    /**
     * 初始化下载视图
     */
    private void initDownloadView() {
        // Clears the clip selection and returns the start and end buttons to their initial state,
        // in which only start is enabled.
        time_begin = 0;
        time_end = 0;
        iv_download_start.setImageResource(R.drawable.u_start);
        iv_download_end.setImageResource(R.drawable.u_end);
        iv_download_start.setEnabled(true);
        iv_download_end.setEnabled(false);
        seek_download.setProgress(0);
        seek_video.notifyRemoveDownload();
        tv_download_toast.setText("");
        // Also restarts the progress ticker that iv_download stopped.
        handler.postDelayed(runnable_seekBar, 1000);// 打开定时器，执行操作
    }

    /**
     * 初始化监听控件
     */
    private void initClick() {
        iv_back.setOnClickListener(this);
        iv_cut.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
        iv_download.setOnClickListener(this);
        tv_pre.setOnClickListener(this);
        tv_next.setOnClickListener(this);
        iv_download_start.setOnClickListener(this);
        iv_download_end.setOnClickListener(this);
        // Switching camera keeps the current position and reopens the stream from it on the newly
        // selected camera.
        group_change.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int radioId) {
                switch (radioId) {
                    case R.id.radio_front:
                        currCarCamera = frontCarCamera;
                        break;
                    case R.id.radio_rear:
                        currCarCamera = rearCarCamera;
                        break;
                }
                // An empty rear slot shows the offline message, locks the seek bar and stops the
                // ticker.
                if (currCarCamera == null) {
                    progress_layout.setVisibility(View.VISIBLE);
                    tv_loading_speed.setVisibility(View.GONE);
                    tv_loading_toast.setVisibility(View.VISIBLE);
                    tv_loading_toast.setText("摄像头不在线");
                    seek_video.setEnabled(false);
                    setEventSwitchViewVisibility(View.GONE);
                    handler.removeCallbacks(runnable_seekBar);
                } else {
                    seek_video.setEnabled(true);
                    setEventSwitchViewVisibility(View.VISIBLE);
                    // The current position becomes the base offset of the new stream.
                    video_lastLength = video_playLength;
                    String start = DateUtil.getEndYMD_HMS(monitorPeriod.getStartTime(), video_lastLength * 1000);
                    // The map gives a per-camera-ip time in milliseconds, compared below against
                    // the period bounds; a missing map or entry, or a value of 0 or less, skips
                    // both checks.
                    HashMap<String, Long> oldfileMap = ObdEntity.oldfileMap;
                    if (oldfileMap != null) {
                        if (oldfileMap.get(currCarCamera.ip) != null) {
                            long oldfile_time = oldfileMap.get(currCarCamera.ip);
                            if (oldfile_time > 0) {
                                if (DateUtil.getLong(monitorPeriod.endTime) <= oldfile_time) {//结束时间小于文件最小时间，视频不存在
                                    progress_layout.setVisibility(View.VISIBLE);
                                    tv_loading_speed.setVisibility(View.GONE);
                                    tv_loading_toast.setVisibility(View.VISIBLE);
                                    tv_loading_toast.setText("视频源不存在");
                                    seek_video.setEnabled(false);
                                    setEventSwitchViewVisibility(View.GONE);
                                    handler.removeCallbacks(runnable_seekBar);
                                    return;
                                }
                                // Start is moved forward to oldfile_time and the base offset moves
                                // with it; a period that starts 600 s before oldfile_time makes
                                // video_lastLength 600.
                                if (DateUtil.getLongFromYMD_HMS(start) < oldfile_time) {//开始时间小于oldfile_time
                                    start = DateUtil.getStringYMD_HMS(oldfile_time);
                                    video_lastLength = (int) ((oldfile_time - DateUtil.getLong(monitorPeriod.startTime)) / 1000);
                                }

                            }
                        }
                    }
                    initVideo(start);
                }
            }
        });
        // When the seek bar draws a marker at x, the event time label is centred over it; after a
        // jump back to the start, event_time is null and the label hides.
        seek_video.setProgressListener(new MonitorReplaySeekBar.progressListener() {
            @Override
            public void canvasMarkerPosition(float x, float y) {
                if (event_time != null) {
                    tv_popTime.setText(event_time);
                    tv_popTime.setX(x - tv_popTime.getMeasuredWidth() / 2);
                    tv_popTime.setVisibility(View.VISIBLE);
                } else {
                    tv_popTime.setVisibility(View.GONE);
                }
            }
        });

        mVideoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                // Each new stream restarts the ticker one second after it is prepared; pending
                // runs are dropped first so that only one chain remains.
                handler.removeCallbacks(runnable_seekBar);
                handler.postDelayed(runnable_seekBar, 1000);// 打开定时器，执行操作
            }
        });
        mVideoView.setOnVideoSizeChangedListener(new IMediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sar_num, int sar_den) {
                // A nonzero size is treated as the first decoded frame: the error flag and loading
                // overlay are cleared and the event buttons shown.
                if (width != 0) {
                    if (height != 0) {
                        isError = false;
                        progress_layout.setVisibility(View.GONE);
                        setEventSwitchViewVisibility(View.VISIBLE);
                        handler.removeCallbacks(runnable_seekBar);
                        handler.postDelayed(runnable_seekBar, 1000);// 打开定时器，执行操作
                    }
                }
            }
        });
        mVideoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                // This only marks the error and changes the loading text; the retry happens on the
                // next touch of the video.
                isError = true;
                tv_loading_speed.setVisibility(View.GONE);
                tv_loading_toast.setText("视频加载失败，点击屏幕重新加载");
                return false;
            }
        });
        mVideoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Reloads from the same URL, so playback restarts at the start time that stream
                // was opened with.
                if (isError) {
                    tv_loading_speed.setVisibility(View.VISIBLE);
                    tv_loading_toast.setText("视频缓冲中，请稍后...");
                    mVideoView.setVideoPath(play_url);
                    mVideoView.start();
                    return false;
                }
                return false;
            }
        });

        seek_video.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                tv_popTime.setVisibility(View.INVISIBLE);
                // The ticker is stopped during the drag so that it does not overwrite the thumb
                // position.
                progress_onStartTrackingTouch = seekBar.getProgress();
                handler.removeCallbacks(runnable_seekBar);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                progress_onStopTrackingTouch = seekBar.getProgress();
                // Both branches add stop minus start to the base; a base of 100 with a drag from
                // 40 to 70 gives 130.
                if (progress_onStopTrackingTouch > progress_onStartTrackingTouch)
                    video_lastLength = (video_lastLength + (progress_onStopTrackingTouch - progress_onStartTrackingTouch));
                else
                    video_lastLength = (video_lastLength - (progress_onStartTrackingTouch - progress_onStopTrackingTouch));
                // The seek bar is set to the new base and the stream is reopened from the matching
                // time.
                seekBar.setProgress(video_lastLength);
                String start = DateUtil.getEndYMD_HMS(monitorPeriod.getStartTime(), seekBar.getProgress() * 1000);
                tv_playTime.setVisibility(View.VISIBLE);
                tv_playTime.setText(start.split("_")[1]);
                initVideo(start);
            }
        });
    }

    /**
     * 初始化数据
     */
    private void initData() {
        tv_day.setText(monitorPeriod.getStartDate());
        tv_time.setText(monitorPeriod.getStartTime().split("_")[1]);
        tv_startTime.setText(monitorPeriod.getStartTimeCN());
        tv_endTime.setText(monitorPeriod.getEndTimeCN());
        // Period bounds are stored in epoch seconds, and their difference is the seek bar range;
        // 10:00:00 to 10:20:00 gives 1200.
        startTimeL = (DateUtil.getLong(monitorPeriod.startTime) / 1000);
        endTimeL = (DateUtil.getLong(monitorPeriod.endTime) / 1000);
        video_countLength = (int) (endTimeL - startTimeL);
        //标记位
        List<MonitorEvent> monitorEventList = MonitorEventDao.getEventListByMonitorId(Deeper.curLoginUserId + "", monitor_id);
        // With no events, flagXList and eventTimeList stay null and the event buttons are hidden.
        if (monitorEventList.size() > 0) {
            flagXList = new ArrayList<>();
            eventTimeList = new LinkedList<>();
            for (int i = 0; i < monitorEventList.size(); i++) {
                MonitorEvent monitorEvent = monitorEventList.get(i);
                // Offset of the event from the period start in seconds; events before the start
                // are skipped.
                long t = (monitorEvent.time - DateUtil.getLong(monitorPeriod.startTime)) / 1000;
                if (t >= 0) {
                    // Marker position as a fraction of the period, passed through NumberUtil with
                    // 2 as the precision; 300 s into a 1200 s period gives 0.25.
                    float p = (float) t / (float) video_countLength;
                    flagXList.add(NumberUtil.getFloatFromDoubletRoundHalfUp(p, 2));
                    eventTimeList.add(monitorEvent.time / 1000);
                }
            }
            seek_video.setMarkerPosition(flagXList);
        } else {
            tv_pre.setVisibility(View.GONE);
            tv_next.setVisibility(View.GONE);
        }
        seek_video.setProgress(0);
        seek_video.setMax(video_countLength);
        // Playback starts only when onCreate found a camera.
        if (currCarCamera != null) {
            initVideo(monitorPeriod.getStartTime());
        }
    }

    /**
     * Every jump ends here: it shows the loading overlay, builds a new HLS URL from the camera ip
     * with the given start and the period end, and restarts the player. Callers must set
     * video_lastLength to the offset of start first, because runnable_seekBar adds the new
     * stream's position to it.
     */
    private void initVideo(String start) {
        progress_layout.setVisibility(View.VISIBLE);
        tv_loading_speed.setVisibility(View.VISIBLE);
        tv_loading_toast.setVisibility(View.VISIBLE);
        tv_loading_toast.setText("视频缓冲中，请稍后...");
        play_url = "http://" + currCarCamera.ip + ":18080/vod.m3u8?starttime=" + start + "&endtime=" + monitorPeriod.getEndTime();
        tv_playTime.setVisibility(View.GONE);
        mVideoView.setVideoPath(play_url);
        mVideoView.requestFocus();
        mVideoView.start();
        // Restarts the traffic sampler 100 ms later, dropping pending runs so that only one chain
        // runs.
        handler.removeCallbacks(runnable_loading);
        handler.postDelayed(runnable_loading, 100);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_next:
                // Current absolute second; the first event strictly after it becomes the new base.
                // With start 1000, progress 50 and events 1030 and 1090, it picks 1090 and a base
                // of 90.
                long nextL = startTimeL + seek_video.getProgress();
                String nextDate = null;
                for (int i = 0; i < eventTimeList.size(); i++) {
                    long eventL = eventTimeList.get(i);
                    if (eventL > nextL) {
                        video_lastLength = (int) (eventL - (DateUtil.getLong(monitorPeriod.startTime) / 1000));
                        nextDate = DateUtil.getEndYMD_HMS(monitorPeriod.getStartTime(), video_lastLength * 1000);
                        event_time = nextDate.split("_")[1];
                        break;
                    }
                }
                if (nextDate != null) {
                    seek_video.setProgress(video_lastLength);
                    seek_video.notifyPop();
                    initVideo(nextDate);
                } else {
                    ToastUtils.showStringToast(context, "没有下一事件");
                }
                break;
            case R.id.tv_pre:
                // Empty when every event came before the period start.
                if (eventTimeList.isEmpty()) {
                    ToastUtils.showStringToast(context, "没有上一事件");
                    break;
                }
                String date = null;
                long t = startTimeL + seek_video.getProgress();
                long eventLast = eventTimeList.getLast();
                // Before the last event, the loop finds the gap event[i] <= t < event[i+1] and
                // goes to event[i-1], or to the period start when i is 0. Events 1030, 1090 and
                // 1150 with t 1100 select 1030. A position before the first event matches no gap
                // and gives the no-previous toast.
                if (t < eventLast) {
                    for (int i = 0; i < eventTimeList.size() - 1; i++) {
                        long event = eventTimeList.get(i);
                        long eventNext = eventTimeList.get(i + 1);
                        if (t >= event && t < eventNext) {
                            if (i - 1 >= 0) {
                                long eventL = eventTimeList.get(i - 1);
                                video_lastLength = (int) (eventL - (DateUtil.getLong(monitorPeriod.startTime) / 1000));
                                date = DateUtil.getEndYMD_HMS(monitorPeriod.getStartTime(), video_lastLength * 1000);
                                event_time = date.split("_")[1];

                            } else {
                                // Going back to the start clears event_time, so the marker label
                                // hides.
                                video_lastLength = 0;
                                date = DateUtil.getStringYMD_HMS(startTimeL * 1000);
                                event_time = null;
                            }
                            break;
                        }
                    }
                } else {
                    // At or after the last event, the target is the event before it, or the period
                    // start when there is only one event.
                    if (eventTimeList.size() - 2 >= 0) {
                        long eventL = eventTimeList.get(eventTimeList.size() - 2);
                        video_lastLength = (int) (eventL - (DateUtil.getLong(monitorPeriod.startTime) / 1000));
                        date = DateUtil.getEndYMD_HMS(monitorPeriod.getStartTime(), video_lastLength * 1000);
                        event_time = date.split("_")[1];
                    } else {
                        video_lastLength = 0;
                        date = DateUtil.getStringYMD_HMS(startTimeL * 1000);
                        event_time = null;
                    }
                }
                if (date != null) {
                    seek_video.setProgress(video_lastLength);
                    seek_video.notifyPop();
                    initVideo(date);
                } else {
                    ToastUtils.showStringToast(context, "没有上一事件");
                }
                break;
            // Enters clip mode: the download controls replace the loading overlay and the event
            // buttons.
            case R.id.iv_cut:
                progress_layout.setVisibility(View.GONE);
                iv_download.setVisibility(View.VISIBLE);
                tv_cancel.setVisibility(View.VISIBLE);
                layout_downloadProgress.setVisibility(View.VISIBLE);
                setEventSwitchViewVisibility(View.GONE);
                break;
            case R.id.tv_cancel:
                // During a download, cancel stops it and resumes playback but stays in clip mode;
                // otherwise it leaves clip mode. Either way the selection is reset.
                if (videoDownRunnable != null) {
                    videoDownRunnable.Cancel();
                    radio_rear.setEnabled(true);
                    radio_front.setEnabled(true);
                    mVideoView.start();
                    iv_download.setVisibility(View.VISIBLE);
                    videoDownRunnable = null;
                } else {
                    iv_download.setVisibility(View.GONE);
                    tv_cancel.setVisibility(View.GONE);
                    layout_downloadProgress.setVisibility(View.GONE);
                    setEventSwitchViewVisibility(View.VISIBLE);
                }
                initDownloadView();
                break;
            case R.id.iv_download:
                // Needs an end after the begin; both are 0 until they are set.
                if (time_end - time_begin <= 0) {
                    ToastUtils.showStringToast(context, "下载区间不符合下载要求，请重新选择");
                    break;
                }
                radio_rear.setEnabled(false);
                radio_front.setEnabled(false);
                ToastUtils.showStringToast(context, "请稍等，视频正在下载中");
                iv_download.setVisibility(View.GONE);
                iv_download_start.setImageResource(R.drawable.u_start_e);
                iv_download_end.setImageResource(R.drawable.u_end);
                // Playback and the ticker stop, and the camera switch stays locked until code 201
                // or cancel.
                mVideoView.pause();
                handler.removeCallbacks(runnable_seekBar);
                // The range is widened outward to 4-second boundaries; seconds go in and
                // milliseconds come back.
                time_begin = alignToFourSeconds(time_begin / 1000, true);
                time_end = alignToFourSeconds(time_end / 1000, false);
                // The runnable gets the handler and reports back through MSG_DOWN_TOTAL,
                // MSG_DOWN_SIZE and MSG_DOWN_ERROR.
                videoDownRunnable = new VideoDownRunnable(context, monitor_id, monitorPeriod.getStartTime(), time_begin, time_end, handler, currCarCamera, 2);
                new Thread(videoDownRunnable).start();
                break;
            case R.id.iv_download_start:
                iv_download_start.setImageResource(R.drawable.u_start_e);
                iv_download_end.setImageResource(R.drawable.u_end_e);
                iv_download_start.setEnabled(false);
                iv_download_end.setEnabled(true);
                // Marks the begin on the seek bar and removes any earlier end marker; only the end
                // button stays enabled.
                seek_video.notifyDownloadStart();
                seek_video.notifyRemoveEnd();
                // Seek bar progress is in seconds, so it is scaled to milliseconds here.
                time_begin = seek_video.getProgress() * 1000;
                time_end = 0;
                break;
            case R.id.iv_download_end:
                time_end = seek_video.getProgress() * 1000;
                iv_download_start.setImageResource(R.drawable.u_start);
                iv_download_end.setImageResource(R.drawable.u_end);
                iv_download_start.setEnabled(true);
                iv_download_end.setEnabled(false);
                seek_video.notifyDownloadEnd();
                // Selection length in whole seconds; above 180 the end is pulled to begin plus 180
                // s. Begin 30000 ms with end 250000 ms is 220 s, so the end becomes 210000 ms. An
                // end before the begin gives a negative length, which iv_download rejects.
                long time = (time_end - time_begin) / 1000;
                String toast = DateUtil.getHSM(monitorPeriod.getStartTime(), time_begin) + "-" + DateUtil.getHSM(monitorPeriod.getStartTime(), time_end) + " 剪切时长" + time + "秒";
                if (time > 180) {
                    toast = "开始【" + DateUtil.getHSM(monitorPeriod.getStartTime(), time_begin) + "】 时间长已超过180秒，调整为180秒";
                    time_end = time_begin + (180 * 1000);
                }
                tv_download_toast.setText(toast);

                break;
            default:
                break;
        }
    }

    /**
     * Runs after layout on every focus change: it stretches the download bar between the start and
     * end icons and hides the clip panel again.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        iv_download_start.getLocationOnScreen(start_location);
        iv_download_end.getLocationOnScreen(end_location);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // With the icons at x 100 and 900 and a 40 px wide start icon, the bar gets width 800 and
        // a left margin of 120.
        params.width = end_location[0] - start_location[0];
        params.leftMargin = start_location[0] + iv_download_start.getWidth() / 2;
        params.height = iv_download_end.getHeight();
        seek_download.setLayoutParams(params);
        seek_download.setProgress(0);
        layout_downloadProgress.setVisibility(View.GONE);
    }

    /**
     * 校准时间 整4余数
     */
    private long alignToFourSeconds(long time, boolean isStart) {
        // Start times round down and end times round up to a multiple of 4 seconds. As a start, 10
        // s becomes 8000 ms; as an end, it becomes 12000 ms; 12 s stays 12000 ms either way.
        long remainder = time % 4;
        if (isStart) {
            if (remainder != 0) {
                time = time - remainder;
            }
        } else {
            if (remainder != 0) {
                time = time - remainder + 4;
            }
        }
        return time * 1000;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only the progress ticker stops here; the traffic sampler keeps running until onDestroy.
        handler.removeCallbacks(runnable_seekBar);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a running download and removes both timers from the handler.
        if (videoDownRunnable != null) {
            videoDownRunnable.Cancel();
            videoDownRunnable = null;
        }
        if (runnable_loading != null)
            handler.removeCallbacks(runnable_loading);
        if (runnable_seekBar != null)
            handler.removeCallbacks(runnable_seekBar);
    }

    /**
     * Swipe state: the x where the touch began, the latest x, and the target time built during the
     * swipe, which is null when no seek happened.
     */
    float begin_x = 0, end_x = 0;
    String start = null;

    /**
     * Horizontal swipes in the top 70% of the display height scrub playback: moves preview a
     * target time on the seek bar and label, and lifting the finger opens the stream there.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        /**
         * 设置播放区滑动时自动播放
         */
        if (event.getY() < 0.7 * DeviceUtil.getDisplayHeight(CarApplication.context)) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    if (currCarCamera != null) {
                        start = null;
                        begin_x = event.getX();

                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (currCarCamera != null) {
                        handler.removeCallbacks(runnable_seekBar);
                        end_x = event.getX();
                        // Moves of 20 px or less are ignored, so a tap does not seek.
                        if (Math.abs(end_x - begin_x) > 20) {
                            mVideoView.pause();
                            // A swipe all the way to the screen edge moves up to 120 s. Rightward
                            // distance is scaled by the room to the right edge, leftward by the
                            // room to the left. On a 1080 px wide screen, begin 540 and end 810
                            // gives +60 s; begin 600 and end 300 gives -60 s.
                            if (end_x > begin_x)
                                video_lastLength = video_playLength + (int) (((end_x - begin_x) / (com.belroria.carinternet.mrocker.util.DeviceUtil.getWidth() - begin_x) * 120));
                            else {
                                video_lastLength = video_playLength - (int) (((begin_x - end_x) / (begin_x) * 120));
                            }
                            // The target is clamped to the range 0 to video_countLength.
                            if (video_lastLength < 0)
                                video_lastLength = 0;
                            if (video_lastLength > video_countLength)
                                video_lastLength = video_countLength;
                            start = DateUtil.getEndYMD_HMS(monitorPeriod.getStartTime(), video_lastLength * 1000);
                            tv_playTime.setVisibility(View.VISIBLE);
                            tv_playTime.setText(start.split("_")[1]);
                            seek_video.setProgress(video_lastLength);
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (currCarCamera != null) {
                        // Without a seek the ticker simply resumes; the seek bar shows the stream
                        // base until the ticker recalculates a second later.
                        video_playLength = video_lastLength;
                        if (start != null) {
                            progress_layout.setVisibility(View.VISIBLE);
                            initVideo(start);
                        } else {
                            tv_playTime.setVisibility(View.GONE);
                            seek_video.setProgress(video_playLength);
                            handler.removeCallbacks(runnable_seekBar);
                            handler.postDelayed(runnable_seekBar, 1000);// 打开定时器，执行操作
                        }
                    }
                    break;
            }
        }
        // Returns true for every event, including touches below the scrub area.
        return true;

    }
}
