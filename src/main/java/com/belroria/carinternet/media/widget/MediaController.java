package com.belroria.carinternet.media.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belroria.carinternet.R;
import com.belroria.carinternet.utils.DateUtil;

import java.util.Date;

/**
 * 直播/录像的控制条：一段30分钟(录像为给定的起止时间)的进度条，进度以秒计、从段开始算，
 * 播放中每秒走一格。时间都是 yyyyMMddHHmmss。
 * 拖动进度条后发给 handler：直播段发 what 100(obj 为进度秒数)，录像段发 what 200
 * (data: start、end、progress、direction，往后拖为1、往前拖为-1)；
 * 走到段末发 what 300(自动播放下一段)。
 * 返回、抓拍、上一段、下一段按钮的点击交给设置的监听(ids: arr、tv_camera、preImage、nextImage)。
 */
public class MediaController extends FrameLayout {

	public static final int MSG_SEEK_LIVE = 100;
	public static final int MSG_SEEK_VOD = 200;
	public static final int MSG_PLAY_NEXT = 300;

	/** 直播段的长度：30分钟 */
	private static final long LIVE_LENGTH = 30 * 60 * 1000;

	private final Handler handler;
	private final Handler tickHandler = new Handler(Looper.getMainLooper());
	private final boolean isLive;
	private final String start;
	private final String end;
	private final long startMillis;
	private final int max;
	private int progress;
	private boolean dragging;
	private int dragFrom;
	private boolean ticking;
	private boolean endPosted;

	private MediaPlayerView player;

	private View panel;
	private ImageView iv_back;
	private TextView tv_camera;
	private ImageView iv_pre;
	private ImageView iv_next;
	private SeekBar seekBar;
	private TextView tv_current;
	private TextView tv_end;

	/**
	 * 直播：从 now 起的30分钟，进度从0开始
	 */
	public MediaController(Context context, String now, Handler handler) {
		this(context, now, DateUtil.getStringYYYYMMDDHHMMSS(new Date(DateUtil.getLongFromYMDHMS(now) + LIVE_LENGTH)), 0,
				handler, true);
	}

	/**
	 * 录像：start 到 end，进度从 progress 秒开始
	 */
	public MediaController(Context context, String start, String end, int progress, Handler handler) {
		this(context, start, end, progress, handler, false);
	}

	private MediaController(Context context, String start, String end, int progress, Handler handler, boolean isLive) {
		super(context);
		this.handler = handler;
		this.isLive = isLive;
		this.start = start;
		this.end = end;
		this.startMillis = DateUtil.getLongFromYMDHMS(start);
		this.max = (int) Math.max(0, (DateUtil.getLongFromYMDHMS(end) - startMillis) / 1000);
		this.progress = Math.max(0, Math.min(progress, max));
		initView(context);
	}

	private void initView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.mediacontroller_zb, this);
		panel = findViewById(R.id.mediacontroller_panel);
		iv_back = (ImageView) findViewById(R.id.arr);
		tv_camera = (TextView) findViewById(R.id.tv_camera);
		iv_pre = (ImageView) findViewById(R.id.preImage);
		iv_next = (ImageView) findViewById(R.id.nextImage);
		seekBar = (SeekBar) findViewById(R.id.mediacontroller_seekbar);
		tv_current = (TextView) findViewById(R.id.mediacontroller_time_current);
		tv_end = (TextView) findViewById(R.id.mediacontroller_time_total);

		seekBar.setMax(max);
		seekBar.setProgress(progress);
		tv_end.setText(DateUtil.getHms(DateUtil.getLongFromYMDHMS(end)));
		updateCurrentTime(progress);
		seekBar.setOnSeekBarChangeListener(seekListener);
	}

	private void updateCurrentTime(int second) {
		tv_current.setText(DateUtil.getHms(startMillis + second * 1000L));
	}

	/**
	 * 控制条所控的播放器(VideoView 挂上时设置)；播放中才走进度
	 */
	void setMediaPlayer(MediaPlayerView player) {
		this.player = player;
	}

	public void show() {
		panel.setVisibility(View.VISIBLE);
	}

	public void hide() {
		panel.setVisibility(View.GONE);
	}

	public boolean isShowing() {
		return panel.getVisibility() == View.VISIBLE;
	}

	public void setCancelOnclick(OnClickListener l) {
		iv_back.setOnClickListener(l);
	}

	public void setCameraOnclick(OnClickListener l) {
		tv_camera.setOnClickListener(l);
	}

	public void setPreOnclick(OnClickListener l) {
		iv_pre.setOnClickListener(l);
	}

	public void setNextOnclick(OnClickListener l) {
		iv_next.setOnClickListener(l);
	}

	public View getBackView() {
		return iv_back;
	}

	/** 段开始时间 yyyyMMddHHmmss */
	public String getFullStart() {
		return start;
	}

	/** 段开始时间 yyyyMMddHHmmss */
	public String getStart_000() {
		return start;
	}

	/** 段结束时间 yyyyMMddHHmmss */
	public String getEnd_000() {
		return end;
	}

	/** 进度条，进度为从段开始起的秒数 */
	public SeekBar getSeekBar() {
		return seekBar;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (!ticking) {
			ticking = true;
			tickHandler.postDelayed(tick, 1000);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		ticking = false;
		tickHandler.removeCallbacks(tick);
	}

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			if (!ticking) {
				return;
			}
			if (!dragging && (player == null || player.isPlaying())) {
				progress++;
				seekBar.setProgress(Math.min(progress, max));
				updateCurrentTime(progress);
			}
			if (progress >= max) {
				// 段走完：自动播放下一段，只发一次
				ticking = false;
				if (!endPosted) {
					endPosted = true;
					handler.sendEmptyMessage(MSG_PLAY_NEXT);
				}
				return;
			}
			tickHandler.postDelayed(this, 1000);
		}
	};

	private final SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar bar, int value, boolean fromUser) {
			if (fromUser) {
				updateCurrentTime(value);
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar bar) {
			dragging = true;
			dragFrom = progress;
		}

		@Override
		public void onStopTrackingTouch(SeekBar bar) {
			dragging = false;
			int value = bar.getProgress();
			if (isLive) {
				// 直播只能往回拖到已播过的时间
				if (value >= progress) {
					bar.setProgress(progress);
					updateCurrentTime(progress);
					return;
				}
				Message msg = Message.obtain();
				msg.what = MSG_SEEK_LIVE;
				msg.obj = value;
				handler.sendMessage(msg);
			} else {
				Message msg = Message.obtain();
				msg.what = MSG_SEEK_VOD;
				Bundle data = new Bundle();
				data.putString("start", start);
				data.putString("end", end);
				data.putInt("progress", value);
				data.putInt("direction", value >= dragFrom ? 1 : -1);
				msg.setData(data);
				handler.sendMessage(msg);
			}
		}
	};
}
