package com.belroria.carinternet.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度（监控开启/关闭倒计时）。
 * start/stop 每秒走一次：秒数减一，进度在 start 时加一、stop 时减一，并向 handler 发送
 * MSG_PROGRESS_FRESH（arg1 进度，arg2 剩余秒数）；秒数走完时发送 MSG_TIME_OUT（arg1 为
 * 操作类型：start 为 TYPE_START，stop 为 TYPE_STOP）。
 */
public class ProgressCircle extends View {

	/** 倒计时结束（操作超时） */
	private static final int MSG_TIME_OUT = 10020;
	/** 倒计时进度刷新 */
	private static final int MSG_PROGRESS_FRESH = 10022;
	private static final int TYPE_START = 0;
	private static final int TYPE_STOP = 1;

	private int max = 100;
	private int progress;
	/** 进度弧的颜色 */
	private int mColor1 = Color.parseColor("#ff54D289");
	/** 底环的颜色 */
	private int mInactiveColor = Color.parseColor("#ff404040");

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();

	private Handler target;
	private int seconds;
	private int actionType;
	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			seconds--;
			if (actionType == TYPE_START) {
				progress = Math.min(max, progress + 1);
			} else {
				progress = Math.max(0, progress - 1);
			}
			invalidate();
			if (seconds > 0) {
				target.obtainMessage(MSG_PROGRESS_FRESH, progress, seconds).sendToTarget();
				postDelayed(this, 1000);
			} else {
				Handler handler = target;
				target = null;
				handler.obtainMessage(MSG_TIME_OUT, actionType, 0).sendToTarget();
			}
		}
	};

	public ProgressCircle(Context context) {
		this(context, null);
	}

	public ProgressCircle(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ProgressCircle(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
	}

	public void setMax(int max) {
		this.max = max;
		invalidate();
	}

	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	public void setmColor1(int color) {
		mColor1 = color;
		invalidate();
	}

	public void setmInactiveColor(int color) {
		mInactiveColor = color;
		invalidate();
	}

	/**
	 * 开启倒计时：从 progress 起每秒加一，seconds 秒后发送超时
	 */
	public void start(Handler handler, int seconds, int progress) {
		run(handler, seconds, progress, TYPE_START);
	}

	/**
	 * 关闭倒计时：从 progress 起每秒减一，seconds 秒后发送超时
	 */
	public void stop(Handler handler, int seconds, int progress) {
		run(handler, seconds, progress, TYPE_STOP);
	}

	private void run(Handler handler, int seconds, int progress, int type) {
		removeCallbacks(tick);
		this.target = handler;
		this.seconds = seconds;
		this.actionType = type;
		setProgress(progress);
		postDelayed(tick, 1000);
	}

	/**
	 * 停止倒计时并把进度归零
	 */
	public void stopAndInit() {
		setTimerCancle();
		setProgress(0);
	}

	/**
	 * 停止倒计时，进度保持不变
	 */
	public void setTimerCancle() {
		removeCallbacks(tick);
		target = null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float size = Math.min(getWidth(), getHeight());
		float stroke = size / 16f;
		paint.setStrokeWidth(stroke);
		float left = (getWidth() - size) / 2f + stroke / 2f;
		float top = (getHeight() - size) / 2f + stroke / 2f;
		oval.set(left, top, left + size - stroke, top + size - stroke);
		paint.setColor(mInactiveColor);
		canvas.drawArc(oval, 0, 360, false, paint);
		if (max > 0 && progress > 0) {
			paint.setColor(mColor1);
			canvas.drawArc(oval, -90, 360f * Math.min(progress, max) / max, false, paint);
		}
	}
}
