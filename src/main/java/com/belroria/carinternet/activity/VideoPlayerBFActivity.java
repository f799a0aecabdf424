/*
 * Plays back recorded camera video for a car trip as an HLS stream, keeps the trip's GPS track in
 * a small map, and lets the user cut a range of up to 180 seconds and download it. onCreate reads
 * start, end and trip_id from the intent extras and asks CFListProtocol for the camera's first
 * frame time. The reply in mHandler builds play_url from that time to the trip end, and
 * initVideoView starts the player. InitDataProtocol separately delivers the track points. Three
 * main-thread Handler loops refresh the seek bar, the download speed text and the track. They
 * share CurrentTime and time (seconds from initStart), max (milliseconds) and the clip bounds
 * time_begin and time_end.
 */
package com.belroria.carinternet.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.belroria.carinternet.BaseActivityMonitorService;
import com.belroria.carinternet.CarApplication;
import com.belroria.carinternet.R;
import com.belroria.carinternet.bean.List_LineInfo;
import com.belroria.carinternet.constant.Constant;
import com.belroria.carinternet.dao.CarLocusDao;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.entity.CarLocus;
import com.belroria.carinternet.entity.User;
import com.belroria.carinternet.media.widget.VideoViewBF;
import com.belroria.carinternet.net.downloader.VideoDownRunnable;
import com.belroria.carinternet.protocol.CFListProtocol;
import com.belroria.carinternet.protocol.InitDataProtocol;
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.carinternet.utils.DensityUtil;
import com.belroria.carinternet.utils.DeviceUtil;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.StringUtils;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.carinternet.view.MyProgressBar;
import com.belroria.carinternet.view.draw.MyDrawImage;
import com.belroria.carinternet.view.draw.MyDrawRect;
import com.belroria.carinternet.view.draw.MyDrawText;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * Every clickable control registers this activity, so all button logic runs through the single
 * onClick switch, keyed by view id.
 */
public class VideoPlayerBFActivity extends BaseActivityMonitorService implements View.OnClickListener{
    private static final String TAG = VideoPlayerBFActivity.class.getSimpleName();
    /**
     * Icon for the start-of-trip marker, used by drawMarker at index 0; markb is the icon for the
     * last track point.
     */
    BitmapDescriptor marka = BitmapDescriptorFactory.fromResource(R.drawable.icon_st);
    BitmapDescriptor markb = BitmapDescriptorFactory.fromResource(R.drawable.icon_en);
    private VideoViewBF mVideoView;
    private TextView cutbut;
    private Bundle bundle;
    private String play_url;
    private TextView mEndTime, mCurrentTime, down, hidebut, cancel;
    private SeekBar seekBar;
    private LinearLayout layout_footer;
    private RelativeLayout layout_top;
    private TextView tv_toast, tv_name;
    private RelativeLayout progress_layout;
    private ImageView arr, leftarr, bfarr, rightarr, iv_arrButton;
    private List<CarLocus> carLocusList;
    private RelativeLayout seekSetLayout;
    private ImageView iv_arrStart, iv_arrEnd;
    private RelativeLayout layshowmap = null;
    private FrameLayout showTimeFrame, huizhiFrame;
    private TextView tv_num, tv_bfTime, textDown;
    private MapView mMapView = null;
    private AMap mAMap = null;
    private MyDrawImage beforeDrawImage;
    private MyDrawImage afterDrawImage;
    private MyDrawRect bigRect;
    private MyDrawRect jinduRect;
    private MyDrawText jinduDesc;
    private InitCanvasThread initCanvasThread;
    /**
     * Set in initVideoView from the span initStart to end. The seek bar's maximum is max/1000, so
     * bar units are seconds.
     */
    private long max; //时间上限，毫秒为单位
    /**
     * Always written as time plus the player position in whole seconds, so it counts from
     * initStart and not from the start of the current stream.
     */
    private int CurrentTime; //当前回放时间，秒为单位
    private Context context = null;
    private MyDrawText rectDesc;
    /**
     * Filled nowhere in this class; only declared with an empty list.
     */
    List<List_LineInfo> initDataList = new ArrayList<>();
    /**
     * Written by showMap and hideMap and read through isShowMap; the drawing code itself does not
     * check it.
     */
    private boolean showMap = true;
    /**
     * Becomes true only in onPrepared when a real trip id is present; the track runnable advances
     * its counter either way but draws only when this is set.
     */
    private boolean isHaveMap = false;
    /**
     * Tracks whether the top and footer bars are visible; a tap with no horizontal movement flips
     * it in onTouchEvent.
     */
    private boolean isShow = true;
    /**
     * Built in onWindowFocusChanged once layout has given the arrows screen positions. It spans
     * from the centre of the start arrow to the centre of the end arrow and frames the range text.
     */
    private Rect rect_big;

    /**
     * Null until InitDataProtocol succeeds; InitCanvasThread checks for null before drawing, and
     * the step runnable reads its size.
     */
    private List<LatLng> latLngList;
    private List<String> dateList;


    /**
     * 下载相关参数
     */
    private long time_begin = 0;
    /**
     * Clip end in milliseconds from initStart, paired with time_begin; both are reset to 0 by
     * initDownView, so down rejects a range until both are chosen again.
     */
    private long time_end = 0;
    /**
     * Ensures that only one success or error toast appears per download; it is set back to true
     * when a download starts.
     */
    private boolean info_down = true;
    /**
     * Screen x of the seek bar's left edge, recorded in onWindowFocusChanged; the range markers
     * are placed at this x plus a share of the bar width.
     */
    private int seek_width_x;
    private int seek_height_y;
    /**
     * Screen positions of the start and end arrows; dlProgressDraw and the range text derive their
     * coordinates from them.
     */
    private int[] start_location = new int[2];
    private int[] end_location = new int[2];


    /**
     * True means the next hidebut press shows the map; each press runs the matching show or hide
     * and then flips the flag.
     */
    private boolean isShowingMap = true;
    /**
     * Holds the running download so cancel and the success path can stop it; it stays null until
     * the first download starts.
     */
    private VideoDownRunnable videoDownRunnable;

