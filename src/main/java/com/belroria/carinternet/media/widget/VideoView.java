package com.belroria.carinternet.media.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 直播/录像的视频控件：播放走 MediaPlayerView(android.media.MediaPlayer)，
 * 事件按 ijkplayer 的 IMediaPlayer 监听报出(监听收到的 IMediaPlayer 代表本控件的播放器)。
 * 可挂一个 MediaController：控制条放在本控件的父布局里、盖在画面上，点画面显示/隐藏控制条。
 */
public class VideoView extends MediaPlayerView {

	/** 交给 IMediaPlayer 监听的播放器对象 */
	private final IMediaPlayer mIjkPlayer = new IMediaPlayer() {
	};

	private MediaController mMediaController;
	private boolean mIsLive;
	private int mTargetWidth;
	private int mTargetHeight;

	public VideoView(Context context) {
		super(context);
	}

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * 直播流(true)或录像(false)
	 */
	public void setLive(boolean isLive) {
		this.mIsLive = isLive;
	}

	/**
	 * 画面按给定的宽高(像素)摆放(保持比例)；0 表示按布局
	 */
	public void setViewTargetSize(int width, int height) {
		this.mTargetWidth = width;
		this.mTargetHeight = height;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mTargetWidth > 0 && mTargetHeight > 0) {
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(mTargetWidth, MeasureSpec.AT_MOST);
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(mTargetHeight, MeasureSpec.AT_MOST);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * 换上新的控制条：旧的从布局里拿掉，新的放到本控件后面(盖在画面上)
	 */
	public void setMediaController(MediaController controller) {
		if (mMediaController != null && mMediaController != controller) {
			mMediaController.setMediaPlayer(null);
			ViewParent oldParent = mMediaController.getParent();
			if (oldParent instanceof ViewGroup) {
				((ViewGroup) oldParent).removeView(mMediaController);
			}
		}
		mMediaController = controller;
		if (controller != null) {
			controller.setMediaPlayer(this);
			attachMediaController();
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		attachMediaController();
	}

	private void attachMediaController() {
		if (mMediaController == null || mMediaController.getParent() != null || !(getParent() instanceof ViewGroup)) {
			return;
		}
		ViewGroup parent = (ViewGroup) getParent();
		ViewGroup.LayoutParams lp;
		if (parent instanceof RelativeLayout && getId() != NO_ID) {
			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			rlp.addRule(RelativeLayout.ALIGN_LEFT, getId());
			rlp.addRule(RelativeLayout.ALIGN_TOP, getId());
			rlp.addRule(RelativeLayout.ALIGN_RIGHT, getId());
			rlp.addRule(RelativeLayout.ALIGN_BOTTOM, getId());
			lp = rlp;
		} else if (parent instanceof FrameLayout) {
			lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		} else {
			lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		parent.addView(mMediaController, parent.indexOfChild(this) + 1, lp);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN && mMediaController != null) {
			if (mMediaController.isShowing()) {
				mMediaController.hide();
			} else {
				mMediaController.show();
			}
		}
		return false;
	}

	public void setOnPreparedListener(final IMediaPlayer.OnPreparedListener l) {
		super.setOnPreparedListener(l == null ? null : new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				l.onPrepared(mIjkPlayer);
			}
		});
	}

	public void setOnCompletionListener(final IMediaPlayer.OnCompletionListener l) {
		super.setOnCompletionListener(l == null ? null : new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				l.onCompletion(mIjkPlayer);
			}
		});
	}

	public void setOnErrorListener(final IMediaPlayer.OnErrorListener l) {
		super.setOnErrorListener(l == null ? null : new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				return l.onError(mIjkPlayer, what, extra);
			}
		});
	}

	public void setOnInfoListener(final IMediaPlayer.OnInfoListener l) {
		super.setOnInfoListener(l == null ? null : new MediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				return l.onInfo(mIjkPlayer, what, extra);
			}
		});
	}

	public void setOnBufferingUpdateListener(final IMediaPlayer.OnBufferingUpdateListener l) {
		super.setOnBufferingUpdateListener(l == null ? null : new MediaPlayer.OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				l.onBufferingUpdate(mIjkPlayer, percent);
			}
		});
	}

	/**
	 * 画面尺寸报给监听时，像素宽高比按 1:1(sar_num = sar_den = 1)
	 */
	public void setOnVideoSizeChangedListener(final IMediaPlayer.OnVideoSizeChangedListener l) {
		super.setOnVideoSizeChangedListener(l == null ? null : new MediaPlayer.OnVideoSizeChangedListener() {
			@Override
			public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
				l.onVideoSizeChanged(mIjkPlayer, width, height, 1, 1);
			}
		});
	}
}
