/*
 * Shows up to two in-car cameras, a front side and a rear side, each as a still preview that a tap
 * turns into a live stream. onCreate wires the views and player listeners. When the device is
 * online and in the car, ZBUrlThread fetches each camera's short live address on a background
 * thread and hands it to handlerZB, which builds the play URL and asks for that camera's stream
 * settings. mHandler handles the layout codes and the front side's replies, handlerZB the live
 * addresses and the rear side's replies, and both write shared fields of this activity. A
 * one-second runnable on handlerDown updates speed text, the switch button and blinking icons, and
 * every fifth tick calls startRealTimeTask to reload previews and changed settings.
 */
package com.belroria.carinternet.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.belroria.carinternet.BaseActivityMonitorService;
import com.belroria.carinternet.R;
import com.belroria.carinternet.dao.CarCameraDao;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.entity.CarCamera;
import com.belroria.carinternet.entity.ObdEntity;
import com.belroria.carinternet.media.widget.VideoView;
import com.belroria.carinternet.net.ZBUrlCameraProtocol;
import com.belroria.carinternet.protocol.CurrentCFlistProtocol;
import com.belroria.carinternet.protocol.GetStreamConfigProtocol;
import com.belroria.carinternet.protocol.SetCameraRequestProtocol;
import com.belroria.carinternet.utils.DeviceUtil;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.StringUtils;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.carinternet.view.draw.SettingPopupWindow;

import java.util.List;

import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IMediaPlayer.OnErrorListener;
import tv.danmaku.ijk.media.player.IMediaPlayer.OnPreparedListener;

public class MultipleCameraActivity extends BaseActivityMonitorService implements View.OnClickListener,ViewSwitcher.ViewFactory{
	
	/**
	 * Camera list read by ZBUrlThread; only its first two entries are used, the first as front and
	 * the second as rear.
	 */
	private List<CarCamera> mCarCameras;
	
	private static final String TAG="MultipleCamera";

	/**
	 * Which settings popup opened last, kept in camera_set so startRealTimeTask knows whose stream
	 * settings to reload.
	 */
	private static final int FROUNT_SET=0;
	private static final int REAR_SET=1;

	/**
	 * Codes that startTask sends to mHandler; N_CAR_CAMERA also caps ZBUrlThread's loop at two
	 * cameras.
	 */
	private static final int NO_CAR_CAMERA=0, ONE_CAR_CAMERA =1,N_CAR_CAMERA = 2;

	/**
	 * Message codes for live-address results sent from ZBUrlThread to handlerZB.
	 */
	private static final int VIDEO_ZB_SUCCESS=3,VIDEO_ZB_ERROR=4;

	private Context mContext;
	private SettingPopupWindow popupWindow;

	private RelativeLayout progress_layout,layout_text_up,progress_layout1,layout_text_down,layout_top,layout_front, layout_back;
	private ImageView iv_back,iv_play,iv_play1,iv_switch,car_front,car_back,iv_i;
	private LinearLayout layout_multi;
	private TextView set_front,set_back,voice_front,quality_front,voice_back,quality_back,tv_downloadSpeed,tv_downloadSpeed1,tv_videoTip,tv_videoTip1;
	private VideoView mVideoView, mVideoView1;

	private ImageView imageSwitcher, imageSwitcher1;
	/**
	 * Set by a player's error callback and cleared when it prepares; while set, touching that
	 * video view reloads its URL.
	 */
	private boolean isError = false;
	private boolean isError1 = false;
	/**
	 * A Fist flag means the next tap on that side loads the stream path instead of toggling play
	 * and pause; they start true and are reset whenever URLs are cleared or swapped. A Quality
	 * flag holds whether the last stream setting read was 3.5 and is passed to the settings popup.
	 */
	private boolean isFrontFist= true,isBackFist=true,isFrontQuality = true,isBackQuality = true;

	/**
	 * Together they set the preview time window that startRealTimeTask requests, starting
	 * CURRENT_INTERVAL ms before now and lasting CURRENT_END_TIME ms.
	 */
	public static final long CURRENT_END_TIME = 5000;
	public static final long CURRENT_INTERVAL = 100000;

	/**
	 * Last stream settings read, shared by both handlers, so each reply overwrites the other
	 * side's values.
	 */
	private String stream,audio;
	/**
	 * play_url is scratch for the address handlerZB just built. Unsuffixed or _Front/_front values
	 * belong to the front side, those ending in 1 or _rear to the rear: play URL, camera IP,
	 * camera id, preview base URL and newline-separated preview list. iv_switch swaps each pair
	 * together.
	 */
	private String play_url,play_url_Front,play_url_rear,car_camera_ip_front,car_camera_ip_rear,pic_url,pic_url1,cf_result,cf_result1,car_camera_id_front,car_camera_id_rear;
	/**
	 * Camera count last acted on by startTask; see startTask for why it starts at 3.
	 */
	private int carCameraSize = 3;
	private int camera_set=0;
	
