/*
 * Plays a live in-car camera stream with a capture button under it, and in landscape moves through
 * 30-minute recorded segments. onCreate starts three background jobs: a thread that fetches the
 * live address, a 10-second timer that polls cache length and trip statistics, and a share-status
 * request. Their results come back through handlerZB and handlerShareRoad. Each capture stores a
 * start and end time through CaptureVideoDao. Repeated captures run on a static Timer and report
 * through broadcasts to ReceiverCapture, so the capture state sits in static fields that every
 * instance of the activity sees. Swipes on the bottom bar change the capture mode and interval,
 * and a long press starts endless capture. Seek and next/previous messages from the
 * MediaController rebuild the playback URL from cacheTime and the current time.
 */
package com.belroria.carinternet.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.location.Location;
import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.navi.AMapNavi;
import com.belroria.carinternet.BaseActivityMonitorService;
import com.belroria.carinternet.BroadcastAction;
import com.belroria.carinternet.CarApplication;
import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.R;
import com.belroria.carinternet.constant.Constant;
import com.belroria.carinternet.dao.CaptureVideoDao;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.entity.CaptureVideo;
import com.belroria.carinternet.entity.ObdEntity;
import com.belroria.carinternet.media.widget.MediaController;
import com.belroria.carinternet.media.widget.VideoView;
import com.belroria.carinternet.misc.PollingGlobalVariableTimer;
import com.belroria.carinternet.net.CamerCacheProtocol;
import com.belroria.carinternet.net.ZBUrlCameraProtocol;
import com.belroria.carinternet.protocol.GetShareRoadStatusProtocol;
import com.belroria.carinternet.utils.CommonUtils;
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.carinternet.utils.GameSound;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.StringUtils;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.carinternet.view.OrientationSlideView;
import com.belroria.carinternet.view.draw.ShareCircleProgress;
import com.belroria.carinternet.view.draw.SharePopupWindow;
import com.belroria.carinternet.view.draw.SharingPopupWindow;
import com.belroria.carinternet.utils.DensityUtil;
import com.belroria.navigation.utils.RoutePlayUtil;
import com.belroria.carinternet.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 视频直播界面
 */

@SuppressLint("ClickableViewAccessibility")
public class VideoLiveActivity extends BaseActivityMonitorService implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener, AMapLocationListener {

	private static final String TAG = VideoLiveActivity.class.getSimpleName();
	/**
	 * Public message codes that handlerShareRoad accepts; they route to broadcastStatusOpen and
	 * broadcastStatusClose.
	 */
	public static final int STATUS_OPEN_REQ = 20480;
	public static final int STATUS_CLOSE_REQ = 20481;
	/**
	 * Set true in onCreate and false in onDestroy; ReceiverFlameout reads it to choose between
	 * forwarding to the UI receiver and resetting the static capture state itself.
	 */
	private static boolean isExist = false;

	/**
	 * True between the "share_start" and "share_finish" UI_CHANGE messages; while true,
	 * onBackPressed in portrait ignores the back key.
	 */
	private boolean is_SharingPopupWindow_showing = false;

	/**
	 * Action of the internal broadcast that ReceiverFlameout sends to ReceiverFlameout_ui; it is
	 * prefixed with the class's simple name.
	 */
	private static final String MSG_Flameout_UI = TAG + ".Flameout_UI";
	
	private RelativeLayout progress_layout;
	/**
	 * Set by the player's error listener and cleared in onPrepared; while it is true, a touch on
	 * the video view reloads play_url.
	 */
	private boolean isError;
	private Context mContext;
	private VideoView mVideoView;
	private ImageView iv_back, iv_gps, iv_fullscreenZB, iv_share; // 返回按钮
	
	private TextView tv_cancelShare;
	private RelativeLayout layout_top;
	private LinearLayout layout_bottom, layout_photoList, layout_viewPager, ll_navigation;
	private LinearLayout layout_point; // 导航小圆点
	private MediaController mMediaController;
	private List<CaptureVideo> captureVideos = new ArrayList<CaptureVideo>();
	private OrientationSlideView bottomViewPager;

	private TextView tv_videoTip, tv_downloadSpeed;// 缓冲速度

	private SharePopupWindow sharePopupWindow;

	private SharingPopupWindow sharingPopupWindow;

	/**
	 * Holds whatever URL was last handed to the video view: the live address or a vod.m3u8 query
	 * with starttime and endtime. play_url_ZB keeps the live address so next and seek can return
	 * to live.
	 */
	private String play_url;
	private String play_url_ZB;
	private boolean isLive = true;// true 表示视频直播，false表示录像

	private RelativeLayout relative_capture;
	private ShareCircleProgress progress_capture;
	private ImageView iv_capture;
	private TextView tv_hour;
	private TextView tv_minute;
	private TextView tv_route;

	/**
	 * One receiver instance shared with the static capture timer. startCaptureTimer registers it
	 * on Deeper.context and stopCaptureTimer unregisters it, so it works without any activity
	 * instance.
	 */
	private static ReceiverFlameout rFlameout = new ReceiverFlameout();
	private ReceiverFlameout_ui rFlameout_ui;
	private ReceiverCapture rCapture;
	private ReceiverDownloadCap rDownloadCap;
	private int screenWidth, screenHeight;
	/**
	 * Screen bounds of layout_bottom, measured in onWindowFocusChanged while s_iv_capture_X is
	 * still 0. Because they are static, later instances reuse an earlier measurement.
	 */
	private static int s_iv_capture_X = 0, s_iv_capture_Y, s_iv_capture_W, s_iv_capture_H;
	/**
	 * Hit box that onTouch uses to turn a short tap into a capture click; onResume fills it with
	 * an empty Rect while it is still null, so contains() has an object before measurement.
	 */
	private static Rect s_iv_capture_rect;

	/**
	 * Both exist only while a repeated capture runs: startCaptureTimer requires both to be null,
	 * and stopCaptureTimer sets both back to null.
	 */
	private static Timer captureTimer;
	private static TimerTask captureTimerTask;
	private DisplayMetrics dm;
	private int touch_x, touch_y;
	private long touch_time_ms;
	// 连拍模式： 0(单张)，1(五张)，2(10秒)
	private static int modeType = 0;
	/**
	 * Saved by onLongClick before it switches to mode 2, so stopSequenceCapture and
	 * ReceiverFlameout_ui can restore the earlier mode and interval.
	 */
	private int modeType_before; // 10秒长按前的模式
	// 连拍时间：0(12秒)，1(24秒) 60秒
	private static int timeType = 0;
	private int timeType_before; // 10秒长按前的时间 // 0:12秒 1:24秒 60秒
	/**
	 * Shots per run, indexed by modeType. The first shot is taken at once, so remind_capture_num
	 * starts at this value minus 1; for example, mode 1 leaves 4 shots for the timer. Mode 2 uses
	 * MAX_VALUE, and its timer case ignores the counter.
	 */
	private static final int[] s_snapNum = { 1, 5, Integer.MAX_VALUE };// 连拍照片数
	/**
	 * Clip length in seconds, indexed by timeType; it is also the capture timer's period. For
	 * example, timeType 1 records 24-second clips every 24 seconds.
	 */
	private static final int[] s_TIMES = { 12, 24, 60 }; // 秒

	/**
	 * Static capture state shared by the timer thread, the receivers and any instance.
	 * is_capture_ing is true from the first shot until the run finishes, is stopped, or the engine
	 * is switched off; last_capture_time is the run's start time, and initView uses it to resume
	 * the progress ring.
	 */
	private static boolean is_capture_ing = false;
	private static long last_capture_time = 0;
	private static int remind_capture_num = 0; // 剩余拍摄量
	private static boolean stop_capture_flag = false;

	private static final int CAPTURE_ADD_ONE = 2000;
	private static final int CAPTURE_FINISH = 2001;
	/**
	 * What the 10-second cache poll posts to handlerZB; its obj is "hour:minute:route".
	 */
	private static final int CACHE_SUCCESS = 3000;
	private static final int VIDEO_ZB_SUCCESS = 1000; // 获取直播地址格式成功
	private static final int VIDEO_ZB_ERROR = -1000; // 获取直播地址格式失败

