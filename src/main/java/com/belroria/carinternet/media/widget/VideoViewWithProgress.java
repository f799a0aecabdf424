/*
 * Wraps a VideoView and a SeekBar inflated from one layout and keeps the bar in step with
 * playback. start() and pause() drive a Timer whose task, once a second, posts a Runnable to a
 * Handler, so the bar is changed on the Handler's looper rather than on the timer thread. Each
 * inner player callback first adjusts the size, the bar range or the timer, then forwards to the
 * listener set through the matching setter. That listener is read only when the callback fires, so
 * it can be set at any time. On completion playback starts again, so the video loops.
 */
package com.belroria.carinternet.media.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.belroria.carinternet.R;
import com.belroria.carinternet.utils.MyLog;

import java.util.Timer;
import java.util.TimerTask;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class VideoViewWithProgress extends RelativeLayout{
	private static final String TAG = "VideoViewProgress"  ;
	private Context context;
	
	private VideoView videoView ;
	private SeekBar seekBar;
	private IMediaPlayer.OnCompletionListener onCompletionListener;
	private IMediaPlayer.OnPreparedListener onPreparedListener;
	private IMediaPlayer.OnInfoListener onInfoListener;
	 
	private IMediaPlayer.OnErrorListener onErrorListener;
	 
	private Handler handler;
	 
	private Timer timer;
	private TimerTask task;
	public VideoViewWithProgress(Context context) {
		super(context);
		this.context = context;
		initView(context);
	}

	public VideoViewWithProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView(context);
	}

	public VideoViewWithProgress(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		initView(context);
	}
	
	/**
	 * The player callbacks are registered before seekBar is looked up. This works because they
	 * read seekBar only when they fire later. The Handler binds to the looper of the thread that
	 * builds this view.
	 */
	private void initView(Context context){
		View view =  View.inflate(context, R.layout.view_videoview, null );
		videoView = (VideoView) view.findViewById(R.id.viewVideo);
		videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
			
			@Override
			public void onPrepared(IMediaPlayer mp) {
				MyLog.d(TAG, "Current View size:" + getWidth() + "X" + getHeight());
				// The size is taken from this layout's current width and height. Both are 0 if it
				// has not been laid out yet.
				videoView.setViewTargetSize(getWidth(), getHeight());
				seekBar.setMax(videoView.getDuration());
				if(onPreparedListener != null){
					onPreparedListener.onPrepared(mp);
				}
			}
		});
		
		videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(IMediaPlayer mp) {
				// The timer is stopped before the reset so a pending tick cannot overwrite the
				// zero. start() then restarts both timer and playback, so the outer completion
				// listener runs after the replay has begun.
				stopTimer();
				seekBar.setProgress(0);
				start();
				if(onCompletionListener != null){
					onCompletionListener.onCompletion(mp);
				}
			}
		});
		
		videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
			
			@Override
			public boolean onError(IMediaPlayer mp, int what, int extra) {
				// With no outer listener this returns false, which reports the error as not
				// handled.
				return onErrorListener != null && onErrorListener.onError(mp,what,extra);
			}
		});
		
		videoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(IMediaPlayer mp, int what, int extra) {
				if(onInfoListener != null)
					onInfoListener.onInfo(mp,what,extra);
				
				// The outer listener's return value is discarded; this always reports false.
				return false;
			}
		});
		
		// A tap toggles playback through start()/pause(), so the progress timer follows it.
		view.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(videoView.isPlaying()){
					pause();
				}else{
					start();
				}
			}
		});

		seekBar = (SeekBar) view.findViewById(R.id.seekBarPlayer);
		handler = new Handler();
		addView(view);
	}
	
	public boolean isPlaying() {
		return videoView.isPlaying();
	}

 
	public void stopPlayback()  {
		stopTimer();
		if(videoView != null){
			videoView.stopPlayback();
		}
	}

	public void setOnInfoListener(IMediaPlayer.OnInfoListener onInfoListener) {
		this.onInfoListener = onInfoListener;
	}

	public void setVideoPath(String video_url) {
		videoView.setVideoPath(video_url);
	}

	public void start() {
		startTimer();
		videoView.start();
	}
	
	private void changeProgressView(){
		handler.post(runnable);
	}
	
	public void setOnErrorListener(IMediaPlayer.OnErrorListener onErrorListener) {
		this.onErrorListener = onErrorListener;
	}
	
	public void setOnCompletionListener(IMediaPlayer.OnCompletionListener onCompletionListener) {
		this.onCompletionListener = onCompletionListener;
	}
	public void pause() {
		stopTimer();
		videoView.pause();
	}
	public void setOnPreparedListener(IMediaPlayer.OnPreparedListener onPreparedListener) {
		this.onPreparedListener = onPreparedListener;
	}

	/**
	 * stopTimer runs first, so repeated start() calls never stack tasks. Because it nulls both
	 * fields, each call makes a new Timer and TimerTask, which is needed since a cancelled Timer
	 * or TimerTask cannot be scheduled again. A delay of 0 and a period of 1000 ms give one tick
	 * at once, then one each second.
	 */
	private void startTimer() {
		stopTimer();
		if (this.timer == null) {
			this.timer = new Timer();
		}
		if (this.task == null) {
			this.task = new TimerTask() {
				@Override
				public void run() {
					changeProgressView();
				}
			};
		}
		timer.schedule(this.task, 0L, 1000L);
	}

	/**
	 * Removing the callbacks also drops a tick that the timer thread has posted but that has not
	 * run yet.
	 */
	private void stopTimer() {
		if (this.task != null) {
			this.task.cancel();
			this.task = null;
		}
		if (this.timer != null) {
			this.timer.cancel();
			this.timer = null;
		}
		if(runnable!=null){
			handler.removeCallbacks(runnable);
		}
	}

	Runnable runnable = new Runnable() {
		public void run() {
			// If reading the position throws, the error is printed and that tick is skipped; the
			// next tick tries again.
			try {
				// The current position, matching the max set in onPrepared.
				int position = videoView.getCurrentPosition();
				MyLog.d(TAG,position+ "============================");
				seekBar.setProgress(position);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	public VideoView getVideoView() {
		return videoView;
	}
}
