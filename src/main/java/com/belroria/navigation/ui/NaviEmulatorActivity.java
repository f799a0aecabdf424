/*
 * Runs a simulated drive along the route already planned in the shared AMapNavi instance, showing
 * it in an AMapNaviView and speaking each guidance text through XunFeiVoiceUtils. onCreate reads
 * the route's total time and length, starts emulator navigation at speed 60 and sizes an overlay
 * panel to a third of the screen height. The activity forwards its own lifecycle calls to the map
 * view. The first guidance text is replaced by a spoken summary of the trip's distance and time.
 * Helper methods queue raw audio clips for camera and speed-limit announcements in
 * listInputStream. A Handler plays a PCM byte array passed to it in a message through a
 * static-mode AudioTrack.
 */
package com.belroria.navigation.ui;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.AMapNaviViewListener;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviInfo;
import com.belroria.carinternet.R;
import com.belroria.carinternet.BaseActivity;
import com.belroria.navigation.utils.JudgeStringIOUtils;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.navigation.utils.XunFeiVoiceUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class NaviEmulatorActivity extends BaseActivity implements
		AMapNaviViewListener, AMapNaviListener, Runnable {
	private static final String TAG = NaviEmulatorActivity.class
			.getSimpleName();
	private AMapNaviView mAmapNaviView;
	private AMapNavi mAmapNavi;
	private InputStream isQian, isBai, isShi, isXianSu, isXiansuBai,
			isKm, isCameraShooting, isPhotoGraph,isTheFront;
	private InputStream isXianSuShi;
	/**
	 * Clips queued in speaking order by addInputStreamCamera and addInputStreamPhoto; neither
	 * method clears this list.
	 */
	private List<InputStream> listInputStream = new ArrayList<InputStream>();
 
	/** 直接播放的数据 */
	private byte[] mAudioData;
	/** 播放器的实例 */
	private AudioTrack mAudioTrack;
	private ImageView iv_bitmap;
	private Context mContext;
	private RelativeLayout rl_layout;
	private int height;
	private AMapNaviPath mNaviPath;
	private int time;
	private double length;
	/**
	 * False until the first guidance text arrives; onGetNavigationText then sets it, so the
	 * summary is spoken only once.
	 */
	private boolean isFirstPlay;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_navemulatortest);
		AMapNavi.getInstance(this).setAMapNaviListener(this);
		mAmapNavi = AMapNavi.getInstance(this);

		// The route must already be calculated on the shared AMapNavi instance, because its totals
		// are read just below.
		mNaviPath = mAmapNavi.getNaviPath();
		mAmapNavi.setEmulatorNaviSpeed(60);
		mAmapNavi.startNavi(AMapNavi.EmulatorNaviMode);

		// Rounds total seconds up to whole minutes: 61 s gives (61+59)/60 = 2, and 120 s gives
		// 179/60 = 2.
		time = (mNaviPath.getAllTime()+59) / 60;
		double amL = mNaviPath.getAllLength() / 1000.0;

		// Truncates kilometres to one decimal place instead of rounding: 12,345 m gives 12.345,
		// times 10 is 123.45, the cast gives 123, so 12.3.
		length = (int) (amL * 10) / 10.0;

		init(savedInstanceState);
	}

	// -----------------------初始化----------------------------------
	private void init(Bundle savedInstanceState) {
		mAmapNaviView = (AMapNaviView) findViewById(R.id.amapview);
		mAmapNaviView.onCreate(savedInstanceState);
		mAmapNaviView.setAMapNaviViewListener(this);
		iv_bitmap = (ImageView) findViewById(R.id.iv_bitmap);
		rl_layout = (RelativeLayout) findViewById(R.id.rl_layout);
		DisplayMetrics localDisplayMetrics = getResources()
				.getDisplayMetrics();
		int screenHeight = localDisplayMetrics.heightPixels; 
		ViewGroup.LayoutParams localLayoutParams = rl_layout.getLayoutParams();
		// A third of the screen height; run() also uses this value as the distance the panel
		// slides down from.
		height = screenHeight / 3;
		localLayoutParams.height = height;
		localLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
		rl_layout.setLayoutParams(localLayoutParams);
	}

	@Override
	public void onNaviSetting() {

	}

	@Override
	public void onNaviCancel() {
		finish();
	}

	@Override
	public void onNaviMapMode(int arg0) {

	}

	@Override
	public void onNaviTurnClick() {
	}

	@Override
	public void onNextRoadClick() {
	}

	@Override
	public void onScanViewButtonClick() {
	}

	@Override
	public void onLockMap(boolean arg0) {

	}

	@Override
	public void onInitNaviFailure() {

	}

	@Override
	public void onInitNaviSuccess() {
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		mAmapNaviView.onSaveInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mAmapNaviView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mAmapNaviView.onPause();
		// Stops and releases any clip that is playing when the screen leaves the foreground.
		releaseAudioTrack();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mAmapNaviView.onDestroy();
		AMapNavi.getInstance(this).destroy();
		AMapNavi.getInstance(this).removeAMapNaviListener(this);
	}

	@Override
	public void onStartNavi(int type) {

	}

	@Override
	public void onTrafficStatusUpdate() {

	}

	@Override
	public void onLocationChange(AMapNaviLocation location) {

	}

	@Override
	public void onGetNavigationText(int type, String text) {

		MyLog.e(TAG,"-------路况信息------"+text);
		// The first text of the session is replaced by a summary built from length and time; every
		// later text is spoken as received.
		if (!isFirstPlay) {
			String str = "导航准备完毕,"+"全程"+length+"公里,预计"+time+"分钟";
			XunFeiVoiceUtils.getInstance(this).playText(
					str);
			isFirstPlay = true;
		}else {
			XunFeiVoiceUtils.getInstance(this).playText(
					text);
		}

	}

	@Override
	public void onEndEmulatorNavi() {

	}
	
	@Override
	public void onArriveDestination() {

	}

	@Override
	public void onCalculateRouteSuccess() {

	}

	@Override
	public void onCalculateRouteFailure(int arg0) {

	}

	@Override
	public void onReCalculateRouteForYaw() {

	}

	@Override
	public void onReCalculateRouteForTrafficJam() {

	}

	@Override
	public void onArrivedWayPoint(int arg0) {

	}

	@Override
	public void onGpsOpenStatus(boolean arg0) {

	}

	@Override
	public void onNaviInfoUpdated(AMapNaviInfo arg0) {

	}

	@Override
	public void onNaviInfoUpdate(NaviInfo arg0) {

	}

	/**
	 * Builds the clip sequence for a camera announcement. It picks the camera clip by phrase, then
	 * a distance clip for the part of the text from the first 前 to the first 像. It then adds any
	 * km clip and the camera clip, and finally the speed-limit clips. The text must contain 前
	 * before 像, or substring throws.
	 */
	private synchronized void addInputStreamCamera(String str) {

		if (str.contains("有测速摄像")) {
			isCameraShooting = mContext.getResources().openRawResource(
					R.raw.youcesushexiang);
		} else if (str.contains("有监控摄像")) {
			isCameraShooting = mContext.getResources().openRawResource(
					R.raw.youjiankongshexiang);
		} else if (str.contains("有连续摄像")) {
			isCameraShooting = mContext.getResources().openRawResource(
					R.raw.youlianxushexiang);
		}

		int index = str.indexOf("前");

		int index1 = str.indexOf("像");

		String str1 = str.substring(index, index1 + 1);

		// Only one distance clip is chosen, and thousands are checked first, so a text holding
		// both 千 and 百 uses the thousands clip.
		if (str1.contains("千")) {
			isQian = JudgeStringIOUtils.getAudioThousand(mContext, str1);

			if (isQian != null) {

				listInputStream.add(isQian);
			}

		} else if (str1.contains("百")) {
			isBai = JudgeStringIOUtils.getAudioHundred(mContext, str1);
			if (isBai != null) {
				listInputStream.add(isBai);
			}
		} else if (str1.contains("十")) {
			isShi = JudgeStringIOUtils.getAudioTen(mContext, str1);
			if (isShi != null) {
				listInputStream.add(isShi);
			}
		}

		// ---------------处理公里-----------------------------
		if (isKm != null) {
			listInputStream.add(isKm);
		}
		listInputStream.add(isCameraShooting);

		// ------------该路段有限速---------------------------

		if (str.contains("限速")) {
			isXianSu = mContext.getResources().openRawResource(R.raw.xiansu);
			if (isXianSu != null) {
				listInputStream.add(isXianSu);
			}
			// The limit value is read from the text starting at 限速, and the hundreds clip again
			// takes precedence over the tens clip.
			String xiansu = str.substring(str.indexOf("限速"), str.length());
			if (xiansu.contains("百")) {
				isXiansuBai = JudgeStringIOUtils
						.getAudioHundred(mContext, xiansu);
				if (isXiansuBai != null) {
					listInputStream.add(isXiansuBai);
				}
			} else if (xiansu.contains("十")) {
				isXianSuShi = JudgeStringIOUtils
						.getAudioTen(mContext, xiansu);
				if (isXianSuShi != null) {
					listInputStream.add(isXianSuShi);
				}
			}

		}

	}// end addinputStream
	
	/**
	 * Handles distance the same way as addInputStreamCamera, but cuts the text at the first 照
	 * instead of 像. The photo clip is appended last, and there is no speed-limit part.
	 */
	private synchronized void addInputStreamPhoto(String str) {
 
		if (str.contains("有违章拍照")) {
			isPhotoGraph = mContext.getResources().openRawResource(
					R.raw.youweizhangpaizhao);
		} 

		// ---------------处理米-----------------------------
		int index = str.indexOf("前");
		int index1 = str.indexOf("照");

		String str1 = str.substring(index, index1 + 1);

		if (str1.contains("千")) {
			isQian = JudgeStringIOUtils.getAudioThousand(mContext, str1);

			if (isQian != null) {

				listInputStream.add(isQian);
			}

		} else if (str1.contains("百")) {
			isBai = JudgeStringIOUtils.getAudioHundred(mContext, str1);
			if (isBai != null) {
				listInputStream.add(isBai);
			}
		} else if (str1.contains("十")) {
			isShi = JudgeStringIOUtils.getAudioTen(mContext, str1);
			if (isShi != null) {
				listInputStream.add(isShi);
			}
		}

		// ------------处理公里---------------------------
		if (isKm != null) {
			listInputStream.add(isKm);
		}
		listInputStream.add(isPhotoGraph);
		
	}// end addInputStreamPhoto

	/**
	 * Clears the clip stream fields before a new clip plays; isKm and listInputStream are left
	 * untouched.
	 */
	private void setNullStream() {
		isQian = null;
		isBai = null;
		isShi = null;
		isXianSu = null;
		isPhotoGraph = null;
		isCameraShooting = null;
		isXiansuBai = null;
		isXianSuShi = null;

	}

	/**
	 * Only messages with what set to 1 have any effect: their obj is taken as a raw PCM byte array
	 * and played, and a null payload is ignored.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:

				/* 播放 */
				mAudioData = (byte[]) msg.obj;

				if (mAudioData != null) {
					initAudioPlayer();
				}
				break;

			default:
				break;
			}
		};
	};

	/**
	 * 初始化播放器
	 */
	private void initAudioPlayer() {
		// The previous track is stopped and released before the new one is built, so two clips
		// never play over each other from this activity.
		setNullStream();
		releaseAudioTrack();
		// Uses static mode with a buffer exactly the size of the data, so the whole clip is
		// written once and then played as 8000 Hz stereo 16-bit PCM.
		mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 8000,
				AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT,
				mAudioData.length, AudioTrack.MODE_STATIC);
		MyLog.d(TAG, "Writing audio data...");
		mAudioTrack.write(mAudioData, 0, mAudioData.length);
		MyLog.d(TAG, "Starting playback");
		mAudioTrack.play();
		MyLog.d(TAG, "Playing");
	}

	/**
	 * 停止播放并释放播放器
	 */
	private void releaseAudioTrack() {
		// Does nothing when no clip has been played yet.
		if (mAudioTrack != null) {
			MyLog.d(TAG, "Stopping");
			mAudioTrack.stop();
			MyLog.d(TAG, "Releasing");
			mAudioTrack.release();
			MyLog.d(TAG, "Nulling");
		}
	}

	/**
	 * Makes the overlay panel visible and slides it down into place over five seconds, starting
	 * height pixels above its final position; the listener callbacks do nothing.
	 */
	@Override
	public void run() {
		rl_layout.setVisibility(View.VISIBLE);
		TranslateAnimation localTranslateAnimation = new TranslateAnimation(Animation.ABSOLUTE,
				0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.ABSOLUTE, -height, Animation.RELATIVE_TO_SELF, 0.0F);
		localTranslateAnimation.setDuration(5000);
		rl_layout.startAnimation(localTranslateAnimation);
		localTranslateAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) { }

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationEnd(Animation arg0) {
			}

		});

	}

}