	private AlertDialog dialog;
	/**
	 * Dialog window size measured in initDialog and applied in progressDialogShowing.
	 */
	private int width, height;
	private LocationManagerProxy mLocationManagerProxy;
	private int type;
	private double end_latitude, end_longitude;
	private Bundle bundle;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters here: initView must run before initAction, which attaches listeners to the
		// views initView looks up.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_video_live);
		mContext = this;
		isExist = true;
		bundle = getIntent().getExtras();

		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		initView();
		initAction();
		((CarApplication) getApplication()).setVideoLiveHandler(handlerShareRoad);
		// The live address is fetched only when ObdEntity.ip is set; otherwise nothing plays until
		// portraitView starts another ZBUrlThread.
		if (ObdEntity.ip != null) {
			// 获取直播接口
			new ZBUrlThread().start();
		}
		// 获取路况分享状态
		GetShareRoadStatusProtocol shareRoadStatusProtocol = new GetShareRoadStatusProtocol(UserDao.getUser().obdid, handlerShareRoad);
		// The protocol reports its result to handlerShareRoad as GET_SHARE_ROAD_STATUS_SUCCESS
		// with the status in arg1, or as GET_SHARE_ROAD_STATUS_FAIL.
		shareRoadStatusProtocol.execute();

		// The first poll runs after 100 ms and then every 10 s on the Timer thread; results reach
		// the UI only through handlerZB.
		timer.schedule(timerTask, 100, 10000); // 10s 执行一次
		// 注册广播工具类
		registerBroadcast();
	}

	@Override
	public void onResume() {
		super.onResume();
		PollingGlobalVariableTimer.getInstance().registerListener(PollingGlobalVariableTimer.STATUS_CHANGE_GPS, gpsListener);
		// Stays disabled until the player's onPrepared enables it.
		iv_fullscreenZB.setEnabled(false);// 横向切换 直播按钮不可用
		// Removing the callback before posting keeps a single speed-update loop running;
		// onPrepared removes it again once video arrives.
		handlerDown.removeCallbacks(runnableDown);
		handlerDown.post(runnableDown);
		// The loading overlay stays visible until onPrepared hides it.
		progress_layout.setVisibility(View.VISIBLE);

		if (s_iv_capture_rect == null) {
			s_iv_capture_rect = new Rect(0, 0, 0, 0);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Unregistered here so the listener does not update iv_gps while the activity is paused.
		PollingGlobalVariableTimer.getInstance().unregisterListener(PollingGlobalVariableTimer.STATUS_CHANGE_GPS, gpsListener);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isExist = false;
		// 解除广播
		unregisterBroadcast();
		// Only the trip-statistics timer stops here; the static capture timer keeps running, and
		// ReceiverFlameout then takes its isExist-false branch.
		timer.cancel();
		timerTask.cancel();
		handlerDown.removeCallbacks(runnableDown);
		((CarApplication) getApplication()).setShareMainHandler(null);
		((CarApplication) getApplication()).setVideoLiveHandler(null);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// getLocationOnScreen is valid only after layout, so this runs on focus rather than in
		// onCreate. If the bar's left edge is at screen x 0, the guard stays true and the bar is
		// measured again on every focus change.
		if (s_iv_capture_X == 0) {
			int[] m_location = new int[2];
			layout_bottom.getLocationOnScreen(m_location);
			s_iv_capture_X = m_location[0];
			s_iv_capture_Y = m_location[1];
			s_iv_capture_W = layout_bottom.getWidth();
			s_iv_capture_H = layout_bottom.getHeight();
			s_iv_capture_rect = new Rect(s_iv_capture_X, s_iv_capture_Y, s_iv_capture_X + s_iv_capture_W, s_iv_capture_Y + s_iv_capture_H);
		}
	}

	/**
	 * Picks the ring thickness and inner radius from the screen width in pixels, testing the
	 * largest threshold first. For example, a 1080-pixel-wide screen gets width 225 and radius
	 * 200, and iv_capture is sized to 400×400 and centred.
	 */
	private void dynamicProgress() {

		int m_width, m_middleRadius;
		if (screenWidth >= 1440) {
			m_width = 280;
			m_middleRadius = 250;
		} else if (screenWidth >= 1080) {
			m_width = 225;
			m_middleRadius = 200;
		} else if (screenWidth >= 720) {
			m_width = 150;
			m_middleRadius = 130;
		} else if (screenWidth >= 540) {
			m_width = 125;
			m_middleRadius = 105;
		} else {
			m_width = 100;
			m_middleRadius = 80;
		}

		progress_capture.changeSize(m_width, m_middleRadius);
		RelativeLayout.LayoutParams m_Params = new RelativeLayout.LayoutParams(m_middleRadius * 2, m_middleRadius * 2);
		m_Params.addRule(RelativeLayout.CENTER_IN_PARENT);
		iv_capture.setLayoutParams(m_Params);
	}

	private void initView() {
		layout_top = (RelativeLayout) findViewById(R.id.layout_top);
		layout_bottom = (LinearLayout) findViewById(R.id.layout_bottom);
		layout_photoList = (LinearLayout) findViewById(R.id.layout_photoList);
		progress_layout = (RelativeLayout) findViewById(R.id.progress_layout);
		layout_viewPager = (LinearLayout) findViewById(R.id.viewPager);
		layout_point = (LinearLayout) findViewById(R.id.linlay_square);
		ll_navigation = (LinearLayout) findViewById(R.id.ll_navi);

		relative_capture = (RelativeLayout) findViewById(R.id.relative_capture);
		progress_capture = (ShareCircleProgress) findViewById(R.id.progress_capture);

		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_gps = (ImageView) findViewById(R.id.iv_gps);
		iv_share = (ImageView) findViewById(R.id.iv_share);
		iv_fullscreenZB = (ImageView) findViewById(R.id.zbbut); // 全屏切换按钮
		iv_capture = (ImageView) findViewById(R.id.iv_capture);
		mVideoView = (VideoView) findViewById(R.id.video_view);
		// 下载速度
		tv_downloadSpeed = (TextView) findViewById(R.id.textDown);
		// 提示加载视频
		tv_videoTip = (TextView) findViewById(R.id.tv_toast);
		tv_cancelShare = (TextView) findViewById(R.id.tv_share_cancel);

		// 行程统计
		tv_hour = (TextView) findViewById(R.id.hour);
		tv_minute = (TextView) findViewById(R.id.minute);
		tv_route = (TextView) findViewById(R.id.distance);

		dynamicProgress();

		// 全屏切换按钮
		iv_fullscreenZB.setEnabled(false);

		tv_hour.setText("0");
		tv_minute.setText("0");
		tv_route.setText("0");

		// The controller's live label uses Deeper.sysObdTime when it is non-empty and otherwise
		// the phone's clock.
		String timeStr = StringUtils.isEmpty(Deeper.sysObdTime) ? DateUtil.getStringYYYYMMDDHHMMSS(new Date()) : DateUtil
				.getStringYYYYMMDDHHMMSS(DateUtil.getDate(Deeper.sysObdTime));
		mMediaController = new MediaController(this, timeStr, handlerZB);
		mMediaController.setVisibility(View.GONE);
		mMediaController.hide();
		mVideoView.setMediaController(mMediaController);

		// A capture can still be running from an earlier instance because the state is static, so
		// the icon and ring are restored to match it.
		if (is_capture_ing) {
			switch (modeType) {
				case 0:
					iv_capture.setImageResource(R.drawable.camera_capture_ing);
					break;
				case 1: {
					iv_capture.setImageResource(R.drawable.camera_capture_ing10);
					// Each ring step lasts 4 remaining shots × clip seconds × 1000 / 100: 480 ms
					// for 12 s or 960 ms for 24 s. For example, 10 s after the start, 10000 / 480
					// = 20, so the ring resumes at 20.
					int m_animation_time = (timeType == 0) ? 480 : 960;
					int m_Used_Number = (int) (System.currentTimeMillis() - last_capture_time) / m_animation_time;
					progress_capture.stopCartoom();
					progress_capture.initView(m_Used_Number, 100, m_animation_time, true, progressChangeListener);
				}
					break;
				case 2: {
					iv_capture.setImageResource(R.drawable.camera_capture_ing10);
					int m_animation_time = 600;
					// Mode 2 redraws its ring for every 60-second shot, so only the time within
					// the current minute counts. For example, 75 s elapsed gives 15000 / 600 = 25.
					int m_Used_Number = (int) ((System.currentTimeMillis() - last_capture_time) % 60000) / m_animation_time;
					progress_capture.stopCartoom();
					progress_capture.initView(m_Used_Number, 100, m_animation_time, true, progressChangeListener);
				}
					break;
				default:
					break;
			}
		} else {
			// When nothing is being captured, the mode falls back to a single 12-second shot.
			modeType = 0;
			timeType = 0;
		}

		bottomViewPager = new OrientationSlideView(this, captureVideos, layout_viewPager, layout_point);
	}

	private void initAction() {

		// portraitView calls initAction again, so the pending runnable is removed first to avoid
		// two speed loops.
		handlerDown.removeCallbacks(runnableDown);
		handlerDown.postDelayed(runnableDown, 100);

		iv_back.setOnClickListener(this);
		iv_gps.setOnClickListener(this);
		tv_cancelShare.setOnClickListener(this);
		ll_navigation.setOnClickListener(this);

        // onTouch always returns false, so the bar's own touch handling still runs and can produce
        // the long click.
        layout_bottom.setOnTouchListener(this);
        layout_bottom.setOnLongClickListener(this);

		iv_share.setOnClickListener(this);
		iv_fullscreenZB.setOnClickListener(this);

		initAction_VideoView();
		initAction_MediaController();
	}

	private void initAction_VideoView() {
		// The first frame is ready: allow switching to landscape, stop the speed readout and hide
		// the loading overlay.
		mVideoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(IMediaPlayer mp) {
				// 全屏切换按钮
				iv_fullscreenZB.setEnabled(true);
				handlerDown.removeCallbacks(runnableDown);
				progress_layout.setVisibility(View.GONE);
                isError = false;
			}
		});

		// Shows a retry prompt instead of the speed readout and sets isError, so the next touch on
		// the video reloads it.
		mVideoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(IMediaPlayer mp, int what, int extra) {
				
				tv_downloadSpeed.setVisibility(View.GONE);
				tv_videoTip.setText("视频加载失败，点击屏幕重新加载");
				isError = true;
				return false;
			}
		});

		// Returns false so the view's normal touch handling still runs after a reload.
		mVideoView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (isError) {
					tv_downloadSpeed.setVisibility(View.VISIBLE);
					tv_videoTip.setText("长时间连接不上，请点击屏幕尝试重播");
					mVideoView.setVideoPath(play_url);
					mVideoView.start();
				}
				return false;
			}
		});
	}

	/**
	 * These click targets belong to the MediaController, so they must be attached again each time
	 * a new controller is created.
	 */
	private void initAction_MediaController() {
		mMediaController.setCancelOnclick(this);
		mMediaController.setCameraOnclick(this);
		mMediaController.setPreOnclick(this);
		mMediaController.setNextOnclick(this);
	}

	// 监听实现
	@Override
	public void onClick(View v) {
		String status = "";
		switch (v.getId()) {
			// Popups are dismissed before finishing so none stays attached to a closing window;
			// MainActivity is started with flag 1.
			case R.id.iv_back:
				dismissPopupWindow();
				Intent intent = new Intent(this, MainActivity.class);
				intent.putExtra("flag", 1);
				startActivity(intent);
				finish();
				break;
			case R.id.zbbut:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				break;
			case R.id.arr:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				break;
			case R.id.iv_gps:
				// When GPS_STATUS is null, a fixed fallback text is shown instead of
				// ObdEntity.getGpsPrompt().
				status = ObdEntity.GPS_STATUS != null ? ObdEntity.getGpsPrompt() : "GPS状态码例外！";
				ToastUtils.showStringToast(this, status);
				break;
			// Undoes the iv_share case: the popup closes and the navigation, share and fullscreen
			// controls come back.
			case R.id.tv_share_cancel:
				sharePopupWindow.dismiss();
				tv_cancelShare.setVisibility(View.INVISIBLE);
				ll_navigation.setVisibility(View.VISIBLE);
				iv_share.setVisibility(View.VISIBLE);
				iv_fullscreenZB.setVisibility(View.VISIBLE);
				break;
			case R.id.ll_navi: // 引导路线 增加判断,网络连接
				if (CommonUtils.hasNetWork(this)) {
					goToNavi();
				} else {
					ToastUtils.showStringToast(mContext, "网络未连接，请连接！");
				}
				break;
			case R.id.iv_share: // 分享
				sharePopupWindow = new SharePopupWindow(VideoLiveActivity.this, mVideoView, handlerShareRoad, null);
				sharePopupWindow.showAsDropDown(mVideoView);
				ll_navigation.setVisibility(View.INVISIBLE);
				tv_cancelShare.setVisibility(View.VISIBLE);
				iv_share.setVisibility(View.INVISIBLE);
				iv_fullscreenZB.setVisibility(View.INVISIBLE);
				break;
			case R.id.iv_capture:
				// While a run is active, a tap stops only the continuous modes 1 and 2; a single
				// shot runs until its timer fires.
				if (is_capture_ing) {
					if (modeType > 0)
						stopSequenceCapture();
					return;
				}

				is_capture_ing = true;
				stop_capture_flag = false;
				last_capture_time = System.currentTimeMillis();

				// Mode 0 takes the shot now, leaves remind_capture_num at 0, and the timer fires
				// once after 12 or 24 s only to send CAPTURE_FINISH.
				if (modeType == 0) {
					getCamera_portrait();
					remind_capture_num = s_snapNum[modeType] - 1;
					startCaptureTimer();
					iv_capture.setImageResource(R.drawable.camera_capture_ing);
				} else {
					getCamera_portrait();
					remind_capture_num = s_snapNum[modeType] - 1;
					startCaptureTimer();
					iv_capture.setImageResource(R.drawable.camera_capture_ing10);
					// Ring step time = clip seconds × remaining shots × 1000 / 100. For example,
					// 12 × 4 × 1000 / 100 = 480 ms, so the ring fills in 48 s, matching the four
					// later shots 12 s apart.
					int m_animation_time = s_TIMES[timeType] * remind_capture_num * 1000 / 100;
					progress_capture.stopCartoom();
					progress_capture.initView(0, 100, m_animation_time, true, progressChangeListener);
				}
				break;
				
			// MediaController
			case R.id.tv_camera:// 横屏抓拍
				// Landscape capture is a single 12-second clip and starts no timer.
				getCamera_landscape();
				break;
			case R.id.preImage:
				toPrevVideo();// 上一个视频
				break;
			case R.id.nextImage:
				// true marks a user request, so during live playback it only shows the "no next
				// segment" toast.
				toNextVideo(true);// 下一个视频
				break;

		}

	}
	
	@Override
	public boolean onLongClick(View v) {
		
		switch (v.getId()) {
			case R.id.layout_bottom:
				// A long press lasts longer than onTouch's 200 ms tap window, so it is never also
				// taken as a capture tap.
				if (!is_capture_ing) {
					modeType_before = modeType;
					timeType_before = timeType;
					// sequenceCapture_10 sets modeType to 2 before the next lines, so
					// remind_capture_num becomes MAX_VALUE − 1 and startCaptureTimer picks the
					// 60-second period.
					sequenceCapture_10();
					last_capture_time = System.currentTimeMillis();
					remind_capture_num = s_snapNum[modeType] - 1;
					startCaptureTimer();
				}
				break;
		}
		
		// Returning true consumes the long click so no click follows it.
		return true;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN: {
			// Raw screen coordinates are used because s_iv_capture_rect was measured with
			// getLocationOnScreen.
			touch_x = (int) event.getRawX();
			touch_y = (int) event.getRawY();
			touch_time_ms = System.currentTimeMillis();
		}
			break;
	
		case MotionEvent.ACTION_UP: {
			final int x1 = (int) event.getRawX();
			final int y1 = (int) event.getRawY();
			final long time_ms1 = System.currentTimeMillis();

			// The move is press minus release, so a positive move_x means the finger moved left.
			int move_x = touch_x - x1;
			int move_y = touch_y - y1;
			long time_ms_interval = time_ms1 - touch_time_ms;
			
			// 在抓拍区域内的短按视为点击抓拍
			if (s_iv_capture_rect.contains(touch_x, touch_y) && s_iv_capture_rect.contains(x1, y1)
					&& Math.abs(move_x) < 50 && Math.abs(move_y) < 50 && time_ms_interval < 200) {
				onClick(iv_capture);
				return false;
			}

			// Swipes cannot change the mode during a run.
			if (is_capture_ing)
				return false;
			
			// The dominant axis decides the gesture, and only moves of 50 to 800 px count. For
			// example, a press at x 600 and a release at x 400 gives move_x 200 and means "left".
			if (Math.abs(move_x) > Math.abs(move_y)) {
				if (move_x > 50 && move_x < 800) {
					setEvent("left");
				} else if (move_x < -50 && move_x > -800) {
					setEvent("right");
				}
			} else {
				if (move_y > 50 && move_y < 800) {
					setEvent("up");
				} else if (move_y < -50 && move_y > -800) {
					setEvent("down");
				}
			}
		}
			break;
		default:
			break;
		}

		return false;
	}
	
	/**
	 * Mode changes are applied when the animation ends. A vertical swipe switches mode 1 back to
	 * (0,0) or toggles mode 0 between 12 and 24 s; a horizontal swipe moves mode 0 to (1,0) or
	 * toggles mode 1's interval. For example, left, left, up goes (0,0) → (1,0) → (1,1) → (0,0).
	 * Mode 2 is left unchanged.
	 */
	private void setEvent(String event) {
		if (event.equals("up") || event.equals("down")) {
			Animation m_anim = AnimationUtils.loadAnimation(this, R.anim.to_down);
			m_anim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					if (modeType == 1) {
						modeType = 0;
						timeType = 0;
					} else if (modeType == 0) {
						if (timeType == 0)
							timeType = 1;
						else
							timeType = 0;
					}
					setCaptureImage();
				}
			});
			relative_capture.startAnimation(m_anim);
		}
		
		if (event.equals("left") || event.equals("right")) {
			Animation m_anim = AnimationUtils.loadAnimation(this, R.anim.to_left);
			m_anim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					if (modeType == 0) {
						modeType = 1;
						timeType = 0;
					} else if (modeType == 1) {
						if (timeType == 0)
							timeType = 1;
						else
							timeType = 0;
					}
					setCaptureImage();
				}
			});
			relative_capture.startAnimation(m_anim);
		}
	}
	
	/**
	 * Picks the idle icon for the current mode and interval; only modes 0 and 1 have one.
	 */
	private void setCaptureImage() {
		int m_resID = 0;
		if (modeType == 0) {
			if (timeType == 0)
				m_resID = R.drawable.camera_capture_twelve;
			else
				m_resID = R.drawable.camera_capture_twenty_four;
		} else if (modeType == 1) {
			if (timeType == 0)
				m_resID = R.drawable.camera_five_capture;
			else
				m_resID = R.drawable.camera_five_twenty_four;
		}

		iv_capture.setImageResource(m_resID);
	}

	// 10秒连拍
	private void sequenceCapture_10() {
		// Both are set to 2 before getCamera_portrait so the first clip is 60 s, which getCamera
		// stores with type 1.
		modeType = 2;
		timeType = 2;
		is_capture_ing = true;
		stop_capture_flag = false;
		getCamera_portrait();
		iv_capture.setImageResource(R.drawable.camera_capture_ing10);
		// 60 × 1000 / 100 = 600 ms per step, so the ring fills in 60 s; ReceiverCapture restarts
		// it after each shot.
		int m_animation_time = s_TIMES[timeType] * 1000 / 100;
		progress_capture.stopCartoom();
		progress_capture.initView(0, 100, m_animation_time, true, progressChangeListener);
	}

	private void stopSequenceCapture() {
		// Only continuous modes are stopped; after a long press the earlier mode and interval are
		// restored, then the icon and ring are reset to 0.
		if (modeType > 0) {
			ToastUtils.showStringToast(this, "停止连拍模式");
			is_capture_ing = false;
			stop_capture_flag = true;
			stopCaptureTimer();
			if (modeType == 2) {
				modeType = modeType_before;
				timeType = timeType_before;
			}
			setCaptureImage();
			progress_capture.stopCartoom();
			progress_capture.setMainProgress(0);
		}
	}

	private static void startCaptureTimer() {
		// Precondition: no capture timer is running. Callers check is_capture_ing first, and
		// because of this throw the inner null checks below always pass.
		if (captureTimer != null || captureTimerTask != null) {
			throw new RuntimeException("startCaptureTimer()");
		}

		if (captureTimer == null) {
			captureTimer = new Timer();
			// The engine-off receiver is registered together with the timer and unregistered
			// together with it in stopCaptureTimer.
			Deeper.context.registerReceiver(rFlameout, new IntentFilter(BroadcastAction.CAR_FLAME_OUT));
		}

		if (captureTimerTask == null) {
			captureTimerTask = new TimerTask() {
				@Override
				public void run() {
					// Runs on the Timer's own thread, so it reports to the UI only through
					// broadcasts. For example, mode 1 at 12 s shoots at 0 s from the click, then
					// at 12, 24, 36 and 48 s, when the counter reaches 0 and CAPTURE_FINISH is
					// sent: five shots in all. Mode 2 shoots every 60 s until it is stopped.
					switch (modeType) {
						case 0:
							Deeper.context.sendBroadcast(new Intent(BroadcastAction.CAPTURE_FINISH));
							stopCaptureTimer();
							is_capture_ing = false;
							break;
						case 1:
							if (remind_capture_num > 0) {
								getCamera_bg();
								Deeper.context.sendBroadcast(new Intent(BroadcastAction.CAPTURE_ADD_ONE));
								remind_capture_num--;
								if (remind_capture_num == 0) {
									Deeper.context.sendBroadcast(new Intent(BroadcastAction.CAPTURE_FINISH));
									stopCaptureTimer();
									is_capture_ing = false;
								}
							}
							break;
						case 2:
							getCamera_bg();
							Deeper.context.sendBroadcast(new Intent(BroadcastAction.CAPTURE_ADD_ONE));
							break;
						default:
							break;
					}
				}
			};

			// The first run comes one period after the start, not at once, because the caller
			// already took the first shot.
			long m_period_s = 0;
			switch (modeType) {
				case 0: // 单张
					m_period_s = (timeType != 0) ? 24 : 12;
					break;
				case 1: // 五张 12 || 24
					m_period_s = (timeType != 0) ? 24 : 12;
					break;
				case 2: // 长按连拍
					m_period_s = 60;
					break;
				default:
					break;
			}

			captureTimer.schedule(captureTimerTask, m_period_s * 1000, m_period_s * 1000);

		}
	}

	/**
	 * Synchronized because both the timer thread (from inside its own task) and the main thread
	 * call it; the receiver is unregistered only when a timer existed, which pairs it with the
	 * registration.
	 */
	private static synchronized void stopCaptureTimer() {
		if (captureTimer != null) {
			captureTimer.cancel();
			captureTimer = null;
			Deeper.context.unregisterReceiver(rFlameout);
		}

		if (captureTimerTask != null) {
			captureTimerTask.cancel();
			captureTimerTask = null;
		}
	}

	/**
	 * When the engine is switched off during a run, the timer stops. With an instance alive, the
	 * UI is reset by ReceiverFlameout_ui; otherwise the static state is reset directly, so the
	 * next instance starts idle.
	 */
	private static class ReceiverFlameout extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (is_capture_ing) {
				stopCaptureTimer();
				if (isExist)
					context.sendBroadcast(new Intent(MSG_Flameout_UI));
				else {
					is_capture_ing = false;
					modeType = 0;
					timeType = 0;
				}
			}
		}
	}

	/**
	 * Shows the engine-off toast in every case; it restores the pre-long-press mode and resets the
	 * ring only for a continuous run.
	 */
	private class ReceiverFlameout_ui extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			ToastUtils.showStringToast(context, "汽车已经熄火，退出连拍模式");
			if (is_capture_ing) {
				is_capture_ing = false;
				if (modeType > 0) {
					if (modeType == 2) {
						modeType = modeType_before;
						timeType = timeType_before;
					}
					setCaptureImage();
					progress_capture.stopCartoom();
					progress_capture.setMainProgress(0);
				}
			}
		}
	}

	/**
	 * All three receivers are registered on the activity itself and are unregistered in onDestroy.
	 */
	private void registerBroadcast() {
		rCapture = new ReceiverCapture();
		IntentFilter fCapture = new IntentFilter();
		fCapture.addAction(BroadcastAction.CAPTURE_ADD_ONE);
		fCapture.addAction(BroadcastAction.CAPTURE_FINISH);
		registerReceiver(rCapture, fCapture);

		rDownloadCap = new ReceiverDownloadCap();
		IntentFilter fDownloadCap = new IntentFilter();
		fDownloadCap.addAction("refresh");
		registerReceiver(rDownloadCap, fDownloadCap);

		rFlameout_ui = new ReceiverFlameout_ui();
		IntentFilter fFlameout = new IntentFilter();
		fFlameout.addAction(MSG_Flameout_UI);
		registerReceiver(rFlameout_ui, fFlameout);
	}

	private void unregisterBroadcast() {
		if (rCapture != null)
			unregisterReceiver(rCapture);
		if (rDownloadCap != null)
			unregisterReceiver(rDownloadCap);
		if (rFlameout_ui != null)
			unregisterReceiver(rFlameout_ui);
	}

	/**
	 * Receives the broadcasts sent by the capture timer task and updates the UI on the main
	 * thread.
	 */
	private class ReceiverCapture extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(BroadcastAction.CAPTURE_ADD_ONE)) {
				ToastUtils.showStringToast(context, "添加抓拍成功");
				GameSound.getInstance(context).play_tip(R.raw.capture_sound);
				// Reloads the captures using a cutoff of now minus cacheTime seconds; for example,
				// with cacheTime 1800 the cutoff is 30 minutes ago.
				captureVideos = CaptureVideoDao.getInstance().getNowAllCaptureVideo(DateUtil.getTimeMillis() / 1000 - cacheTime);
				bottomViewPager.refreshView(captureVideos);
				// In mode 2 the ring starts again from 0 for the next 60-second shot.
				if (modeType == 2) {
					int m_animation_time = s_TIMES[timeType] * 1000 / 100;
					progress_capture.stopCartoom();
					progress_capture.initView(0, 100, m_animation_time, true, progressChangeListener);
				}
			} else if (action.equals(BroadcastAction.CAPTURE_FINISH)) {
				// The timer task has already cleared is_capture_ing, so only the icon and ring are
				// reset here.
				ToastUtils.showStringToast(context, "抓拍结束了");
				setCaptureImage();
				progress_capture.stopCartoom();
				progress_capture.setMainProgress(0);
			}
		}
	}

	private class ReceiverDownloadCap extends BroadcastReceiver { 
		@Override
		public void onReceive(Context context, Intent intent) {
			// An optional "error" extra names what failed; the list is reloaded either way.
			String error = intent.getStringExtra("error");
			if (error != null) {
				ToastUtils.showStringToast(context, error + " 下载失败");
			}
			captureVideos = CaptureVideoDao.getInstance().getNowAllCaptureVideo(DateUtil.getTimeMillis() / 1000 - cacheTime);
			bottomViewPager.refreshView(captureVideos);
		}
	}

	/**
	 * Receives ring progress and only logs it.
	 */
	ShareCircleProgress.OnChangeListening progressChangeListener = new ShareCircleProgress.OnChangeListening() {
		@Override
		public void changeListening(double number) {
			MyLog.d(TAG, "OnChangeListening " + number);
		}
	};

	private void broadcastStatusOpen() {
	}

	private void broadcastStatusClose() {
	}

	@Override
	public void onBackPressed() {

		// 竖屏
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (is_SharingPopupWindow_showing) // 发送路况分享时不响应返回键
				return;
			dismissPopupWindow();
		}

		// 横屏
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// In landscape, the key is passed to onClick with the controller's back view, so the
			// case matching that view's id runs instead of the activity leaving.
			onClick(mMediaController.getBackView());
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Rebuilds the layout for the orientation the resources now report.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			landscapeView();
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			portraitView();
		}
		super.onConfigurationChanged(newConfig);
	}

	@SuppressWarnings("deprecation")
	private void landscapeView() {
		ViewGroup.LayoutParams layoutParams = mVideoView.getLayoutParams();

		int m_ScreenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
		int m_ScreenHeight = this.getWindowManager().getDefaultDisplay().getHeight();

		// The video fills the display less one pixel on each axis; the portrait controls are
		// hidden and the controller is shown.
		layoutParams.height = m_ScreenHeight - 1;
		layoutParams.width = m_ScreenWidth - 1;
		mVideoView.setLayoutParams(layoutParams);

		layout_top.setVisibility(View.GONE);
		layout_bottom.setVisibility(View.GONE);
		layout_photoList.setVisibility(View.GONE);
		iv_fullscreenZB.setVisibility(View.GONE);

		mMediaController.setVisibility(View.VISIBLE);
		mMediaController.show();
	}

	private void portraitView() {
		// A URL with starttime and endtime means a recording is playing, for example after the
		// progress bar was dragged.
		if (play_url.contains("starttime") && play_url.contains("endtime")) {
			isLive = false; // 查看上一段/下一段视频 其中一种情况为进度条拖动，故取isLive为false。
		}

		// Returning to portrait always goes back to live: the address is fetched again and a live
		// controller is set up.
		if (!isLive) {
			isLive = true;
			broadcastStatusOpen();
			mVideoView.setVisibility(View.GONE);
			String timeStr = StringUtils.isEmpty(Deeper.sysObdTime) ? DateUtil.getStringYYYYMMDDHHMMSS(new Date()) : DateUtil
					.getStringYYYYMMDDHHMMSS(DateUtil.getDate(Deeper.sysObdTime));
			// 获取直播地址
			new ZBUrlThread().start();
			progress_layout.setVisibility(View.VISIBLE);
			mMediaController = new MediaController(this, timeStr, handlerZB);
			mVideoView.setMediaController(mMediaController);
			mMediaController.show();
			initAction();
		}

		ViewGroup.LayoutParams layoutParams = mVideoView.getLayoutParams();

		layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		mVideoView.setLayoutParams(layoutParams);
		mVideoView.setVisibility(View.VISIBLE);

		layout_top.setVisibility(View.VISIBLE);
		layout_bottom.setVisibility(View.VISIBLE);
		layout_photoList.setVisibility(View.VISIBLE);
		iv_fullscreenZB.setVisibility(View.VISIBLE);

		mMediaController.setVisibility(View.GONE);
		mMediaController.hide();

		// When older captures exist, a "ControlService" broadcast with status "history" is sent.
		List<CaptureVideo> failList = CaptureVideoDao.getInstance().getOlderCaptureVideo();
		if (failList.size() > 0) {
			Intent intent = new Intent();
			intent.setAction("ControlService");
			intent.putExtra("status", "history");
			sendBroadcast(intent);
		}

		// Refreshes the capture list with the same now-minus-cacheTime cutoff used elsewhere.
		captureVideos = CaptureVideoDao.getInstance().getNowAllCaptureVideo(DateUtil.getTimeMillis() / 1000 - cacheTime);
		bottomViewPager.refreshView(captureVideos);

	}

	private void dismissPopupWindow() {
		if (null != sharePopupWindow && sharePopupWindow.isShowing())
			sharePopupWindow.dismiss();
		if (null != sharingPopupWindow && sharingPopupWindow.isShowing())
			sharingPopupWindow.dismiss();
	}

	/**
	 * Builds the 30-minute window that ends where the current one starts. live uses the
	 * controller's full start; a recording uses getStart_000.
	 */
	private void toPrevVideo() {

		long n_endTime_mc, n_startTime_mc;
		if (isLive) {
			n_endTime_mc = DateUtil.getLongFromYMDHMS(mMediaController.getFullStart());
			n_startTime_mc = n_endTime_mc - 30 * 60 * 1000;
		} else {
			n_endTime_mc = DateUtil.getLongFromYMDHMS(mMediaController.getStart_000());
			n_startTime_mc = n_endTime_mc - 30 * 60 * 1000;
		}

		String startTime_mc = DateUtil.getStringYYYYMMDDHHMMSS(new Date(n_startTime_mc));
		String endTime_mc = DateUtil.getStringYYYYMMDDHHMMSS(new Date(n_endTime_mc));

		String startTime_protocol, endTime_protocol;
		int startProgress = 0;

		// The oldest moment the device still holds is now minus cacheTime seconds.
		long time_cacheStart = System.currentTimeMillis() - cacheTime * 1000;
		// If the whole window is older than the cache, only a toast appears. If it is partly
		// older, playback starts 10 s after the cache start and the seekbar is offset to match.
		// For example, now 12:00 with cacheTime 3600 puts the cache start at 11:00; a window of
		// 10:40–11:10 then plays from 11:00:10 with startProgress 20×60+10 = 1210.
		if (time_cacheStart > n_endTime_mc) {
			ToastUtils.showStringToast(mContext, "当前行程 没有上一段30分钟视频");
		} else {
			if (time_cacheStart < n_startTime_mc) {
				startTime_protocol = DateUtil.getStringYMD_HMS(n_startTime_mc);
				endTime_protocol = DateUtil.getStringYMD_HMS(n_endTime_mc);
			} else { // 缓存起点晚于待播放开始时间
				startTime_protocol = DateUtil.getStringYMD_HMS(time_cacheStart + 10 * 1000);
				endTime_protocol = DateUtil.getStringYMD_HMS(n_endTime_mc);
				startProgress = (int) ((time_cacheStart - n_startTime_mc) / 1000) + 10;
			}
			isLive = false;
			broadcastStatusClose();
			// Recordings are requested from port 18080 on Constant.IP; the protocol times use
			// getStringYMD_HMS, while the controller keeps the full 30-minute window.
			play_url = "http://" + Constant.IP + ":18080/vod.m3u8?starttime=" + startTime_protocol + "&endtime=" + endTime_protocol;

			mMediaController.hide();
			mMediaController = new MediaController(this, startTime_mc, endTime_mc, startProgress, handlerZB);
			mVideoView.setMediaController(mMediaController);
			mMediaController.show();
			initAction_MediaController();
			mVideoView.setVideoPath(play_url);
			mVideoView.start();
			progress_layout.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Moves to the 30-minute window that follows the current one. During live playback, only the
	 * controller's automatic MSG_PLAY_NEXT (isFromUser false) goes on: it starts 30 minutes after
	 * the controller start.
	 */
	private void toNextVideo(boolean isFromUser) {
		long n_startTime_mc, n_endTime_mc;
		if (isLive) {
			if (isFromUser) {
				ToastUtils.showStringToast(mContext, "已经是当前直播，没有下一段30分钟视频");
				return;
			} else {
				n_startTime_mc = DateUtil.getLongFromYMDHMS(mMediaController.getFullStart()) + 30 * 60 * 1000;
			}
		} else {
			n_startTime_mc = DateUtil.getLongFromYMDHMS(mMediaController.getEnd_000());
		}

		n_endTime_mc = n_startTime_mc + 30 * 60 * 1000;
		String startTime_mc = DateUtil.getStringYYYYMMDDHHMMSS(new Date(n_startTime_mc));
		String endTime_mc = DateUtil.getStringYYYYMMDDHHMMSS(new Date(n_endTime_mc));

		String startTime_protocol, endTime_protocol;
		int startProgress = 0;

		long time_current = System.currentTimeMillis();

		// If the next window starts in the future, only a toast appears. If it has already ended,
		// it plays as a recording. If it contains now, playback switches to live. For example, at
		// 12:00 after 11:00–11:30 the next window is 11:30–12:00, and since 12:00 is not later
		// than its end, live resumes.
		if (time_current < n_startTime_mc) {
			ToastUtils.showStringToast(mContext, "没有下一段30分钟视频");
		} else {
			if (time_current > n_endTime_mc) {
				startTime_protocol = DateUtil.getStringYMD_HMS(n_startTime_mc);
				endTime_protocol = DateUtil.getStringYMD_HMS(n_endTime_mc);
			} else {
				startTime_protocol = "0";
				endTime_protocol = "0";
			}
			mMediaController.hide();

			// The "0" pair marks the live case, which reuses play_url_ZB.
			if (startTime_protocol.equals("0") && endTime_protocol.equals("0")) { // 视频直播
				play_url = play_url_ZB;
				String timeStr = DateUtil.getStringYYYYMMDDHHMMSS(new Date());
				mMediaController = new MediaController(this, timeStr, handlerZB);

				isLive = true;
				broadcastStatusOpen();
			} else {
				play_url = "http://" + Constant.IP + ":18080/vod.m3u8?starttime=" + startTime_protocol + "&endtime=" + endTime_protocol;
				mMediaController = new MediaController(this, startTime_mc, endTime_mc, startProgress, handlerZB);

				isLive = false;
				broadcastStatusClose();
			}
			mVideoView.setMediaController(mMediaController);
			mMediaController.show();
			initAction_MediaController();
			mVideoView.setVideoPath(play_url);
			mVideoView.start();
			progress_layout.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Timer-thread variant: a clip that starts 4 s before now and lasts s_TIMES[timeType] seconds.
	 * The sound and the list refresh come from ReceiverCapture instead.
	 */
	private static void getCamera_bg() {
		long n_startTime = System.currentTimeMillis() - 4000;
		long capture_time = s_TIMES[timeType];
		getCamera(n_startTime, capture_time * 1000);
	}

	/**
	 * Stores the capture keyed by the current epoch seconds, with end = start + length. The last
	 * argument is 1 only for a clip of exactly 60 s, the long-press mode, and 0 otherwise. For
	 * example, a 12 s capture at 10:00:04 spans 10:00:00 to 10:00:12.
	 */
	private static void getCamera(long n_startTime, long length) {
		String start = DateUtil.getStringYMD_HMS(n_startTime);
		String end = DateUtil.getEndYMD_HMS(start, length);
		long _cur = System.currentTimeMillis() / 1000;

		if (length == 1000 * 60) {
			CaptureVideoDao.getInstance().addCaptureVideo(_cur, start, end, 1);
		} else {
			CaptureVideoDao.getInstance().addCaptureVideo(_cur, start, end, 0);
		}

	}

	private void getCamera_portrait() {

		// Records only during live playback; while a recording plays, a tap still starts the
		// capture timer but stores nothing here.
		if (isLive) {
			long n_startTime;
			n_startTime = System.currentTimeMillis() - 4000;
			long capture_time = s_TIMES[timeType];
			getCamera(n_startTime, capture_time * 1000);

			GameSound.getInstance(mContext).play_tip(R.raw.capture_sound);

			captureVideos = CaptureVideoDao.getInstance().getNowAllCaptureVideo(DateUtil.getTimeMillis() / 1000 - cacheTime);
			bottomViewPager.refreshView(captureVideos);
		}

	}

	private void getCamera_landscape() {

		long n_startTime;
		if (isLive) {
			n_startTime = System.currentTimeMillis() - 4000;
		} else {
			// For a recording, the clip starts at the controller start plus the seekbar seconds,
			// minus 4 s. For example, start 11:00:00 with progress 300 gives 11:04:56.
			n_startTime = DateUtil.getLongFromYMDHMS(mMediaController.getStart_000()) + mMediaController.getSeekBar().getProgress() * 1000 - 4000;
		}

		long capture_time = 12;
		getCamera(n_startTime, capture_time * 1000);
	}

	private boolean is_gps_ok = false;

	private PollingGlobalVariableTimer.StatusChangeListener gpsListener = new PollingGlobalVariableTimer.StatusChangeListener() {
		@Override
		public void onStatusChanged() {
			// GPS counts as OK only when GPS_STATUS is "0" and GPS is "61"; any other pair shows
			// the lost icon.
			boolean status = ObdEntity.GPS_STATUS.equals("0") && ObdEntity.GPS.equals("61");
			if (status) {
				is_gps_ok = true;
				iv_gps.setImageResource(R.drawable.gps_ok);
			} else {
				is_gps_ok = false;
				iv_gps.setImageResource(R.drawable.gps_lost);
			}
		}
	};
	
	private Handler handlerShareRoad = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case STATUS_OPEN_REQ:
					broadcastStatusOpen();
					break;
				case STATUS_CLOSE_REQ:
					broadcastStatusClose();
					break;
				case GetShareRoadStatusProtocol.GET_SHARE_ROAD_STATUS_SUCCESS:
					int status = msg.arg1;

					// The popup gets this handler, so it can report back through the UI_CHANGE
					// messages below; the share and fullscreen buttons hide while it is shown.
					if (status == 2) {// 拍照分享
						sharingPopupWindow = new SharingPopupWindow(VideoLiveActivity.this, "photo", this, true);
						sharingPopupWindow.showAsDropDown(mVideoView);
						iv_share.setVisibility(View.INVISIBLE);
						iv_fullscreenZB.setVisibility(View.INVISIBLE);
					} else if (status == 3) { // 摄像分享
						sharingPopupWindow = new SharingPopupWindow(VideoLiveActivity.this, "video", this, true);
						sharingPopupWindow.showAsDropDown(mVideoView);
						iv_share.setVisibility(View.INVISIBLE);
						iv_fullscreenZB.setVisibility(View.INVISIBLE);
					}
					break;
				case GetShareRoadStatusProtocol.GET_SHARE_ROAD_STATUS_FAIL:
					ToastUtils.showStringToast(VideoLiveActivity.this, "获取路况分享状态失败");
					break;
				case SharePopupWindow.UI_CHANGE:
					String event = (String) msg.obj;
					// share_start hides back and cancel and makes onBackPressed ignore the key;
					// share_finish restores the normal top bar; share_cancel changes nothing.
					if (event.equals("share_start")) { // 开始分享
						is_SharingPopupWindow_showing = true;
						iv_back.setVisibility(View.INVISIBLE);
						tv_cancelShare.setVisibility(View.INVISIBLE);
					} else if (event.equals("share_cancel")) { // 取消分享

					} else if (event.equals("share_finish")) { // 分享完成
						is_SharingPopupWindow_showing = false;
						iv_back.setVisibility(View.VISIBLE);
						tv_cancelShare.setVisibility(View.INVISIBLE);
						ll_navigation.setVisibility(View.VISIBLE);
						iv_share.setVisibility(View.VISIBLE);
						iv_fullscreenZB.setVisibility(View.VISIBLE);
					}
					break;

				default:
					break;
			}
		}
	};

	
	/**
	 * 定时获取缓存时间与行程统计
	 */
	Timer timer = new Timer();
	/**
	 * Runs on the timer thread. isSuccess and the getters are read right after execute().
	 * cacheTime is written here and read on the main thread, and the UI text goes through
	 * handlerZB as "hour:minute:route".
	 */
	TimerTask timerTask = new TimerTask() {
		@Override
		public void run() {

			CamerCacheProtocol cacheProtocol = new CamerCacheProtocol();
			cacheProtocol.execute();
			if (cacheProtocol.isSuccess) {

				Message msg = Message.obtain();
				msg.what = CACHE_SUCCESS;
				msg.obj = cacheProtocol.getHour() + ":" + cacheProtocol.getMinute() + ":" + cacheProtocol.getLoute();
				cacheTime = cacheProtocol.getTimes();
				handlerZB.sendMessage(msg);
			}

		}
	};

	/**
	 * Seconds of video the device holds, 0 until the first successful poll; until then every
	 * cutoff of now minus cacheTime equals now.
	 */
	private int cacheTime;
	/**
	 * 视频直播地址
	 */
	public class ZBUrlThread extends Thread {
		@Override
		public void run() {
			ZBUrlCameraProtocol zbProtocol = new ZBUrlCameraProtocol();
			String url_short = zbProtocol.execute();
			if (zbProtocol.isSuccess) {
				if (!StringUtils.isEmpty(url_short)) {
					Message msg = new Message();
					msg.what = VIDEO_ZB_SUCCESS;
					msg.obj = url_short;
					handlerZB.sendMessage(msg);
				} else {
					handlerZB.sendEmptyMessage(VIDEO_ZB_SUCCESS);
				}
			} else {
				handlerZB.sendEmptyMessage(VIDEO_ZB_ERROR);
			}
		}
	}

	/**
	 * The capture list is loaded once the first cache result gives cacheTime a value.
	 */
	private boolean isFirst = true;

	Handler handlerZB = new Handler() {

		@SuppressLint("SimpleDateFormat")
		public void handleMessage(Message msg) {
			switch (msg.what) {

				case VIDEO_ZB_ERROR:
					ToastUtils.showStringToast(mContext, 3000, "获取直播接口失败,不能直播!");
					break;
				case VIDEO_ZB_SUCCESS:
					if (msg.obj != null) {
						String pre = msg.obj.toString().split("&")[0].split("=")[1];
						String end = msg.obj.toString().split("&")[1].split("=")[1];
						play_url = pre + "://" + Constant.IP + ":" + end;
						mVideoView.setVideoPath(play_url);
						mVideoView.start();
						isLive = true;
						play_url_ZB = play_url;
					} else {
						ToastUtils.showStringToast(mContext, 3000, "获取直播接口失败,不能直播!");
					}
					break;
				
				case MediaController.MSG_PLAY_NEXT: { // Mediacontroller 自动播放下一段视频
					toNextVideo(false);
					break;
				}
				case CACHE_SUCCESS: {
					// The string comes from timerTask; the route text is shown only when it parses
					// as a positive number.
					String[] args = ((String) msg.obj).split(":");
					Integer mHour = Integer.parseInt(args[0]);
					Integer mMinute = Integer.parseInt(args[1]);
					tv_hour.setText(args[0]);
					tv_minute.setText(args[1]);
					if (args[2] != null && Double.parseDouble(args[2]) > 0) {
						tv_route.setText(args[2]);
					}

					if (isFirst) {
						captureVideos = CaptureVideoDao.getInstance().getNowAllCaptureVideo(DateUtil.getTimeMillis() / 1000 - cacheTime);
						bottomViewPager.refreshView(captureVideos);
						isFirst = false;
					}

					break;
				}

				// 按 MediaController 的进度播放对应录像
				case MediaController.MSG_SEEK_LIVE: {
					int progress = Integer.parseInt(String.valueOf(msg.obj));

					long mediacontroller_start = DateUtil.getLongFromYMDHMS(mMediaController.getFullStart());

					String startTime_protocol = DateUtil.getStringYMD_HMS(mediacontroller_start + progress * 1000);
					String endTime_protocol = DateUtil.getStringYMD_HMS(mediacontroller_start + 30 * 60 * 1000);

					String startTime_mc = mMediaController.getFullStart();
					String endTime_mc = DateUtil.getStringYYYYMMDDHHMMSS(new Date(mediacontroller_start + 30 * 60 * 1000));

					long time_now = System.currentTimeMillis() / 1000;
					long time_start = mediacontroller_start / 1000;

					if (time_now - cacheTime > time_start + progress) { // 当前时间 - 缓存时间 > 待播放视频开始时间
						Date date_all = new Date((time_now - cacheTime + 10) * 1000);
						startTime_protocol = DateUtil.getStringYMD_HMS(date_all);
						endTime_protocol = DateUtil.getVideoYMD_HMSTime(endTime_mc);
						long clickTime = DateUtil.getLongFromYMD_HMS(startTime_protocol);
						long startTime = DateUtil.getLongFromYMDHMS(startTime_mc);
						progress = (int) ((clickTime - startTime) / 1000);
					}

					isLive = false;
					broadcastStatusClose(); // 点击按钮时不能直播，广播关闭
					play_url = "http://" + Constant.IP + ":18080/vod.m3u8?starttime=" + startTime_protocol + "&endtime=" + endTime_protocol;
					mMediaController.hide();
					mMediaController = new MediaController(VideoLiveActivity.this, startTime_mc, endTime_mc, progress, handlerZB);
					mVideoView.setMediaController(mMediaController);
					mMediaController.show();
					initAction_MediaController();
					mVideoView.setVideoPath(play_url);
					mVideoView.start();
					progress_layout.setVisibility(View.VISIBLE);
					break;
				}

				// 按 MediaController 给出的区间、进度和方向播放录像或回到直播
				case MediaController.MSG_SEEK_VOD: {
					Bundle bundle;
					String startTime_mc, endTime_mc;
					int progress = 0;
					int play_direction = 0;

					bundle = msg.getData();
					if (bundle != null) {
						startTime_mc = bundle.getString("start");
						endTime_mc = bundle.getString("end");
						progress = bundle.getInt("progress");
						play_direction = bundle.getInt("direction");
					} else {
						return;
					}

					long time_now = System.currentTimeMillis() / 1000;
					long time_start = DateUtil.getLongFromYMDHMS(startTime_mc) / 1000;

					String startTime_protocol, endTime_protocol;
					if (play_direction > 0) { // 下一个
						if (time_start + progress > time_now - 180) { // 没有下一份
							startTime_protocol = "0";
							endTime_protocol = "0";
						} else { // 有下一份
							startTime_protocol = DateUtil.getEndYMD_HMS(DateUtil.getVideoYMD_HMSTime(startTime_mc), progress * 1000);
							endTime_protocol = DateUtil.getVideoYMD_HMSTime(endTime_mc);
						}
					} else { // 上一个
						if (time_now - cacheTime > time_start + progress) {
							Date date_all = new Date((time_now - cacheTime + 10) * 1000); // 缓冲时间已经超过车机的时间。
							startTime_protocol = DateUtil.getStringYMD_HMS(date_all);
							endTime_protocol = DateUtil.getVideoYMD_HMSTime(endTime_mc);
							long clickTime = DateUtil.getLongFromYMD_HMS(startTime_protocol);
							long startTime = DateUtil.getLongFromYMDHMS(startTime_mc);
							progress = (int) ((clickTime - startTime) / 1000);
						} else { // 车机时间未超过待播放的时间
							startTime_protocol = DateUtil.getEndYMD_HMS(DateUtil.getVideoYMD_HMSTime(startTime_mc), progress * 1000);
							endTime_protocol = DateUtil.getVideoYMD_HMSTime(endTime_mc);
						}
					}

					mMediaController.hide();
					if (startTime_protocol.equals("0") && endTime_protocol.equals("0")) { // 视频直播
						play_url = play_url_ZB;
						String timeStr = DateUtil.getStringYYYYMMDDHHMMSS(new Date());
						mMediaController = new MediaController(VideoLiveActivity.this, timeStr, handlerZB);
						isLive = true;
						broadcastStatusOpen(); // 广播打开
					} else {
						play_url = "http://" + Constant.IP + ":18080/vod.m3u8?starttime=" + startTime_protocol + "&endtime=" + endTime_protocol;
						mMediaController = new MediaController(VideoLiveActivity.this, startTime_mc, endTime_mc, progress, handlerZB);
						isLive = false;
						broadcastStatusClose(); // 广播关闭
					}
					mVideoView.setMediaController(mMediaController);
					mMediaController.show();
					initAction_MediaController();
					mVideoView.setVideoPath(play_url);
					mVideoView.start();
					progress_layout.setVisibility(View.VISIBLE);
					break;
				}
				default:
					break;
			}
		};
	};

	/**
	 * runnableDown samples every second, and new_KB is the difference from the last sample in KB,
	 * so it reads as KB per second. The first tick shows 0; for example, samples of 50000 and
	 * 50120 show "120kb/s".
	 */
	public long old_KB = 0L;
	public long new_KB = 0L;
	private Handler handlerDown = new Handler();
	private Runnable runnableDown = new Runnable() {
		@Override
		public void run() {
			if (old_KB > 0) {
				new_KB = getUidRxBytes() - old_KB;
			}
			old_KB = getUidRxBytes();
			tv_downloadSpeed.setText(new_KB + "kb/s");
			handlerDown.postDelayed(this, 1000);
		}
	};

	/**
	 * Returns the device-wide total received bytes divided by 1024. It returns 0 if the package
	 * lookup fails or if per-UID statistics report UNSUPPORTED.
	 */
	private long getUidRxBytes() {
		long KB = 0;
		final PackageManager pm = this.getPackageManager();
		ApplicationInfo ai = null;

		try {
			ai = pm.getApplicationInfo("com.belroria.carinternet", PackageManager.GET_ACTIVITIES);
		} catch (final PackageManager.NameNotFoundException e) {
			MyLog.printStackTrace(e);
		}
		if (ai != null) {
			if (TrafficStats.getUidRxBytes(ai.uid) == TrafficStats.UNSUPPORTED)
				KB = 0;
			else {
				KB = TrafficStats.getTotalRxBytes() / 1024;
			}
		}

		return KB;
	}

	private void goToNavi() {
		// Opens MainActivity with naviflag set, sets result 100 and closes this screen.
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("naviflag", true);
		startActivity(intent);
		setResult(100);
		finish();
	}

	/**
	 * 进度条 对话框加载数据
	 */
	public void progressDialogShowing() {
		// Builds the dialog on first use; the window size is applied after show(), once the
		// dialog's window exists.
		if (dialog != null) {
			dialog.show();
		} else {
			initDialog();
			dialog.show();
		}
		// 将dialog的宽高设为测量所得的大小
		dialog.getWindow().setLayout(width, height);
	}

	public void progressDialogHide() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * 初始化弹窗dialog
	 */
	private void initDialog() {
		View viewDialog = LayoutInflater.from(this).inflate(R.layout.dialog_routeline, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		dialog = builder.create();
		dialog.setView(viewDialog);
		dialog.setCancelable(false);

		// 适配高度
		RelativeLayout rl_dialog = (RelativeLayout) viewDialog.findViewById(R.id.rl_dialog);
		// Unspecified measure specs give the content's natural size, to which 30 dp of height and
		// 40 dp of width are added.
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		rl_dialog.measure(w, h);
		height = viewDialog.getMeasuredHeight() + DensityUtil.dip2px(mContext, 30); // 加上padding高度
		width = viewDialog.getMeasuredWidth() + DensityUtil.dip2px(mContext, 40); // 加上padding宽度

		// 像素密度

		Log.e("DIP2PX:", "" + DensityUtil.dip2px(mContext, 1));

		ImageView iv_closeDialog = (ImageView) viewDialog.findViewById(R.id.iv_close);
		iv_closeDialog.setOnClickListener(this);
	}

	private void initLocation() {
		// Enables GPS and requests location data from the "lbs" provider with this activity as the
		// listener.
		mLocationManagerProxy = LocationManagerProxy.getInstance(this);

		mLocationManagerProxy.setGpsEnable(true);
		mLocationManagerProxy.requestLocationData("lbs", -1, 15, this);
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		String current_city = location.getCity();
		SharedPreferencesUtils.setParam(mContext, "current_city", location.getCity());
		SharedPreferencesUtils.setParam(mContext, "current_citycode", location.getCityCode());

		double start_latitude = location.getLatitude();
		double start_longitude = location.getLongitude();

		RoutePlayUtil routePlayUtil = RoutePlayUtil.getInstance(mContext);
		routePlayUtil.initRoute(start_latitude, start_longitude, end_latitude, end_longitude, type, 1, null);
		AMapNavi.getInstance(mContext).startGPS();
		// startNavi
		AMapNavi.getInstance(mContext).startNavi(AMapNavi.GPSNaviMode);
		progressDialogHide();
		AMapNavi.getInstance(mContext).setAMapNaviListener(routePlayUtil);
	}

	/**
	 * The plain LocationListener callbacks are not used; only the AMapLocation overload does work.
	 */
	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}
}