	/**
	 * Received-byte reading from the previous tick and the difference from it; new_KB stays 0
	 * until a second reading exists. count numbers the ticks up to 5.
	 */
	public long old_KB = 0L;
	public long new_KB = 0L;
	public int count = 0 ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyLog.d(TAG, "onCreate");
		// Keeps the screen on while this screen is shown.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_multiple_camera);
		mContext=this;
		initView();
		initAction_VideoView();
		initAction_VideoView_back();
		// Live addresses are fetched only when the device is online and in the car; without them
		// no play URL is set and taps on the video areas do nothing.
		if (ObdEntity.isDeviceOnlineAndInCar()) {
			new ZBUrlThread().start();
		}
		// Runs now, before any IP or URL is known, so at this point it can only react to a pending
		// settings change; later calls come from runnableDown.
		startRealTimeTask();
		// Picks the no-camera, one-camera or two-camera layout through mHandler.
		startTask();
		

	}
	
	private void initView(){
		layout_multi = (LinearLayout) findViewById(R.id.layout_multi);
		progress_layout = (RelativeLayout) findViewById(R.id.progress_layout);
		progress_layout1 = (RelativeLayout) findViewById(R.id.progress_layout1);
		layout_text_up = (RelativeLayout) findViewById(R.id.ll_text_up);
		layout_text_down = (RelativeLayout) findViewById(R.id.ll_text_up1);
		layout_top = (RelativeLayout) findViewById(R.id.layout_top);
		layout_front =(RelativeLayout) findViewById(R.id.ll_video_view);
		layout_front.setOnClickListener(this);
		layout_back =(RelativeLayout) findViewById(R.id.ll_video_view1);
		layout_back.setOnClickListener(this);
		iv_i = (ImageView) findViewById(R.id.iv_i);
		iv_switch=(ImageView)findViewById(R.id.iv_switch);
		iv_switch.setOnClickListener(this);
		iv_back=(ImageView)findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		iv_play = (ImageView) findViewById(R.id.play);
		iv_play1 = (ImageView) findViewById(R.id.play1);
		car_front =(ImageView) findViewById(R.id.car_front);
		car_back =(ImageView) findViewById(R.id.car_back);
		set_front=(TextView)findViewById(R.id.tv_set);
		set_front.setOnClickListener(this);
		set_back=(TextView)findViewById(R.id.tv_set1);
		set_back.setOnClickListener(this);
		voice_front=(TextView)findViewById(R.id.tv_1);
		quality_front=(TextView)findViewById(R.id.tv_3);
		voice_back=(TextView)findViewById(R.id.tv_5);
		quality_back=(TextView)findViewById(R.id.tv_7);
        tv_downloadSpeed = (TextView) findViewById(R.id.textDown);
        tv_downloadSpeed1 = (TextView) findViewById(R.id.textDown1);

		tv_videoTip= (TextView) findViewById(R.id.tv_toast);
		tv_videoTip1= (TextView) findViewById(R.id.tv_toast1);
		mVideoView = (VideoView) findViewById(R.id.video_view);
		mVideoView1 = (VideoView) findViewById(R.id.video_view1);

		imageSwitcher = (ImageView) findViewById(R.id.switcher);
		imageSwitcher.setScaleType(ScaleType.FIT_XY);

		imageSwitcher1 = (ImageView) findViewById(R.id.switcher1);
		imageSwitcher1.setScaleType(ScaleType.FIT_XY);

		// Starts the one-second ticker; removing first leaves a single pending copy.
		handlerDown.removeCallbacks(runnableDown);
		handlerDown.postDelayed(runnableDown,100);
		
		mVideoView.setLive(true);
		mVideoView1.setLive(true);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			// Result code 1 is set on both exit paths, here and in onBackPressed.
			setResult(1);
			finish();
			break;
			
		case R.id.iv_switch:
			// Swapping needs at least two cameras in the DAO and a rear id from ZBUrlThread.
			if(CarCameraDao.getCount()<2||car_camera_id_rear==null)
				break;
			String url = play_url_Front;
			play_url_Front = play_url_rear;
			play_url_rear = url;
			
			String id = car_camera_id_front;
			car_camera_id_front = car_camera_id_rear;
			car_camera_id_rear = id;

			String ip =car_camera_ip_front;
			car_camera_ip_front = car_camera_ip_rear;
			car_camera_ip_rear=ip;
			
			String result = cf_result;
			cf_result = cf_result1;
			cf_result1 =result;
			// Each side's preview moves with its camera; a side left without a preview base URL
			// shows the placeholder background. Example: if only the rear had previews, the front
			// now loads the rear list and the rear shows the placeholder.
			if (pic_url == null) {
				pic_url =pic_url1;
				pic_url1=null;
				initViewData(cf_result,imageSwitcher,pic_url);
				imageSwitcher1.setVisibility(ImageView.GONE);
				imageSwitcher1.setVisibility(ImageView.VISIBLE);
				imageSwitcher1.setImageResource(R.drawable.morecamera_videobg);
			}else if (pic_url1 == null) {
				pic_url1=pic_url;
				pic_url =null;
				initViewData(cf_result1,imageSwitcher1,pic_url1);
				imageSwitcher.setVisibility(ImageView.GONE);
				imageSwitcher.setVisibility(ImageView.VISIBLE);
				imageSwitcher.setImageResource(R.drawable.morecamera_videobg);
			}else{
				String pic =pic_url;
				pic_url = pic_url1;
				pic_url1=pic;
				initViewData(cf_result1,imageSwitcher1,pic_url1);
				initViewData(cf_result,imageSwitcher,pic_url);
			}

			// Stores the new order and reports it with SetCameraRequestProtocol, whose reply goes
			// to mHandler.
			CarCameraDao.configFrontCamera(car_camera_id_front);
			CarCameraDao.configRearCamera(car_camera_id_rear);
			new SetCameraRequestProtocol(UserDao.getUser().obdid, car_camera_id_front, car_camera_id_rear, mHandler).execute();

			// The next tap on each side must load the swapped URL rather than resume the old
			// stream.
			isFrontFist =true;
			isBackFist =true;
			// A side with a hidden play icon was playing or loading; it is started if needed and
			// then paused, which brings back its play icon and preview when that side has a URL.
			if (iv_play.getVisibility() != View.VISIBLE) {
				if(!mVideoView.isPlaying()) {
					mVideoView.start();
					progress_layout.setVisibility(ProgressBar.GONE);
				}
				setFrontCameraPause();
			}
			if (iv_play1.getVisibility() != View.VISIBLE) {
				if(!mVideoView1.isPlaying()) {
					mVideoView1.start();
					progress_layout1.setVisibility(ProgressBar.GONE);
				}
				setBackCameraPause();
			}
			
			// Reloads voice and quality labels for the new order; mHandler fills the front labels,
			// handlerZB the rear ones.
			new GetStreamConfigProtocol(mHandler,car_camera_ip_front).execute();
			new GetStreamConfigProtocol(handlerZB,car_camera_ip_rear).execute();

			break;

		case R.id.tv_set:
			// camera_set tells startRealTimeTask which side to refresh once the popup sets
			// SettingPopupWindow.isChange.
			popupWindow=new SettingPopupWindow(this, true,car_camera_ip_front,isFrontQuality);
			popupWindow.showAsDropDown(layout_top);
			camera_set=FROUNT_SET;
			break;

		case R.id.ll_video_view:
			MyLog.d(TAG, "mVideoView.isPlaying(): " + mVideoView.isPlaying() + "  play_url_Front : " + play_url_Front);
			// Nothing to play until handlerZB has built the front URL.
			if(play_url_Front==null)
				break;
			// First tap: load the path, show the progress overlay and hide the preview; the
			// prepared listener hides the overlay later.
			if (isFrontFist) {
				mVideoView.setVideoPath(play_url_Front);
				iv_play.setVisibility(ImageView.GONE);
				progress_layout.setVisibility(ProgressBar.VISIBLE);
				imageSwitcher.setVisibility(ImageView.INVISIBLE);
				isFrontFist = false;
				break;
			}

			// Later taps: a hidden play icon means playing, so pause; otherwise resume.
			if (iv_play.getVisibility() != View.VISIBLE)
				setFrontCameraPause();
			else 
				setFrontCameraPlay();
			break;

		case R.id.ll_video_view1:
			MyLog.d(TAG, "mVideoView1.isPlaying(): " + mVideoView1.isPlaying() + "  play_url_rear : " + play_url_rear);
			if(play_url_rear==null)
				break;
			// Same first-tap and toggle logic as the front side, for the rear player.
			if (isBackFist) {
				mVideoView1.setVideoPath(play_url_rear);
				iv_play1.setVisibility(ImageView.GONE);
				imageSwitcher1.setVisibility(ImageView.INVISIBLE);
				progress_layout1.setVisibility(ProgressBar.VISIBLE);
				isBackFist= false;
				break;
			}
			
			if (iv_play1.getVisibility() != View.VISIBLE)
				setBackCameraPause();
			else
				setBackCameraPlay();
			break;

		case R.id.tv_set1:
			// The rear popup is shown at the bottom of the screen rather than under the top bar.
			popupWindow=new SettingPopupWindow(this, false,car_camera_ip_rear,isBackQuality);
			popupWindow.showAtLocation(layout_multi, Gravity.BOTTOM, 0, 0);
			camera_set=REAR_SET;
			break;
			
		default:
			break;
		}
		
	}

	@Override
	public View makeView() {
		// Returns no view; the preview holders are ImageViews found in the layout, not views made
		// through this factory.
		return null;
	}


	/**
	 * Runs on the main thread; handles the camera-count codes from startTask, and front-side
	 * stream-setting and preview requests are given this handler for their replies.
	 */
	Handler mHandler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NO_CAR_CAMERA:
				MyLog.d(TAG, "NO_CARCAMERA");
				setNoCameraLayout();
				break;

			case ONE_CAR_CAMERA:
				MyLog.d(TAG, "ONE_CARCAMERA");
				setOneCameraLayout();
				break;

			case N_CAR_CAMERA:
				MyLog.d(TAG, "TWO_CARCAMERA");
				setTwoCameraLayout();
				// With two or more cameras, live addresses are fetched again; this runs alongside
				// the thread started in onCreate when the device was already online.
				new ZBUrlThread().start();
				break;

			case GetStreamConfigProtocol.GET_WITH_VOICE_STATUS_SUCCESS:
				MyLog.d(TAG, "get quality_front ok: ");
				JSONObject response = (JSONObject) msg.obj;
				MyLog.d(TAG,response.toString());
				// Missing keys default to stream 2.0 and audio 1; audio 1 selects the first voice
				// label, and only stream 3.5 counts as high quality. E.g. stream 3.5 with audio 0
				// sets the muted label and isFrontQuality true.
				stream=response.optString("stream", "2.0");
				audio = response.optString("audio", "1");
				MyLog.d(TAG, "audio: " + audio);
				MyLog.d(TAG, "stream : " + stream);
				if (audio.equals("1"))
					voice_front.setText("有");
				else
					voice_front.setText("静音");
				if (stream.equals("3.5")) {
					quality_front.setText("高");
					isFrontQuality = true;
				} else {
					quality_front.setText("标准");
					isFrontQuality = false;
				}
				break;

			case GetStreamConfigProtocol.GET_WITH_VOICE_STATUS_FAIL:
				MyLog.d(TAG, "get quality_front fail ");
				break;

			case CurrentCFlistProtocol.CFLIST_GET_FINISH:
				MyLog.d(TAG, "CFLIST_GET_FINISH");
				break;

			case CurrentCFlistProtocol.CFLIST_GET_FAIL:
				MyLog.d(TAG, "CFLIST_GET_FAIL");
				break;

			case CurrentCFlistProtocol.CFLIST_GET_SUCCESS:
				MyLog.d(TAG, "CFLIST_GET_SUCCESS_front");
				// The reply carries a newline-separated list of preview names, fetched from port
				// 8088 on the front camera's IP.
				final Bundle bundleCF = (Bundle) msg.obj;
				cf_result = bundleCF.getString("result");
				pic_url ="http://"+car_camera_ip_front+":8088/";
				initViewData(cf_result,imageSwitcher,pic_url);
				break;
			default:
				break;

			}
		}
	};


	/**
	 * Clears both play URLs so taps do nothing, shows the no-camera image on both sides, disables
	 * both video areas and the switch, and hides the settings, text rows and play icons.
	 */
	public void setNoCameraLayout() {
		play_url_Front=null;
		isFrontFist =true;
		play_url_rear = null;
		isBackFist =true;
		imageSwitcher.setVisibility(ImageView.GONE);
		imageSwitcher.setVisibility(ImageView.VISIBLE);
		imageSwitcher.setImageResource(R.drawable.morecamera_nocamera);
		layout_front.setEnabled(false);
		imageSwitcher1.setVisibility(ImageView.GONE);
		imageSwitcher1.setVisibility(ImageView.VISIBLE);
		imageSwitcher1.setImageResource(R.drawable.morecamera_nocamera);
		layout_back.setEnabled(false);
		iv_switch.setImageResource(R.drawable.morecamera_switchno);
		iv_switch.setEnabled(false);
		car_front.setVisibility(View.GONE);
		car_back.setVisibility(View.GONE);
		set_back.setVisibility(View.INVISIBLE);
		set_front.setVisibility(View.INVISIBLE);
		layout_text_up.setVisibility(View.INVISIBLE);
		layout_text_down.setVisibility(View.INVISIBLE);
		iv_i.setVisibility(View.INVISIBLE);
		iv_play.setVisibility(View.INVISIBLE);
		iv_play1.setVisibility(View.INVISIBLE);
	}

	/**
	 * Keeps only the front side active: the rear URL is cleared, its area disabled with the
	 * no-camera image, and the switch disabled because one camera cannot be swapped.
	 */
	public void setOneCameraLayout() {
		iv_switch.setImageResource(R.drawable.morecamera_switchno);
		iv_switch.setEnabled(false);
		MyLog.d(TAG, "FRONT_CARCAMERA");
		play_url_rear=null;
		isBackFist =true;
		layout_front.setEnabled(true);
		layout_back.setEnabled(false);
		imageSwitcher1.setVisibility(ImageView.GONE);
		imageSwitcher1.setVisibility(ImageView.VISIBLE);
		imageSwitcher1.setImageResource(R.drawable.morecamera_nocamera);
		car_back.setVisibility(View.INVISIBLE);
		set_back.setVisibility(View.INVISIBLE);
		set_front.setVisibility(View.VISIBLE);
		layout_text_up.setVisibility(View.VISIBLE);
		layout_text_down.setVisibility(View.INVISIBLE);
		iv_i.setVisibility(View.VISIBLE);
		iv_play.setVisibility(View.VISIBLE);
		iv_play1.setVisibility(View.INVISIBLE);
	}

	/**
	 * Enables both sides and shows their controls; it leaves URLs and the switch alone, since
	 * runnableDown sets the switch each tick.
	 */
	public void setTwoCameraLayout() {
		layout_front.setEnabled(true);
		layout_back.setEnabled(true);
		set_back.setVisibility(View.VISIBLE);
		set_front.setVisibility(View.VISIBLE);
		layout_text_up.setVisibility(View.VISIBLE);

		layout_text_down.setVisibility(View.VISIBLE);
		iv_i.setVisibility(View.VISIBLE);
		iv_play.setVisibility(View.VISIBLE);
		iv_play1.setVisibility(View.VISIBLE);
	}

	/**
	 * These four helpers do nothing while that side has no URL; the play icon's visibility they
	 * set is what onClick and runnableDown read as the playing state.
	 */
	public void setBackCameraPause() {
		if (play_url_rear != null) {
			iv_play1.setVisibility(View.VISIBLE);
			mVideoView1.pause();
			car_back.setVisibility(View.INVISIBLE);
			imageSwitcher1.setVisibility(ImageView.VISIBLE);
		}
	}

	public void setBackCameraPlay() {
		if (play_url_rear != null) {
			iv_play1.setVisibility(View.GONE);
			imageSwitcher1.setVisibility(ImageView.GONE);
			mVideoView1.start();
		}
	}

	public void setFrontCameraPause() {
		if (play_url_Front != null) {
			iv_play.setVisibility(View.VISIBLE);
			imageSwitcher.setVisibility(ImageView.VISIBLE);
			mVideoView.pause();
			car_front.setVisibility(View.INVISIBLE);
		}
	}

	public void setFrontCameraPlay() {
		if (play_url_Front != null) {
			iv_play.setVisibility(View.GONE);
			mVideoView.start();
			imageSwitcher.setVisibility(ImageView.GONE);
		}
	}
	
	private void initViewData(String cf_result,ImageView display,String pic_url) {
		if (!StringUtils.isEmpty(cf_result)) {

			DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(null)
			.showImageForEmptyUri(null)
			.showImageOnFail(null)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.build();
			final String []images = cf_result.split("\n");
			for (int i = 0; i < images.length; i++) {
				display.setScaleType(ScaleType.FIT_XY);
	   			  
				  ImageViewAware imageAware = new ImageViewAware(display);
				  ImageLoader.getInstance().displayImage(pic_url+images[i], imageAware, options);

			}	
		}

	} 

	/** 刷新摄像头预览图片列表及码流配置 */
	private void startRealTimeTask() {
		// Previews for a side are requested only while its play icon shows or it has no preview
		// yet, and only once its IP and play URL are known.
		if(iv_play.getVisibility()==View.VISIBLE||pic_url==null)
			if (car_camera_ip_front!=null&&play_url_Front!=null) {
				// E.g. now at 1,000,000 ms gives a window from 900,000 to 905,000 ms, that is from
				// 100 s to 95 s ago.
				long startTime = System.currentTimeMillis() - CURRENT_INTERVAL;
				long endTime = startTime + CURRENT_END_TIME;
				CurrentCFlistProtocol   currentCFlistProtocol = new CurrentCFlistProtocol(this, mHandler, startTime, endTime, false,5, car_camera_ip_front);
				currentCFlistProtocol.execute();
			}
		if(iv_play1.getVisibility()==View.VISIBLE||pic_url1==null)
			if (car_camera_ip_rear!=null&&play_url_rear!=null) {
				long startTime = System.currentTimeMillis() - CURRENT_INTERVAL;
				long endTime = startTime + CURRENT_END_TIME;
				// Rear previews are routed to handlerZB so its reply fills the rear side.
				CurrentCFlistProtocol   currentCFlistProtocol = new CurrentCFlistProtocol(this, handlerZB, startTime, endTime, false,5, car_camera_ip_rear);
				currentCFlistProtocol.execute();
			}
		// The popup raises this static flag after a change; clearing it here reloads the settings
		// once per change, for the side whose popup opened last.
		if(SettingPopupWindow.isChange){
			switch (camera_set) {
			case FROUNT_SET:
				new GetStreamConfigProtocol(mHandler,car_camera_ip_front).execute();
				break;
			case REAR_SET:
				new GetStreamConfigProtocol(handlerZB,car_camera_ip_rear).execute();
			default:
				break;
			}
			SettingPopupWindow.isChange=false;
		}
	}

	/**
	 * Handles live-address results from ZBUrlThread and the rear side's stream-setting and preview
	 * replies.
	 */
	Handler handlerZB = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case VIDEO_ZB_SUCCESS:
				MyLog.d(TAG, "VIDEO_ZB_SUCCESS");
				Bundle mBundle = msg.getData();
				if (mBundle != null) {
					// An empty VIDEO_ZB_SUCCESS from ZBUrlThread carries no url, so it ends here
					// with the failure toast.
					if (mBundle.getString("url") == null) {
						ToastUtils.showStringToast(mContext, 3000,"获取直播接口失败,不能直播!");
						break;
					}
					String short_url = mBundle.getString("url");
					String car_camera_id=mBundle.getString("cameraId");
					String current_ip=mBundle.getString("ip");
					try {
						String pre = short_url.split("&")[0].split("=")[1];
						String end = short_url.split("&")[1].split("=")[1];

						play_url = pre + "://"+ current_ip+":" + end;
					} catch (Exception e) {
						Log.e(TAG, "Current play_url process Exception:", e);
					}
					// Both sides' addresses arrive here, so the camera id picks the side; the new
					// IP is stored before that side's settings request.
					if(car_camera_id_front.equals(car_camera_id)){
						play_url_Front=play_url;
						car_camera_ip_front=current_ip;
						new GetStreamConfigProtocol(mHandler,car_camera_ip_front).execute();
					}else if(car_camera_id_rear.equals(car_camera_id)){
						MyLog.d(TAG, "play_url_Front : " + play_url_Front + " play_url : " + play_url);
						play_url_rear = play_url;
						car_camera_ip_rear=current_ip;
						new GetStreamConfigProtocol(handlerZB,car_camera_ip_rear).execute();
					}
				}
				break;

			case VIDEO_ZB_ERROR:
				ToastUtils.showStringToast(mContext, 3000, "获取直播接口失败,不能直播!");
				break;

			case GetStreamConfigProtocol.GET_WITH_VOICE_STATUS_SUCCESS:
				MyLog.d(TAG, "get quality_back ok: ");
				JSONObject response = (JSONObject) msg.obj;
				MyLog.d(TAG, response.toString());
				// Same defaults and threshold as the front handler, but writing the rear labels
				// and isBackQuality.
				stream=response.optString("stream", "2.0");
				audio = response.optString("audio", "1");
				if (audio.equals("1"))
					voice_back.setText("有");
				else
					voice_back.setText("静音");
				if (stream.equals("3.5")) {
					quality_back.setText("高");
					isBackQuality = true;
				} else {
					quality_back.setText("标准");
					isBackQuality = false;
				}
				break;

			case GetStreamConfigProtocol.GET_WITH_VOICE_STATUS_FAIL:
				MyLog.d(TAG, "get quality_back fail: ");
				break;

			case CurrentCFlistProtocol.CFLIST_GET_SUCCESS:
				MyLog.d(TAG, "CFLIST_GET_SUCCESS_back");
				// Unlike the front handler, a reply without an object is ignored here.
				if (msg.obj == null)
					break;
				final Bundle bundleCF = (Bundle) msg.obj;
				cf_result1 = bundleCF.getString("result");
				pic_url1 ="http://"+car_camera_ip_rear+":8088/";
				initViewData(cf_result1,imageSwitcher1,pic_url1);
				break;

			case CurrentCFlistProtocol.CFLIST_GET_FAIL:
				MyLog.d(TAG, "CFLIST_GET_FAIL");

				break;

			case CurrentCFlistProtocol.CFLIST_GET_FINISH:
				MyLog.d(TAG, "CFLIST_GET_FINISH");
				break;

			default:
				break;
			}

		}
	};

	/**
	 * Created on the main thread, so runnableDown runs there and can touch views.
	 */
	private Handler handlerDown = new Handler();
	private Runnable runnableDown = new Runnable() {
		@Override
		public void run() {
			count++;
			long v = DeviceUtil.getUidRxBytes();
			// The first reading only seeds old_KB; e.g. readings 1000 then 1500 give new_KB 500 on
			// the second tick.
			if (old_KB > 0) {
				new_KB = v - old_KB;
			}
			old_KB = v;
			// && binds tighter than ||, so the switch is disabled when either side has neither a
			// preview base URL nor a playing stream, or when the DAO holds fewer than two cameras.
			if (pic_url==null&&!mVideoView.isPlaying()||pic_url1==null&&!mVideoView1.isPlaying()||CarCameraDao.getCount()<2) {
				iv_switch.setImageResource(R.drawable.morecamera_switchno);
				iv_switch.setEnabled(false);
			}else{
				iv_switch.setEnabled(true);
				iv_switch.setImageResource(R.drawable.morecamera_switch);
			}
			// A GONE play icon means that side is playing; its car icon flips each tick, so it
			// blinks. When both play, only the front speed text is updated and both icons flip
			// together.
			if(iv_play.getVisibility()==View.GONE&&iv_play1.getVisibility()==View.GONE){
				tv_downloadSpeed.setText(new_KB + "kb/s");
				if(car_front.getVisibility()==View.VISIBLE){
					car_front.setVisibility(View.GONE);
					car_back.setVisibility(View.GONE);
				}else{
					car_front.setVisibility(View.VISIBLE);
					car_back.setVisibility(View.VISIBLE);
				}
			}else{
				if(iv_play.getVisibility()==View.GONE) {
					tv_downloadSpeed.setText(new_KB + "kb/s");
					if(car_front.getVisibility()==View.VISIBLE){
						car_front.setVisibility(View.GONE);
					}else{
						car_front.setVisibility(View.VISIBLE);
					}
				}
				if(iv_play1.getVisibility()==View.GONE) {
					tv_downloadSpeed1.setText(new_KB + "kb/s");
					if(car_back.getVisibility()==View.VISIBLE){
						car_back.setVisibility(View.GONE);
					}else{
						car_back.setVisibility(View.VISIBLE);
					}
				}
			}
			// Every fifth tick, about every five seconds, previews and changed settings are
			// refreshed.
			if(count==5){
				count = 0 ;
				startRealTimeTask();
			}
			// Reschedules itself; onDestroy removes it so the loop stops with the activity.
			handlerDown.postDelayed(this, 1000L);
		}
	};

	@Override
	public void onBackPressed() {
		setResult(1);
		super.onBackPressed();
	}


	/************************************ 根据车机设备 配置车载摄像头 ************************************/
	
	public void startTask() {
		if (ObdEntity.isDeviceOnlineAndInCar()) {
			// carCameraSize starts at 3, so the first call sees a change unless the DAO count is
			// also 3. A count of 0 posts NO_CAR_CAMERA, a count of 1 posts ONE_CAR_CAMERA; any
			// other count posts N_CAR_CAMERA.
			if (carCameraSize != CarCameraDao.getCount()) {
				carCameraSize = CarCameraDao.getCount();
				if (carCameraSize == NO_CAR_CAMERA || carCameraSize == ONE_CAR_CAMERA) {
					mHandler.sendEmptyMessage(carCameraSize);
					return;
				}
				mHandler.sendEmptyMessage(N_CAR_CAMERA);

			}
		} else {
			// Offline: the no-camera layout is posted once, and not again while carCameraSize
			// stays 0.
			if (carCameraSize != NO_CAR_CAMERA) {
				carCameraSize=NO_CAR_CAMERA;
				mHandler.sendEmptyMessage(NO_CAR_CAMERA);
			}
		}
	}
	

	
	// 获取前后摄像头的直播地址
	public class ZBUrlThread extends Thread {
		@Override
		public void run() {
			// Runs off the main thread: the list read and the blocking protocol calls happen here,
			// and results reach views only through handlerZB or mHandler.post. It writes the
			// camera id fields directly.
			mCarCameras = CarCameraDao.getCarCameraList();
			if (mCarCameras == null || mCarCameras.size() == 0) {
				return;
			}
			
			MyLog.d(TAG, "mCarCameras.size() :"+ mCarCameras.size());

			// Index 0 becomes front and index 1 rear; the DAO's rear setting is cleared first, so
			// a single camera leaves no earlier rear behind.
			for (int i = 0; i < N_CAR_CAMERA && i< mCarCameras.size(); i++) {
				final CarCamera mCarCamera=mCarCameras.get(i);
				
				if (i == 0) {
					car_camera_id_front = mCarCamera.cameraId;
					CarCameraDao.configFrontCamera(car_camera_id_front);
					CarCameraDao.configRearCamera(null);
					
				} else if (i == 1) {
					car_camera_id_rear = mCarCamera.cameraId;
					// If the second entry repeats the front id, its address is not fetched and the
					// loop stops after posting the two-camera layout.
					if(car_camera_id_rear.equals(car_camera_id_front)){
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								setTwoCameraLayout();
							}
						});
						break;
					}
					CarCameraDao.configRearCamera(car_camera_id_rear);
				}

				ZBUrlCameraProtocol zbUrlCameraProtocol = new ZBUrlCameraProtocol(mCarCamera.ip);
				// execute blocks this thread; a failed call sends nothing, while a successful
				// empty one sends VIDEO_ZB_SUCCESS without data, which handlerZB reports as a
				// failure.
				String url_short = zbUrlCameraProtocol.execute();
				if ( zbUrlCameraProtocol.isSuccess) {
					if (!StringUtils.isEmpty(url_short)) {
						Message message = new Message();
						Bundle mBundle = new Bundle();
						mBundle.putString("cameraId", mCarCamera.cameraId);
						mBundle.putString("ip", mCarCamera.ip);
						mBundle.putString("url", url_short);
						message.what = VIDEO_ZB_SUCCESS;
						message.setData(mBundle);
						handlerZB.sendMessage(message);

					} else {
						handlerZB.sendEmptyMessage(VIDEO_ZB_SUCCESS);
					}

				} 
			}
		}
	}
	
	
	private void initAction_VideoView(){
		// Prepared means the stream is ready, so the loading overlay goes and the error flag
		// clears.
		mVideoView.setOnPreparedListener(new OnPreparedListener() {
			@Override
			public void onPrepared(IMediaPlayer iMediaPlayer) {
				MyLog.d(TAG, "onPrepared");
				progress_layout.setVisibility(RelativeLayout.GONE);
				isError = false;
			}

		});

		// On error the speed text is hidden and a retry hint shown; the flag lets the next touch
		// reload.
		mVideoView.setOnErrorListener(new OnErrorListener() {
			@Override
			public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
				MyLog.d(TAG, "onError");
				tv_downloadSpeed.setVisibility(View.GONE);
				tv_videoTip.setText("视频加载失败，点击屏幕重新加载");
				isError = true;
				return false;
			}
		});

		// A touch after an error reloads play_url_Front and starts again; returning false leaves
		// the touch unconsumed.
		mVideoView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				MyLog.d(TAG, "setOnTouchListener");
				//播放出错时点击屏幕重新加载。
				if (isError) {
					tv_downloadSpeed.setVisibility(View.VISIBLE);
					tv_videoTip.setText("长时间连接不上，请点击屏幕尝试重播");
					mVideoView.setVideoPath(play_url_Front);
					mVideoView.start();
				}
				return false;
			}
		});

	}

	private void initAction_VideoView_back(){
		// The rear player gets the same prepare, error and retry handling, with its own flag,
		// views and play_url_rear.
		mVideoView1.setOnPreparedListener(new OnPreparedListener() {
			@Override
			public void onPrepared(IMediaPlayer iMediaPlayer) {
				MyLog.d(TAG, "onPrepared");
				progress_layout1.setVisibility(RelativeLayout.GONE);
				isError1 = false;
			}

		});

		mVideoView1.setOnErrorListener(new OnErrorListener() {
			@Override
			public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
				MyLog.d(TAG, "onError");
				tv_downloadSpeed1.setVisibility(View.GONE);
				tv_videoTip1.setText("视频加载失败，点击屏幕重新加载");
				isError1 = true;
				return false;
			}
		});

		mVideoView1.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				MyLog.d(TAG, "setOnTouchListener");
				//播放出错时点击屏幕重新加载。
				if (isError1) {
					tv_downloadSpeed1.setVisibility(View.VISIBLE);
					tv_videoTip1.setText("长时间连接不上，请点击屏幕尝试重播");
					mVideoView1.setVideoPath(play_url_rear);
					mVideoView1.start();
				}
				return false;
			}
		});

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the one-second ticker so it does not run after the activity is gone.
		handlerDown.removeCallbacks(runnableDown);
	}

}