    /**
     * Sends a "ControlService" broadcast with status close while the player is visible; onDestroy
     * sends the matching open.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Intent intent = new Intent();
        intent.putExtra("status", "close");
        intent.setAction("ControlService");
        sendBroadcast(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playerbf);
        context = VideoPlayerBFActivity.this;
        // Missing extras become an empty Bundle, so the getString calls below return null and the
        // defaults apply instead of throwing.
        bundle = getIntent().getExtras()==null ? new Bundle() : getIntent().getExtras();

        // initStart is the fixed reference time for the seek bar and the track; start moves with
        // each seek, but both begin equal here.
        initStart = StringUtils.isEmpty(bundle.getString("start")) ? Constant.TEST_START_TIME : bundle.getString("start") ;
        start = initStart;
        end = StringUtils.isEmpty(bundle.getString("end"))? Constant.TEST_END_TIME : bundle.getString("end") ;
        // A null or empty trip id is replaced by "0" below. "0" marks playback without a track, so
        // no track data is requested and the trip arrows stay disabled.
        trip_id = bundle.getString("trip_id");
        User user = UserDao.getUser();
        // The trip list for the current user and car supports the previous and next arrows; index
        // must end as the position of trip_id in this list.
        carLocusList = CarLocusDao.getListCarLocus(user.userid + "",user.carnumber);
        initView();
        if(trip_id!=null && !trip_id.equals("")){
            new InitDataProtocol(trip_id, mHandler).execute();
            // Counts the entries before the first match. If nothing matches, index ends equal to
            // the list size, so a later left press loads the last entry.
            for (CarLocus carLocus : carLocusList) {
                if(!carLocus.l_id.equals(trip_id)){
                    index++;
                }else{
                    break;
                }
            }
        }else {
            trip_id = "0";
        }
        // The CF list query covers one hour from start; for example, a start of 10:00:00 queries
        // up to 11:00:00. The trip arrows query only 30 minutes.
        long end_time = DateUtil.getLongFromYMD_HMS(DateUtil.getEndYMD_HMS(start, 3600000L));
        new CFListProtocol(mHandler, DateUtil.getLongFromYMD_HMS(start), end_time).execute();
        // Runs each time a stream has been prepared, which includes every seek because seeks call
        // setVideoPath again. The cut and hide buttons become usable only from here, and the seek
        // bar loop restarts one second later.
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (!trip_id.equals("0")) {
                    isHaveMap = true;
                    // Removes the placeholder view from the map container and clears old overlays
                    // before the track is redrawn for this stream. hideMap then collapses the map
                    // and drops any pending track step.
                    layshowmap.removeView(findViewById(R.id.replaceArea));
                    clearOverlay();
                    handlerReset.removeCallbacks(runnable);
                    handlerReset.postDelayed(runnable, 100);
                    hideMap();
                }else {
                    hideMap();
                }
                cutbut.setEnabled(true);
                hidebut.setEnabled(true);
                handlerSeekBar.removeCallbacks(runnableSeekBar);
                handlerSeekBar.postDelayed(runnableSeekBar, 1000);
            }
        });

        // A non-zero video size is treated as the first frame being ready. It hides the loading
        // overlay, clears the error flag and enables play, plus the trip arrows when a trip
        // exists.
        mVideoView.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                if(width!=0 && height!=0 ){
                    progress_layout.setVisibility(View.GONE);
                    isError = false;
                    bfarr.setImageResource(R.drawable.u_play);
                    bfarr.setEnabled(true);
                    if (!trip_id.equals("0")) {
                        rightarr.setEnabled(true);
                        leftarr.setEnabled(true);
                    }
                }
            }
        });

        // Marks the stream as failed so that the next touch on the video reloads it; the speed
        // text is hidden while the error text is shown.
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                textDown.setVisibility(View.GONE);
                tv_toast.setText("视频加载失败，点击屏幕重新加载");
                isError = true;
                return false;
            }
        });

        // Only reloads when isError is set, using the unchanged play_url. Returning false leaves
        // the touch unconsumed by this listener.
        mVideoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(isError){
                    textDown.setVisibility(View.VISIBLE);
                    mVideoView.setVideoPath(play_url);
                    tv_toast.setText("长时间连接不上，请点击屏幕尝试重播");
                    mVideoView.start();
                }
                return false;
            }
        });

        // initMap needs mMapView to be assigned first.
        mMapView = (MapView) findViewById(R.id.bmapView);
        initMap();

        /**下载速度展示*/
        handlerDown.removeCallbacks(runnabledown);
        // The speed loop starts 100 ms after creation, then repeats every second until onDestroy
        // removes it.
        handlerDown.postDelayed(runnabledown, 100);
    }


    /**
     * Binds the views and wires listeners. Play, the trip arrows, cut and hide start disabled; the
     * prepared and size-changed callbacks enable them once playback is ready.
     */
    private void initView(){
        tv_bfTime = (TextView) findViewById(R.id.tv_bfTime);
        mVideoView = (VideoViewBF) findViewById(R.id.video_view);
        layshowmap = (RelativeLayout) findViewById(R.id.layshowmap);
        layout_top = (RelativeLayout) findViewById(R.id.layout_top);
        layout_footer = (LinearLayout) findViewById(R.id.layout_footer);
        seekSetLayout = (RelativeLayout) findViewById(R.id.seekSetLayout);
        progress_layout = (RelativeLayout) findViewById(R.id.progress_layout);
        showTimeFrame = (FrameLayout) findViewById(R.id.showTimeFrame);
        huizhiFrame = (FrameLayout) findViewById(R.id.showhuizhiFrame);
        iv_arrStart = (ImageView) findViewById(R.id.arrStart);
        iv_arrEnd = (ImageView) findViewById(R.id.arrEnd);
        cancel = (TextView) findViewById(R.id.cancel);
        seekBar = (SeekBar) findViewById(R.id.mediacontroller_seekbar);
        tv_toast = (TextView) findViewById(R.id.tv_toast);
        textDown = (TextView) findViewById(R.id.textDown);
        hidebut = (TextView) findViewById(R.id.hidebut);
        down = (TextView) findViewById(R.id.down);
        arr = (ImageView) findViewById(R.id.arr);
        tv_name = (TextView) findViewById(R.id.tv_name);
        mEndTime = (TextView) findViewById(R.id.timeer);
        mCurrentTime = (TextView) findViewById(R.id.curtimeer);
        cutbut = (TextView) findViewById(R.id.cutbut);
        leftarr = (ImageView) findViewById(R.id.leftarr);
        bfarr = (ImageView) findViewById(R.id.bfarr);
        rightarr = (ImageView) findViewById(R.id.rightarr);
        iv_arrButton = (ImageView) findViewById(R.id.iv_arrButton);
        tv_num = (TextView) findViewById(R.id.tv_time);

        leftarr.setEnabled(false);
        bfarr.setEnabled(false);
        rightarr.setEnabled(false);
        leftarr.setOnClickListener(this);
        bfarr.setOnClickListener(this);
        rightarr.setOnClickListener(this);

        cutbut.setEnabled(false);
        hidebut.setEnabled(false);
        arr.setOnClickListener(this);
        cutbut.setOnClickListener(this);
        iv_arrStart.setOnClickListener(this);
        iv_arrEnd.setOnClickListener(this);
        hidebut.setOnClickListener(this);
        cancel.setOnClickListener(this);
        down.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(mSeekListener);
    }
    /**
     * Recomputes the time range from initStart and end and plays whatever play_url holds when
     * called. For example, 10:00:00 to 10:20:00 gives max 1,200,000 ms and a bar maximum of 1200.
     * The local start and end only build the title text and hide the fields.
     */
    private void initVideoView(){
        max = (int) DateUtil.getBetweenStartAndEnd(initStart, end);
        long s = DateUtil.getLongFromYMD_HMS(initStart);
        long e = DateUtil.getLongFromYMD_HMS(end);
        String day = DateUtil.getMonthAndDate(s);
        String start = DateUtil.getHms(s);
        String end = DateUtil.getHms(e);
        tv_name.setText(day + " "+start + "-" + end);
        mEndTime.setText("/"+DateUtil.generateTime(max));
        mCurrentTime.setText(DateUtil.generateTime(0));
        seekBar.setMax((int) max/1000);
        seekBar.setProgress(0);
        // Both offsets restart at 0 because play_url begins at initStart, so the player position
        // alone equals the elapsed seconds.
        CurrentTime = 0;
        time = 0;
        mVideoView.setVideoPath(play_url);
        mVideoView.requestFocus();
        mVideoView.start();
    }

    /**
     * Returns the screen from clip or download mode to normal playback: clears the range,
     * re-enables every control, removes the drawn markers, text and progress bar, and resumes
     * paused playback. It is reached from cancel, from download error, exists and success, and
     * from dlProgressDraw on completion.
     */
    private void initDownView(){
        time_begin = 0;
        time_end = 0;
        leftarr.setEnabled(true);
       	bfarr.setEnabled(true);
       	rightarr.setEnabled(true);

        iv_arrStart.setImageResource(R.drawable.u_start);
        iv_arrEnd.setImageResource(R.drawable.u_end);
        iv_arrStart.setEnabled(true);
        iv_arrEnd.setEnabled(true);
        down.setText("下载");
        down.setEnabled(true);

        if(afterDrawImage!=null)
            seekSetLayout.removeView(afterDrawImage);
        if(beforeDrawImage!=null)
            seekSetLayout.removeView(beforeDrawImage);
        if (rectDesc!=null)
            huizhiFrame.removeView(rectDesc);
        if(jinduDesc != null)
            huizhiFrame.removeView(jinduDesc);
        if(jinduRect!=null)
            huizhiFrame.removeView(jinduRect);
        // The u_play icon means playing in this screen, matching what bfarr shows after start.
        if(!mVideoView.isPlaying()){
            bfarr.setImageResource(R.drawable.u_play);
            mVideoView.start();
        }
        // Bar updates stopped while downloading start again 100 ms later.
        handlerSeekBar.postDelayed(runnableSeekBar, 100);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        int[] location = new int[2];
        seekBar.getLocationOnScreen(location);
        if(location!=null){
            seek_width_x = location[0];
            seek_height_y = location[1];
        }
        iv_arrStart.getLocationOnScreen(start_location);
        iv_arrEnd.getLocationOnScreen(end_location);

        // The rectangle starts at the start arrow's horizontal centre and top, and ends at the end
        // arrow's centre and bottom.
        rect_big = new Rect(start_location[0]+iv_arrStart.getWidth()/2, start_location[1], end_location[0]+iv_arrEnd.getWidth()/2, end_location[1]+iv_arrEnd.getHeight());
        bigRect = new MyDrawRect(context, rect_big,34, 62, 94);
        huizhiFrame.addView(bigRect);
        showTimeFrame.setVisibility(View.GONE);
        huizhiFrame.setVisibility(View.GONE);
    }

    /**
     * The drawing thread waits a second and then redraws the track up to the current playback
     * position through initCanvas.
     */
    public void resetMap(){
        handlerReset.removeCallbacks(runnable);
        // A new drawing thread starts unless one is still running. hideMap interrupts a running
        // one and clears the field.
        if (initCanvasThread==null || !initCanvasThread.isAlive()){
            initCanvasThread = new InitCanvasThread();
            initCanvasThread.start();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.arr:
                finish();
                break;
            case R.id.cutbut:
                // Enters clip mode: the range frames and the cancel and down buttons appear, and
                // cut and hide are hidden until cancel or a finished download.
                showTimeFrame.setVisibility(View.VISIBLE);
                huizhiFrame.setVisibility(View.VISIBLE);
                hidebut.setVisibility(View.GONE);
                cancel.setVisibility(View.VISIBLE);
                down.setVisibility(View.VISIBLE);
                cutbut.setVisibility(View.GONE);
                break;
            case R.id.down:
                // Rejects a range whose end is not after its start; for example, an end never set,
                // still 0, with a begin of 5000 gives -5000.
                if(time_end - time_begin<=0){
                    ToastUtils.showStringToast(context, "下载区间不符合下载要求，请重新选择");
                }else{//开始下载
                    ToastUtils.showStringToast(context, "请稍等，视频正在下载中");
                    down.setText("下载中");
                    down.setEnabled(false);
                    iv_arrStart.setImageResource(R.drawable.u_start_e);
                    iv_arrEnd.setImageResource(R.drawable.u_end);
                    iv_arrStart.setEnabled(false);
                    iv_arrEnd.setEnabled(false);
                    leftarr.setEnabled(false);
                    bfarr.setEnabled(false);
                    rightarr.setEnabled(false);
                    info_down = true;
                    // time_begin and time_end hold milliseconds, so they go to seconds for
                    // alignToFourSeconds, which hands back milliseconds on the widened 4-second grid.
                    time_begin = alignToFourSeconds(time_begin/1000, true);
                    time_end = alignToFourSeconds(time_end/1000, false);
                    // The download runs on its own thread and reports back through
                    // handlerVideoDown. Playback is paused and bar updates stop until initDownView
                    // restarts them.
                    videoDownRunnable = new VideoDownRunnable(VideoPlayerBFActivity.this, trip_id, initStart, time_begin, time_end, handlerVideoDown);
                    new Thread(videoDownRunnable).start();
                    mVideoView.pause();
                    bfarr.setImageResource(R.drawable.u_pause);
                    handlerSeekBar.removeCallbacks(runnableSeekBar);
                }
                break;
            // Leaves clip mode and cancels any running download before initDownView resets the
            // drawing and the range.
            case R.id.cancel:
                hidebut.setVisibility(View.VISIBLE);
                cutbut.setVisibility(View.VISIBLE);
                down.setEnabled(true);
                showTimeFrame.setVisibility(View.GONE);
                huizhiFrame.setVisibility(View.GONE);
                cancel.setVisibility(View.GONE);
                down.setVisibility(View.GONE);
                leftarr.setEnabled(true);
                bfarr.setEnabled(true);
                rightarr.setEnabled(true);
                if (videoDownRunnable!=null) {
                    videoDownRunnable.Cancel();
                }
                initDownView();
                break;
            case R.id.hidebut:
                // Each branch sets the button's selected state from the old flag value before
                // flipping it.
                if (isShowingMap){
                    showMap();
                    hidebut.setSelected(isShowingMap);
                    isShowingMap = false;
                }else {
                    hideMap();
                    hidebut.setSelected(isShowingMap);
                    isShowingMap = true;
                }
                break;
            case R.id.leftarr:
                // Moves one entry back in carLocusList. At index 0 this gives -1, so the else
                // branch shows a toast and restores 0.
                index--;
                if(index>=0) {
                    ToastUtils.showStringToast(context, "正在加载上一段行程的视频");
                    CarLocus carLocus = carLocusList.get(index);
                    progress_layout.setVisibility(View.VISIBLE);
                    // The trip times are in seconds, so they are multiplied by 1000 for the
                    // millisecond formatter; start and initStart both reset to the new trip start.
                    start = initStart = DateUtil.getStringYMD_HMS(carLocus.l_start_time * 1000L);
                    end = DateUtil.getStringYMD_HMS(carLocus.l_end_time * 1000L);
                    long end_time = DateUtil.getLongFromYMD_HMS(DateUtil.getEndYMD_HMS(start, 1800000L));
                    // Queries 30 minutes of camera frames; the reply rebuilds play_url and calls
                    // initVideoView again.
                    new CFListProtocol(mHandler, DateUtil.getLongFromYMD_HMS(start), end_time).execute();
                    hidebut.setVisibility(View.VISIBLE);
                    cutbut.setVisibility(View.VISIBLE);
                    showTimeFrame.setVisibility(View.GONE);
                    huizhiFrame.setVisibility(View.GONE);
                    cancel.setVisibility(View.GONE);
                    down.setVisibility(View.GONE);
                    initVideoView();
                }else{
                    ToastUtils.showStringToast(context, "当前视频，已经是最新行程回放");
                    index++;
                }
                break;
            case R.id.bfarr:
                // The icons show the new state: u_pause after pausing and u_play after starting.
                if(mVideoView.isPlaying()){
                    mVideoView.pause();
                    bfarr.setImageResource(R.drawable.u_pause);
                }else{
                    mVideoView.start();
                    bfarr.setImageResource(R.drawable.u_play);
                }
                break;
            case R.id.rightarr:
                // Mirror of leftarr. Stepping past the last entry is undone, so index never stays
                // at the list size.
                index++;
                if(index<carLocusList.size()) {
                    ToastUtils.showStringToast(context, "正在加载下一段行程的视频");
                    CarLocus carLocus = carLocusList.get(index);
                    progress_layout.setVisibility(View.VISIBLE);
                    start = initStart = DateUtil.getStringYMD_HMS(carLocus.l_start_time * 1000L);
                    end = DateUtil.getStringYMD_HMS(carLocus.l_end_time * 1000L);
                    long end_time = DateUtil.getLongFromYMD_HMS(DateUtil.getEndYMD_HMS(start, 1800000L));
                    new CFListProtocol(mHandler, DateUtil.getLongFromYMD_HMS(start), end_time).execute();
                    hidebut.setVisibility(View.VISIBLE);
                    cutbut.setVisibility(View.VISIBLE);
                    showTimeFrame.setVisibility(View.GONE);
                    huizhiFrame.setVisibility(View.GONE);
                    cancel.setVisibility(View.GONE);
                    down.setVisibility(View.GONE);
                    initVideoView();
                }else{
                    ToastUtils.showStringToast(context, "当前视频，已经是最后一个行程的回放");
                    index--;
                }
                break;
            case R.id.arrStart:
                iv_arrStart.setImageResource(R.drawable.u_start_e);
                iv_arrEnd.setImageResource(R.drawable.u_end_e);

                // time_begin ends as CurrentTime in milliseconds, the playback second shown on the
                // bar.
                time_begin = seekBar.getProgress()*1000;
                time_begin = CurrentTime * 1000 ;
                
                if (afterDrawImage!=null)
                    seekSetLayout.removeView(afterDrawImage);
                if (rectDesc!=null)
                    huizhiFrame.removeView(rectDesc);
                if (beforeDrawImage!=null)
                    seekSetLayout.removeView(beforeDrawImage);

                // The float multiply avoids integer division. For example, progress 300 of a 1200
                // maximum on an 800 px bar gives 200 px from the bar's left edge.
                int seek_w = (int) (seekBar.getProgress()*1f/seekBar.getMax()*seekBar.getWidth());
                beforeDrawImage = new MyDrawImage(context, seek_width_x+seek_w, seek_height_y, seekBar.getHeight(), 1);
                seekSetLayout.addView(beforeDrawImage);
                break;
            // Sets the clip end at the current second and shows the range length as text between
            // the arrows.
            case R.id.arrEnd:
                iv_arrStart.setImageResource(R.drawable.u_start);
                iv_arrEnd.setImageResource(R.drawable.u_end);

                time_end = seekBar.getProgress()*1000;
                time_end = CurrentTime * 1000 ;
                
                
                if (afterDrawImage!=null)
                    seekSetLayout.removeView(afterDrawImage);
                int seek_w2 = (int) (seekBar.getProgress()*1f/seekBar.getMax()*seekBar.getWidth());
                afterDrawImage = new MyDrawImage(context, seek_width_x+seek_w2, seek_height_y, seekBar.getHeight(), 2);
                seekSetLayout.addView(afterDrawImage);
                if (rectDesc!=null)
                    huizhiFrame.removeView(rectDesc);
                // The length is measured before clamping, so the normal text uses the chosen end.
                // For example, time_begin 60000 and time_end 300000 give 240 s, which exceeds 180,
                // so time_end becomes 240000 and the clamped text is shown.
                long time = (time_end-time_begin)/1000;
                String toast = DateUtil.getHSM(initStart,time_begin)+"-"+DateUtil.getHSM(initStart,time_end)+" 剪切时长"+(time)+"秒";
                if (time>180){
                    toast = "开始【"+DateUtil.getHSM(initStart,time_begin)+"】 时间长已超过180秒，调整为180秒";
                    time_end = time_begin+1000*180;
                }
                // The text sits a quarter of the way from the start arrow towards the end arrow,
                // at two thirds of the arrow height.
                rectDesc = new MyDrawText(context, rect_big, start_location[0]+iv_arrStart.getWidth()/2+(end_location[0]-start_location[0])*0.25f,start_location[1]+iv_arrEnd.getHeight()/3*2, toast, true);
                huizhiFrame.addView(rectDesc);
                break;
        }
    }

    /**
     * size is the amount downloaded so far in the units VideoDownRunnable reports, and p is its
     * percentage of maxDown. For example, arrows 400 px apart with size 250 of maxDown 1000 give a
     * 100 px bar and "25%".
     */
    private void dlProgressDraw(int size, int p){
        if(p>0 ){
            if (rectDesc!=null)
                huizhiFrame.removeView(rectDesc);
            if (jinduDesc!=null)
                huizhiFrame.removeView(jinduDesc);
            // Progress text replaces the range text and is centred halfway between the arrows.
            jinduDesc = new MyDrawText(context, null, start_location[0]+iv_arrStart.getWidth()/2+(end_location[0]-start_location[0])*0.5f,start_location[1]+iv_arrEnd.getHeight()/3*2, p+"%", true);
            huizhiFrame.addView(jinduDesc);
            if (jinduRect!=null)
                huizhiFrame.removeView(jinduRect);
            int add_r = (int) ((end_location[0]-start_location[0])*1f*size/maxDown);
            Rect rect = new Rect(start_location[0]+iv_arrStart.getWidth()/2, start_location[1], start_location[0]+iv_arrStart.getWidth()/2+add_r, start_location[1]+ iv_arrStart.getHeight());
            jinduRect = new MyDrawRect(context, rect, 66, 123, 189);
            huizhiFrame.addView(jinduRect);
        }
        // On completion it posts message 2 to the download handler, which shows the success toast
        // and resets clip mode.
        if(size == maxDown){
        	handlerVideoDown.sendEmptyMessage(2);
        	initDownView();
        }
    }
    
    //***********************分割线，以下为地图获取行驶轨迹*****************************

    /**
     * 地图初始化
     */
    private void initMap() {
        // Zoom 17 is applied once; drawLine and drawMarker later move the camera without changing
        // the zoom.
        mAMap = mMapView.getMap();
        CameraUpdate cameraUpdate = CameraUpdateFactory.zoomTo(17);
        mAMap.animateCamera(cameraUpdate);
        // Removes the map view's direct ZoomControls and ImageView children.
        for (int k=0; k<mMapView.getChildCount(); k++){
            View childview = mMapView.getChildAt(k);
            if (childview instanceof ZoomControls
                    || childview instanceof ImageView) {
                mMapView.removeView(childview);
            }
        }
    }

    /**
     * Sizes the map box to 200 by 120 dp scaled by DensityUtil.getBiLv, then redraws the track to
     * the current position.
     */
    public void showMap(){
        showMap = true;
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) layshowmap.getLayoutParams();
        lp.width = DensityUtil.dip2px(context, 200*DensityUtil.getBiLv(this));
        lp.height = DensityUtil.dip2px(context, 120*DensityUtil.getBiLv(this));
        layshowmap.setLayoutParams(lp);

        resetMap();
    }

    /**
     * Collapses the box to 0 by 0 instead of removing it, so the map keeps its state. It also
     * stops the track steps and interrupts a pending redraw thread.
     */
    public void hideMap(){
        showMap = false;
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) layshowmap.getLayoutParams();
        lp.width = 0;
        lp.height = 0;
        layshowmap.setLayoutParams(lp);
        handlerReset.removeCallbacks(runnable);
        if (initCanvasThread!=null && initCanvasThread.isAlive()){
            initCanvasThread.interrupt();
            initCanvasThread = null;
        }
    }

    public boolean isShowMap(){
        return showMap;
    }

    /**
     * Stops the pending track step; addHandle resumes the steps two seconds later from the current
     * count.
     */
    public void removeHandle(){
        handlerReset.removeCallbacks(runnable);
    }
    /**
     * Replays the track to the current position at one point per three seconds of playback. For
     * example, position 10500 ms gives point 11, so three points are drawn at once. The remainder
     * of 2 schedules the runnable in 2000 ms to continue from count 3. The point count is capped
     * at the list size.
     */
    public void initCanvas(){
        // The player position is relative to the current stream's start, not to initStart.
        int point = mVideoView.getCurrentPosition()/1000+1;
        clearOverlay();
        //当前播放秒数 point / 3
        if (max==point || max==point+1 || max==point-1){
            initHaveLine(latLngList.size());
        }else {
            int size = 0;
            if (point/3>latLngList.size()) {
                size = latLngList.size();
            }else {
                size = point/3;
            }
            count = size;
            initHaveLine(size);
            int point_y = point%3; 	//当前播放秒数 余数
            handlerReset.postDelayed(runnable, point_y* 1000);
        }
    }
    /**
     * Draws points 0 to position-1 in order: a start marker for 0, a segment for each later point,
     * and an end marker when the last point is reached. The order matters because drawLine joins
     * from the point left in currentLatLng. A position of 0 or less draws nothing.
     */
    public void initHaveLine(int position){
        if(position>0){
            for (int i=0; i<position; i++) {
                if (i==0) {
                    drawMarker(i);
                }else if (i==latLngList.size()-1) {
                    drawLine(i);
                    drawMarker(i);
                }else {
                    drawLine(i);
                }
            }
        }
    }
    public void addHandle(){
        handlerReset.postDelayed(runnable, 2000);
    }
    /**
     * Removes every marker and polyline from the map; it does nothing before initMap has assigned
     * mAMap.
     */
    public void clearOverlay(){
        if(mAMap!=null){
            mAMap.clear();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handlerReset.removeCallbacks(runnable);
        mMapView.onDestroy();
        Intent intent = new Intent();
        intent.putExtra("status", "open");
        intent.setAction("ControlService");
        sendBroadcast(intent);

        handlerDown.removeCallbacks(runnabledown);
        handlerSeekBar.removeCallbacks(runnableSeekBar);
    }

    @Override
    public void onResume() {
        // MapView needs its host's resume and pause calls forwarded to it.
        super.onResume();
        mMapView.onResume();
    }
    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }
    /**
     * The last track point drawn; each new segment starts here, and drawMarker(0) sets it first.
     */
    private LatLng currentLatLng;
    /**
     * Adds a two-point polyline from currentLatLng to the point at index, stores that point as the
     * new current one and moves the camera to it. The width scales with DensityUtil.getBiLv. It
     * returns true in every case.
     */
    private boolean drawLine(int index) {
        List<LatLng> points = new ArrayList<>();
        points.add(currentLatLng);
        LatLng latLng = latLngList.get(index);
        points.add(latLng);
        currentLatLng = latLng;

        PolylineOptions ooPolyline = new PolylineOptions()
                .width((int) (3*DensityUtil.getBiLv(this)))
                .color(0xFF1BA1E2)
                .addAll(points);
        mAMap.addPolyline(ooPolyline);

        mAMap.animateCamera(CameraUpdateFactory.newLatLng(currentLatLng));

        return true;
    }
    /**
     * Only the first and last indexes draw a marker, and only for a non-empty list; other indexes
     * change nothing. Only the start marker moves the camera.
     */
    private boolean drawMarker(int index){
        if (index==0 && latLngList.size()>0){
            currentLatLng = latLngList.get(index);
            mAMap.addMarker(new MarkerOptions().position(currentLatLng).icon(marka));
            mAMap.animateCamera(CameraUpdateFactory.newLatLng(currentLatLng));
        }else if (index==latLngList.size()-1 && latLngList.size()>0){
            currentLatLng = latLngList.get(index);
            mAMap.addMarker(new MarkerOptions().position(currentLatLng).icon(markb));
        }
        return true;
    }


    //***********************分割线，以下为播放器共用*****************************
    private boolean isError = false;

    /**
     * Strings in the DateUtil YMD_HMS form, whose part after "_" is shown as the clock time. start
     * moves with each seek, while end stays the trip end.
     */
    private String start, end, trip_id; //视频起始播放时间
    private String initStart;	  //用于背景地图重绘的正式开始时间
    /**
     * Position of the current trip in carLocusList; the arrows keep it within 0 and size-1.
     */
    private int index = 0;

    //视频下载接听器
    private Handler handlerVideoDown = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case VideoDownRunnable.MSG_DOWN_ERROR:
                    if(info_down){
                        info_down = false;
                        ToastUtils.showStringToast(context, 2000, "下载出错");
                    }
                    initDownView();
                    break;
                case VideoDownRunnable.MSG_DOWN_TOTAL:
                    // The total must arrive before any size message, because progress divides by
                    // maxDown.
                    maxDown = msg.arg1;
                    break;
                case VideoDownRunnable.MSG_DOWN_SIZE:
                    int size = msg.getData().getInt("size");
                    // For example, size 300 of maxDown 1200 gives 0.25, so p is 25.
                    float result = size*1f/maxDown;
                    int p = (int) (result*100);
                    dlProgressDraw(size, p);
                    break;
                case 2:

                    if(info_down){
                        info_down = false;
                        ToastUtils.showStringToast(context, 2000, "下载成功");
                    }
                    hidebut.setVisibility(View.VISIBLE);
                    cutbut.setVisibility(View.VISIBLE);
                    showTimeFrame.setVisibility(View.GONE);
                    huizhiFrame.setVisibility(View.GONE);
                    cancel.setVisibility(View.GONE);
                    down.setVisibility(View.GONE);
                    leftarr.setEnabled(true);
                    bfarr.setEnabled(true);
                    rightarr.setEnabled(true);
                    if (videoDownRunnable!=null)
                        videoDownRunnable.Cancel();
                    initDownView();
                    break;
                case VideoDownRunnable.MSG_DOWN_EXISTS:
                    initDownView();
                    break;
            }
        };
    };
    /**
     * Receives the CF list reply, which sets the real stream start and starts playback, and the
     * trip data reply, which supplies the track points.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 388:{
                    ((Long) msg.obj).longValue();
                }
                break;
                case CFListProtocol.CFLIST_GET_SUCCESS:{
                    Bundle data = msg.getData();
                    if(data!=null){
                        String cf_result = data.getString("response");
                        if(cf_result!=null){
                            // Only the first line of the reply is used.
                            String[] cf_list = cf_result.split("\n");
                            String img_time = cf_list[0]; //默认取第一个
                            // The text between the first "/" and the first "_" of the first line
                            // is taken. A first line without "_" is treated as a failed query.
                            if (img_time.indexOf("_")<0){
                                ToastUtils.showStringToast(context, "获取视频开始时间出错了");
                                break;
                            }
                            img_time = img_time.substring(img_time.indexOf("/")+1, img_time.indexOf("_"));

                            // "20" is prepended before parsing with
                            // DateUtil.getFormatCFlistImageTime. If parsing fails, imageTime stays
                            // 0 and is still used below.
                            img_time = "20"+img_time;
                            long imageTime = 0;
                            try{
                                imageTime = DateUtil.getFormatCFlistImageTime(img_time);
                            }catch (ParseException e){
                                MyLog.printStackTrace(e);
                            }

                            start = DateUtil.getStringYMD_HMS(imageTime);
                            initStart = start;
                            // Plays from the first camera frame to the trip end; the same URL form
                            // is rebuilt on every seek with a new starttime.
                            play_url = "http://"+Constant.IP+":18080/vod.m3u8?starttime="+start+"&endtime="+end;
                            // A camera start later than the trip end cannot be played, so only a
                            // toast is shown and the player is not started.
                            if(DateUtil.getLongFromYMD_HMS(start) > DateUtil.getLongFromYMD_HMS(end)){
                                String errStr = "无法播放视频：摄像头视频的开始时间 > 行程结束时间";
                                ToastUtils.showStringToast(context, errStr);
                            }else{
                                initVideoView();
                            }
                        }
                    }
                }
                break;
                case CFListProtocol.CFLIST_GET_FAIL:{
                    ToastUtils.showStringToast(context, "获取视频开始时间出错了");
                }
                break;
                case InitDataProtocol.MSG_REQUEST_SUCCESS:{
                    CarLocus carLocus = (CarLocus)msg.obj;
                    // Ignores a missing trip or an empty track, leaving latLngList as it was.
                    if(carLocus != null &&
                            !carLocus.locusCoordinateList.isEmpty()){
                        latLngList = carLocus.locusCoordinateList;
                        dateList = carLocus.datetimeList;
                        // A positive endSeek extra draws the track right away instead of waiting
                        // for the map to be shown.
                        if (bundle.getInt("endSeek")>0){
                            //在断点续播的情况下，同时回放背景地图
                            resetMap();
                        }
                    }
                }
                break;
            }
        }
    };


    /**
     * Steps the track every three seconds. With four points: start marker at 0 s, segments to
     * points 1, 2 and 3 at 3, 6 and 9 s, end marker at 12 s, then count returns to 0 and the steps
     * stop.
     */
    private Handler handlerReset = new Handler();
    /**
     * Index of the next track point to draw; initCanvas sets it so the steps resume after the
     * points it drew at once.
     */
    private int count = 0;
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (count==0){
                if (isHaveMap){
                    drawMarker(count);
                }
                count++;
                handlerReset.postDelayed(this, 3000);
            }else if (count==latLngList.size()) {
                if (isHaveMap){
                    drawMarker(count-1);
                }
                count = 0;
                handlerReset.removeCallbacks(this);
            }else {
                if (isHaveMap){
                    drawLine(count);
                }
                count++;
                handlerReset.postDelayed(this, 3000);
            }
        }
    };

    /**
     * 下载速度显示
     */
    public long old_KB = 0;
    public long new_KB = 0;
    private Handler handlerDown = new Handler();
    private Runnable runnabledown = new Runnable() {
        @Override
        public void run() {
            if(old_KB>0)
                new_KB = getUidRxBytes()-old_KB;
            old_KB = getUidRxBytes();

            textDown.setText(new_KB+"kb/s");
            handlerDown.postDelayed(this, 1000);
        }
    };


    /**
     * Seconds from initStart at which the current stream began; CurrentTime adds the player
     * position to it.
     */
    int time = 0;
    private int isSpeed = 0;

    /**
     * Dragging previews the target clock time; releasing restarts the stream at initStart plus the
     * bar position.
     */
    private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener(){
        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            // Stops bar updates during the drag so the loop does not move the thumb under the
            // finger.
            SeekBar_progress_onStartTrackingTouch = bar.getProgress();
            handlerSeekBar.removeCallbacks(runnableSeekBar);
        }
        @Override
        public void onProgressChanged(SeekBar bar, int progress,
                                      boolean fromuser) {
            // Only user drags update start and the preview; programmatic setProgress calls are
            // ignored here.
            if(fromuser){
                start = DateUtil.getEndYMD_HMS(initStart, bar.getProgress()*1000);
                tv_bfTime.setVisibility(View.VISIBLE);
                tv_bfTime.setText(start.split("_")[1]);
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            SeekBar_progress_onStopTrackingTouch = bar.getProgress();
            tv_bfTime.setVisibility(View.GONE);
            // Applies the drag distance to CurrentTime. For example, CurrentTime 100 and a drag
            // from 100 to 160 give time 160, which is the new stream's starting offset.
            if(SeekBar_progress_onStopTrackingTouch >SeekBar_progress_onStartTrackingTouch){
                time = CurrentTime+SeekBar_progress_onStopTrackingTouch-SeekBar_progress_onStartTrackingTouch;
            }else{
                time = CurrentTime-(SeekBar_progress_onStartTrackingTouch-SeekBar_progress_onStopTrackingTouch);
            }
            CurrentTime = time;
            progress_layout.setVisibility(View.VISIBLE);
            start = DateUtil.getEndYMD_HMS(initStart, bar.getProgress()*1000);
            play_url = "http://"+Constant.IP+":18080/vod.m3u8?starttime="+start+"&endtime="+end;
            mVideoView.setVideoPath(play_url);
            mVideoView.start();
            seekBar.setProgress(time);
            handlerSeekBar.postDelayed(runnableSeekBar, 1000);
        }
    };
    private int SeekBar_progress_onStartTrackingTouch = 0;
    private int SeekBar_progress_onStopTrackingTouch = 0;

    private Handler handlerSeekBar = new Handler();
    /**
     * Runs each second while playing and derives CurrentTime from time plus the player position.
     * For example, time 160 and position 5000 ms give 165. It stops once CurrentTime reaches max.
     */
    private Runnable runnableSeekBar = new Runnable() {
        @Override
        public void run() {
            if(mCurrentTime!=null){
                CurrentTime = time+mVideoView.getCurrentPosition()/1000;
                mCurrentTime.setText(DateUtil.generateTime(CurrentTime*1000));
            }
            seekBar.setProgress(CurrentTime);
            if(CurrentTime*1000 < max){
                handlerSeekBar.postDelayed(this, 1000);
            }else{
                handlerSeekBar.removeCallbacks(runnableSeekBar);
            }
        }
    };

    /**
     * Total download size from MSG_DOWN_TOTAL; both the percentage and the bar width in
     * dlProgressDraw divide by it.
     */
    int maxDown;
    /**
     * 滑动调整播放进度
     */
    float begin_x = 0;
    float end_x = 0;

    /**
     * Builds but does not show a dialog that the back key cannot dismiss; the caller must show and
     * dismiss it.
     */
    public Dialog createLoadingDialog(Context context, String msg) {

        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.progressbar_li_bg, null);// 得到加载view
        MyProgressBar pb = (MyProgressBar) v.findViewById(R.id.myprogressbar);
        pb.init(1);
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.li_progressbar_bg);
        // 创建自定义样式dialog
        Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);
        loadingDialog.setCancelable(false);// 不可以用“返回键”取消
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.FILL_PARENT,
                android.view.ViewGroup.LayoutParams.FILL_PARENT));// 设置布局
        return loadingDialog;

    }


    /**
     * Returns 0 when the package is not found or per-UID statistics are unsupported; otherwise it
     * returns the device's total received bytes divided by 1024.
     */
    public long getUidRxBytes() {
        long rx = 0;
        PackageManager pm = this.getPackageManager(); //打开一个包管理器
        ApplicationInfo appInfo = null;
        try {
            appInfo = pm.getApplicationInfo("com.belroria.carinternet", PackageManager.GET_ACTIVITIES); //获得指定包名对应的应用
        } catch (PackageManager.NameNotFoundException e1) {
            MyLog.printStackTrace(e1);
        }

        if (appInfo != null) { //如果应用存在
            if (TrafficStats.getUidRxBytes(appInfo.uid) == TrafficStats.UNSUPPORTED) { //不支持流量统计时返回0
                return rx;
            } else {
                rx = (TrafficStats.getTotalRxBytes() / 1024); //流量，单位为kb
            }
        }
        return rx;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getY()<0.7*DeviceUtil.getDisplayHeight(CarApplication.context)){
            int action = event.getAction();
            switch(action){
                case MotionEvent.ACTION_DOWN:
                    begin_x = event.getX();
                    break;
                case MotionEvent.ACTION_MOVE:
                    handlerSeekBar.removeCallbacks(runnableSeekBar);
                    end_x = event.getX();
                    // Moves under 20 px are ignored, so small jitter neither pauses playback nor
                    // shows the preview.
                    if(Math.abs(end_x - begin_x) >20){
                        mVideoView.pause();
                        if(end_x > begin_x){
                            iv_arrButton.setImageResource(R.drawable.u_arrow);
                            // A right swipe maps the share of the remaining width to the right
                            // edge onto at most 30 seconds. For example, width 1000, start 400 and
                            // finger at 700 give 300/600 × 30 = 15 s forward.
                            time = CurrentTime+(int)((end_x - begin_x)/(com.belroria.carinternet.mrocker.util.DeviceUtil.getWidth()-begin_x) * 30);
                            tv_num.setText(DateUtil.generateTime(time*1000)+"/"+DateUtil.generateTime(max));
                        }else{
                            iv_arrButton.setImageResource(R.drawable.u_arrow_small);
                            // A left swipe maps the share of the distance to the left edge onto at
                            // most 30 seconds. For example, start 400 and finger at 100 give
                            // 300/400 × 30, which is truncated to 22 s back.
                            time = CurrentTime - (int)((begin_x - end_x)/begin_x * 30);
                            tv_num.setText(DateUtil.generateTime(time*1000)+"/"+DateUtil.generateTime(max));
                        }
                        start = DateUtil.getEndYMD_HMS(initStart, time*1000);
                        tv_bfTime.setVisibility(View.VISIBLE);
                        tv_bfTime.setText(start.split("_")[1]);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    end_x = event.getX();
                    float cut = Math.abs(end_x - begin_x);
                    tv_bfTime.setVisibility(View.GONE);
                    // The bar update stopped on move starts again on release.
                    handlerSeekBar.removeCallbacks(runnableSeekBar);
                    handlerSeekBar.postDelayed(runnableSeekBar, 1000);
                    // Any release more than 1 px from the touch start seeks; exactly zero movement
                    // toggles the bars below.
                    if(cut >1.0f){
                        if( end_x > begin_x ){
                            int _add = (int)((end_x - begin_x)/(com.belroria.carinternet.mrocker.util.DeviceUtil.getWidth()-begin_x)*30);
                            // The range check uses the bar position plus the step. The restart
                            // itself uses time, set from the same step as ACTION_MOVE shows it.
                            if(seekBar.getProgress()+_add>seekBar.getMax()){
                                ToastUtils.showStringToast(context, 2000, "快进时间超过视频播放时间");
                            }else{
                                progress_layout.setVisibility(View.VISIBLE);
                                time = CurrentTime + _add;
                                start = DateUtil.getEndYMD_HMS(initStart, time*1000);
                                play_url = "http://"+ Constant.IP+":18080/vod.m3u8?starttime="+start+"&endtime="+end;
                                mVideoView.setVideoPath(play_url);
                                mVideoView.start();
                                CurrentTime = time;
                                seekBar.setProgress(CurrentTime);
                            }
                        }else {
                            int _min = (int)((begin_x - end_x)/begin_x*30);
                            // The backward step is refused when it would put the bar below 0.
                            if(seekBar.getProgress()-_min<0){
                                ToastUtils.showStringToast(context, 2000, "回放时间小于0");
                            }else{
                                progress_layout.setVisibility(View.VISIBLE);
                                time = CurrentTime - _min;
                                start = DateUtil.getEndYMD_HMS(initStart, time*1000);
                                play_url = "http://"+ Constant.IP+":18080/vod.m3u8?starttime="+start+"&endtime="+end;
                                mVideoView.setVideoPath(play_url);
                                mVideoView.start();
                                CurrentTime = time;
                                seekBar.setProgress(CurrentTime);
                            }
                        }
                    }
                    // The range markers are hidden and shown with the bars so they do not float
                    // over a bare video.
                    if(cut == 0){ //当点击一下屏幕时，可以显示或关闭顶部和底部的栏位
                        if(isShow){
                            layout_top.setVisibility(View.INVISIBLE);
                            layout_footer.setVisibility(View.INVISIBLE);
                            if (beforeDrawImage!=null)
                                beforeDrawImage.setVisibility(View.INVISIBLE);
                            if (afterDrawImage!=null)
                                afterDrawImage.setVisibility(View.INVISIBLE);
                        }else{
                            layout_top.setVisibility(View.VISIBLE);
                            layout_footer.setVisibility(View.VISIBLE);
                            if (beforeDrawImage!=null)
                                beforeDrawImage.setVisibility(View.VISIBLE);
                            if (afterDrawImage!=null)
                                afterDrawImage.setVisibility(View.VISIBLE);
                        }
                        isShow = !isShow;
                    }
                    break;
                default:
                    break;
            }
        }
        return true;
    }


    /**
     * 将秒数对齐到4秒的整数倍，并转换为毫秒
     * @param isStart true start， false end
     */
    private long alignToFourSeconds(long time, boolean isStart) {

        long remainder = time % 4;
        if (isStart){ //起点
            if (remainder!=0){
                time = time -remainder;
            }
        }else {//终点
            if (remainder!=0){
                time = time - remainder + 4;
            }
        }
        return time * 1000;
    }


    /**
     * Worker that waits a second off the UI thread before redrawing; resetMap keeps at most one
     * alive through initCanvasThread.
     */
    private class InitCanvasThread extends Thread{
        @Override
        public void run() {
            super.run();
            // An interrupt (hideMap) ends the thread without drawing. Otherwise initCanvas runs on
            // the UI thread if track points are present.
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                MyLog.printStackTrace(e);
                return;
            }
            if (latLngList!=null)
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initCanvas();
                    }
                });
        }
    }
}
