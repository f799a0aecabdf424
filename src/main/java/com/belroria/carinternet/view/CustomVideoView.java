/*
 * A self-contained video player view. It inflates its own layout, which holds a SurfaceView, a
 * cover image, a play button, a loading spinner, a seek bar and a time label, and it drives a
 * MediaPlayer through a state code kept by hand in STAT. Tapping the play button calls openVideo,
 * which rebuilds the player for the path given to setVideoPath and prepares it asynchronously.
 * onPrepared then calls start, which begins playback and runs a 500 ms timer whose task posts seek
 * bar and time updates through the view's Handler. Taps on the surface toggle pause and play, and
 * onDestroy releases the player and the timer.
 */
package com.belroria.carinternet.view;

import android.content.Context;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belroria.carinternet.R;
import com.belroria.carinternet.utils.MyLog;

import java.util.Timer;
import java.util.TimerTask;

public class CustomVideoView extends RelativeLayout implements SurfaceHolder.Callback, View.OnClickListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnSeekCompleteListener,
		MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnBufferingUpdateListener,onConfigurationChangedVideo {
	private static final String TAG = "CustomVideoView";

	// all possible internal states
	private static final int STATE_ERROR = -1;
	private static final int STATE_IDEA = 0;
	private static final int STATE_PREPARING = 1;
	private static final int STATE_PREPARED = 2;
	private static final int STATE_PLAYING = 3;
	private static final int STATE_PAUSED = 4;
	private static final int STATE_STOP = 5;
	private static final int STATE_PLAYBACK_COMPLETED = 6;

	private MediaPlayer mMediaPlayer;
	private int mVideoWidth;
	private int mVideoHeight;
	private SurfaceView surfaceView;
	/**
	 * Set while the user drags the seek bar, so the periodic progress update does not move the
	 * thumb under the finger.
	 */
	private boolean isChanging = false;

	private SeekBar seekPlayer;
	private SurfaceHolder holder;
	private TextView tv_time, tv_video_back, tv_toast;
	private Context context;
	private android.app.AlertDialog dialog;
	private ImageView iv_play, iv_img_video;
	private Handler handler;
	private RelativeLayout rl_video_body;//手机控制的layout
	private RelativeLayout rl_video_top;//平板控制的layout-top
	private RelativeLayout rl_video_bottom;//平板控制的layout-bottom
	private boolean isShow=false;//标示是否显示手机控制layout

	private String strFile;// 需要播放的文件地址
	private int mTargetState = STATE_IDEA;// 视频播放的状态
	/**
	 * State code that start, onClick and onConfigurationChangedVideo branch on. Each state change
	 * also writes mTargetState.
	 */
	private int STAT = STATE_IDEA;// 视频播放的状态
	private ImageLoader imageLoader;// 用于视频封面展示
	private String image_url;// 视频封面地址
	private DisplayImageOptions options;
	private TimerTask mTimerTask;
	private Timer mTimer;
	private ImageButton ib_pause;
	private ProgressBar video_loading;
	long exitTime = 0;

	public CustomVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView();
	}

	public CustomVideoView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		this.context = context;
		initView();
	}

	public CustomVideoView(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	/**
	 * Runs from every constructor. initVideoView is called first, so a MediaPlayer with this
	 * view's listeners exists before any click arrives.
	 */
	private void initView() {// 初始化，集合所有控件
		initVideoView();
		View view = LayoutInflater.from(context).inflate(R.layout.view_video, null);
		rl_video_body=(RelativeLayout)view.findViewById(R.id.rl_video_body);
		rl_video_top=(RelativeLayout)view.findViewById(R.id.rl_video_top);
		rl_video_bottom=(RelativeLayout)view.findViewById(R.id.rl_video_bottom);
		iv_img_video = (ImageView) view.findViewById(R.id.iv_img_video);
		video_loading = (ProgressBar) view.findViewById(R.id.video_loading);
		iv_play = (ImageView) view.findViewById(R.id.iv_play);
		surfaceView = (SurfaceView) view.findViewById(R.id.surfaceViewVideo);
		tv_time = (TextView) view.findViewById(R.id.tv_video_time);
		ib_pause = (ImageButton) view.findViewById(R.id.ib_pause);
		tv_video_back = (TextView) view.findViewById(R.id.tv_video_back);
		tv_toast = (TextView) view.findViewById(R.id.tv_toast);
		iv_play.setVisibility(View.VISIBLE);
		video_loading.setVisibility(View.GONE);
		iv_play.setOnClickListener(this);
		surfaceView.setOnClickListener(this);
		ib_pause.setOnClickListener(this);
		handler = new Handler();
		holder = surfaceView.getHolder();
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		seekPlayer = (SeekBar) view.findViewById(R.id.seekBarPlayer);
		seekPlayer.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (mMediaPlayer != null) {
					// Seek bar units are milliseconds because onPrepared sets its max to the
					// player's duration, so the progress maps straight to a seekTo position.
					mMediaPlayer.seekTo(seekPlayer.getProgress());
				}
				isChanging = false;
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				isChanging = true;
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
			}
		});
		addView(view);
	}

	public void setBackListener(OnClickListener listener) {
		if (tv_video_back != null) {
			tv_video_back.setOnClickListener(listener);
		}
	}

	/**
	 * The timer is cancelled only under the mTimerTask check. start always assigns mTimer and
	 * mTimerTask together, so both are non-null at the same time.
	 */
	private void releaseMediaPlayer() {// 释放播放器与timer
		if (mMediaPlayer != null) {
			mVideoWidth = 0;
			mVideoHeight = 0;
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
			mTimer.cancel();
			mTimer = null;
		}
	}

	public void setVideoImage(String imageUrl, ImageLoader imageLoaders,
			DisplayImageOptions option) {// 设置视频封面
		image_url = imageUrl;
		imageLoader = imageLoaders;
		options = option;
		// A null URL hides the cover. Otherwise the image loader fills the cover view using the
		// given display options.
		if (image_url == null) {
			iv_img_video.setVisibility(View.GONE);
		} else {
			iv_img_video.setVisibility(View.VISIBLE);
			imageLoader.displayImage(image_url, iv_img_video, options, null);
		}
	}

	public void setVideoPath(String path) {// 设置播放地址
		// Only records the path and resets the UI to the idle play-button state. Nothing is loaded
		// until the play button is tapped.
		STAT = STATE_IDEA;
		strFile = path;
		if (iv_play != null) {
			iv_play.setVisibility(View.VISIBLE);
		}
		if (rl_video_top != null) {
			rl_video_top.setVisibility(View.GONE);
		}
		if (video_loading != null) {
			video_loading.setVisibility(View.GONE);
		}
		if (tv_toast != null) {
			tv_toast.setVisibility(View.GONE);
		}
	}

	public void start() {// 视频开始播放
		// Only the paused, stopped, completed and prepared states call MediaPlayer.start. In any
		// other state the method still restarts the progress timer and marks the state as playing.
		if ((STAT == STATE_PAUSED||STAT==STATE_STOP||STAT==STATE_PLAYBACK_COMPLETED) && mMediaPlayer != null) {
			iv_img_video.setVisibility(View.GONE);
			iv_play.setVisibility(View.GONE);
			video_loading.setVisibility(View.GONE);
			mMediaPlayer.start();
		}
		if (STAT == STATE_PREPARED) {
			mMediaPlayer.start();
			iv_img_video.setVisibility(View.GONE);
			video_loading.setVisibility(View.GONE);
			iv_play.setVisibility(View.GONE);
		}
		
		isChanging = false;
		// The earlier timer is cancelled before a new one is built, so repeated start calls leave
		// a single progress task running.
		if (mTimer != null) {
			mTimer.cancel();
		}
		mTimer = new Timer();
		mTimerTask = new TimerTask() {
			public void run() {
				changeProgressView();
			}
		};
		mTimer.schedule(mTimerTask, 0, 500);
		STAT=STATE_PLAYING;
		mTargetState = STATE_PLAYING;
	}

	public void pause() {// 视频暂停
		STAT = STATE_PAUSED;
		mTargetState = STATE_PAUSED;
		mMediaPlayer.pause();
	}

	public void stop() {// 视频停止
		STAT = STATE_STOP;
		mTargetState = STATE_STOP;
		if (mMediaPlayer != null) {
			// Both branches rewind to zero and pause. Only the not-playing branch also resets the
			// seek bar itself.
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.seekTo(0);
				mMediaPlayer.pause();
			} else {
				seekPlayer.setProgress(0);
				mMediaPlayer.seekTo(0);
				mMediaPlayer.pause();
			}
		}
	}

	public boolean isPlaying() {// 判断是否正在播放
		if (mMediaPlayer != null) {
			return mMediaPlayer.isPlaying();
		}
		return false;
	}

	private void initVideoView() {
		if (mMediaPlayer == null) {
			mMediaPlayer = new MediaPlayer();
		}
		mMediaPlayer.setOnBufferingUpdateListener(this);
		mMediaPlayer.setOnCompletionListener(this);
		mMediaPlayer.setOnErrorListener(this);
		mMediaPlayer.setOnPreparedListener(this);
		mMediaPlayer.setOnVideoSizeChangedListener(this);
	}

	private void openVideo() {// 加载视频准备播放
			MyLog.e(TAG, "3");
			// Returns without touching the player when no path has been set.
			if (strFile == null) {
				MyLog.e(TAG, "4");
				return;
			}
			if(isPortrait()){
				MyLog.e(TAG, "5");
				tv_toast.setVisibility(View.VISIBLE);
				
			}
			if (mMediaPlayer != null) {
				// The old player is released, and initVideoView then creates a fresh one, because
				// a released MediaPlayer cannot be reused for a new data source.
				releaseMediaPlayer();
			}
			try {
				initVideoView();
				MyLog.e(TAG, "6");
				mMediaPlayer.setDataSource(strFile);
				mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				// prepareAsync returns at once. onPrepared finishes the setup and starts playback
				// if STAT is still preparing.
				mMediaPlayer.prepareAsync();
				mMediaPlayer.setScreenOnWhilePlaying(true);
				// Volume is zero on both channels, so the video plays muted.
				mMediaPlayer.setVolume(0, 0);
				STAT = STATE_PREPARING;
				mTargetState = STATE_PREPARING;
			} catch (Exception e) {
				MyLog.e(TAG, "7");
				MyLog.e(TAG, "playVideo error: " + e.getMessage(), e);
				video_loading.setVisibility(View.GONE);
				iv_play.setVisibility(View.VISIBLE);
			}
	}

	private void changeProgressView() {// 更新播放进度
		// Runs on the Timer thread, so the UI work is posted to the Handler created with the view.
		handler.post(new Runnable() {
			public void run() {
				if (!isChanging) {
					try {
						int position = mMediaPlayer.getCurrentPosition();
						seekPlayer.setProgress(position);
						// Milliseconds become whole seconds by integer division. For example,
						// 65432 ms gives 65, which shows as 01:05.
						int sec_count = position / (1000);
						String timetext = getTimeSecDesc(sec_count);
						if (tv_time != null) {
							tv_time.setText(timetext);
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		});
	}

	private String getTimeSecDesc(int sec_count) {
		// Splits seconds into minutes and seconds with no hour field. For example, 3725 gives 5
		// seconds and 62 minutes, formatted as 62:05.
		int sec_lo = sec_count % 60;
		int min_lo = (sec_count - sec_lo) / 60;
		return String.format("%02d:%02d", min_lo, sec_lo);
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// The surface buffer is sized to the video only once the size is known. The seek bar range
		// is set to the duration in milliseconds before playback starts.
		mVideoWidth = mp.getVideoWidth();
		mVideoHeight = mp.getVideoHeight();
		if (mVideoHeight != 0 && mVideoHeight != 0) {
			holder.setFixedSize(mVideoWidth, mVideoHeight);
		}
		mMediaPlayer.setDisplay(holder);
		seekPlayer.setMax(mMediaPlayer.getDuration());
		// The state check means only a prepare begun by openVideo leads to automatic playback.
		if (STAT == STATE_PREPARING) {
			STAT = STATE_PREPARED;
			start();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder arg0) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder arg0) {
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Returning false makes MediaPlayer go on to call onCompletion, which replaces the error
		// state with the completed state and shows the cover again.
		STAT = STATE_ERROR;
		MyLog.v(TAG, "Play Error onError called");
		switch (what) {
		case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
			MyLog.e(TAG, "Play Error: MEDIA_ERROR_SERVER_DIED");
			break;
		case MediaPlayer.MEDIA_ERROR_UNKNOWN:
			MyLog.e(TAG, "Play Error: MEDIA_ERROR_UNKNOWN");
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public void onCompletion(MediaPlayer arg0) {
		// In portrait the cover and play button come back, so the user can tap to replay.
		// Otherwise the pause button shows the play icon.
		STAT = STATE_PLAYBACK_COMPLETED;
		mTargetState = STATE_PLAYBACK_COMPLETED;
		//手机播放结束显示封面
		if (isPortrait()) {
			iv_img_video.setVisibility(View.VISIBLE);
			iv_play.setVisibility(View.VISIBLE);
		}else{
			ib_pause.setImageResource(R.drawable.ic_video_play2);
		}
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
		// Reports with a zero width or height are ignored, keeping the last known size.
		if (width != 0 && height != 0) {
			mVideoWidth = width;
			mVideoHeight = height;
			if (isPortrait()) {
				rl_video_top.setVisibility(View.GONE);
				rl_video_bottom.setVisibility(View.GONE);
			}else{
				rl_video_top.setVisibility(View.VISIBLE);
				rl_video_bottom.setVisibility(View.VISIBLE);
				tv_toast.setVisibility(View.GONE);
			}
			if (mVideoHeight != 0 && mVideoHeight != 0) {
				holder.setFixedSize(mVideoWidth, mVideoHeight);
			}
		}
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		switch (what) {
		}

		return false;
	}

	private boolean isPortrait() {
		// Returns true unconditionally, so every caller takes its portrait branch.
		return true;
	}

	public void onDestroy() {// 释放播放器资源
		releaseMediaPlayer();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cancel:
			dialog.dismiss();
			break;
		case R.id.iv_play:
			MyLog.d(TAG, STAT + ":" + strFile);
			video_loading.setVisibility(View.VISIBLE);
			iv_play.setVisibility(View.GONE);
			// STAT is reset to idle just before the test, so a tap on the play button always
			// reopens the video through openVideo rather than resuming it.
			STAT = STATE_IDEA;
			if(STAT==STATE_IDEA){
				MyLog.e(TAG, "1");
				openVideo();
			}else{
				MyLog.e(TAG, "2");
				start();
			}
			break;
		case R.id.surfaceViewVideo:
			if(isPortrait()){//竖屏模式下，暂停、开始
				// Only the playing and paused states respond. Taps while preparing or after
				// completion do nothing.
				if (STAT==STATE_PLAYING) {
					pause();
				}else if (STAT==STATE_PAUSED) {
					start();
				}
			}else{//横屏模式下，显示、隐藏控制界面
				if (isShow) {
					rl_video_body.setVisibility(View.INVISIBLE);
				}else{
					rl_video_body.setVisibility(View.VISIBLE);
				}
				isShow=!isShow;
			}
			break;
		case R.id.ib_pause:
			// Chooses by the player's own isPlaying rather than STAT, then swaps the icon to the
			// action the next tap will perform.
			if (mMediaPlayer.isPlaying()) {
				pause();
				ib_pause.setImageResource(R.drawable.ic_video_play2);
			}else{
				start();
				ib_pause.setImageResource(R.drawable.ic_video_pause);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onConfigurationChangedVideo(Configuration newConfig) {
		if(!isShow){
			rl_video_body.setVisibility(View.VISIBLE);
			isShow=true;
		}
        // Orientation is read from the current resources rather than from newConfig.
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {//横屏模式显示平板控制layout
        	rl_video_top.setVisibility(View.VISIBLE);
        	rl_video_bottom.setVisibility(View.VISIBLE);
        	if (STAT==STATE_IDEA) {
            	iv_play.setVisibility(View.VISIBLE);
            	iv_img_video.setVisibility(View.VISIBLE);
			}else{
				iv_play.setVisibility(View.GONE);
				iv_img_video.setVisibility(View.GONE);
			}
		} else if (orientation == Configuration.ORIENTATION_PORTRAIT){//竖屏模式，隐藏平板控制layout
			rl_video_top.setVisibility(View.GONE);
			rl_video_bottom.setVisibility(View.GONE);
			iv_play.setVisibility(View.VISIBLE);
			iv_img_video.setVisibility(View.VISIBLE);
		}
        // The surface is resized to the measured size of the control layout and reattached to the
        // player, so the video keeps drawing after the change.
        holder.setFixedSize(rl_video_body.getMeasuredWidth(), rl_video_body.getMeasuredHeight());
        if (mMediaPlayer!=null) {
        	mMediaPlayer.setDisplay(holder);
		}
        // When playing, start restarts the progress timer. Because STAT is playing,
        // MediaPlayer.start itself is not called again.
        if (STAT==STATE_PLAYING) {
        	iv_play.setVisibility(View.GONE);
        	iv_img_video.setVisibility(View.GONE);
        	start();
		}
	}
}
