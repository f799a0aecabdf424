/*
 * Draws a partial ring of short tick marks around the view's center and animates a highlighted
 * sweep along it. While the view is started, each onDraw calls setProgress. That method advances
 * progress by one, wraps it after max and schedules the next draw 20 ms later, so drawing itself
 * drives the loop until stopProgress clears isStart. start(Handler) also runs a one-second Timer
 * that posts TIME_OUT to the given handler after more than 60 ticks. Detaching cancels that timer,
 * and reattaching restarts it while a handler is still held.
 */
package com.belroria.newui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.belroria.carinternet.R;

import java.util.Timer;
import java.util.TimerTask;

public class ProgressView extends View {

	private final static String TAG = ProgressView.class.getSimpleName();
	/**
	 * max starts at this count, so progress cycles from 0 to 25 before wrapping.
	 */
	private static final int COUNT = 25;
	private float max = COUNT;
	private float progress = 0;
	private Paint progressPaint;
	private int circleRadius;
	private int centerX;
	private int centerY;
	private static final int ARC_FULL_DEGREE = 75;
	private static final float ARC_EACH_PROGRESS = 3.125F;
	private static final int ARC_LINE_WIDTH = 6;
	private static final int ARC_LINE_LENGTH = 1;
	private boolean isStart = false;
	private int startDegress;

	private int mViewWidth;
	private int mViewHeight;

	public ProgressView(Context context) {
		this(context, null);
	}

	public ProgressView(Context context, AttributeSet attr) {
		super(context, attr);
		init(context.obtainStyledAttributes(attr, R.styleable.ProgressView));
	}

	public ProgressView(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);
		init(context.obtainStyledAttributes(attr, R.styleable.ProgressView));
	}

	private void init(TypedArray a) {
		progressPaint = new Paint();
		progressPaint.setAntiAlias(true);
		// Index 0 of the ProgressView styleable gives the start angle in degrees, defaulting to
		// 180; onDraw uses half of it.
		startDegress = a.getInt(0, 180);
		a.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// 半径取宽高较小值（留出边距）的一半，圆心为视图中心
		if (mViewWidth == 0 || mViewHeight == 0) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			int height = MeasureSpec.getSize(heightMeasureSpec);
			// Two pixels of margin are removed before halving: a 200 x 300 spec gives (200 - 2) >>
			// 1 = 99.
			circleRadius= Math.min(width,height)-1*2;
			circleRadius = circleRadius>>1;
			centerX = width/2;
			centerY = height/2;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float startX = 0, startY = 0;
		float endX = 0, endY = 0;
		// 半圆弧开始绘制的角 start
		float start = startDegress >> 1;
		float length =  ARC_LINE_LENGTH;
		// 第一条刻度的角度
		float drawDegree = 1.6F;

		// Sweep in degrees reached by the current progress: progress 10 of 25 gives 75 * 0.4 = 30.
		float d = ARC_FULL_DEGREE * (progress / max);
		progressPaint.setColor(Color.parseColor("#ff44B7E5"));
		progressPaint.setStrokeCap(Paint.Cap.ROUND);
		// Angles 1.6, 4.725, ... up to 73.475 give 24 ticks, and the loop ends once the next angle
		// would pass 75.
		for (; drawDegree <= ARC_FULL_DEGREE; drawDegree += ARC_EACH_PROGRESS) {
			// With the default start of 90, the first point lies just left of and above the center
			// on the circle, and later ticks climb clockwise. The end point moves 1 px toward the
			// center, so the round cap draws each tick as a dot.
			double hudu = (start + drawDegree) / (float) 180 * Math.PI;
			// 刻度线起点X坐标
			startX = centerX - circleRadius * (float) Math.sin(hudu);
			// 刻度线起点Y坐标
			startY = centerY + circleRadius * (float) Math.cos(hudu);

			// 刻度线终点X坐标
			endX = startX + length * (float) Math.sin(hudu);
			// 刻度线终点Y坐标
			endY = startY - length * (float) Math.cos(hudu);

			// Only ticks within one step behind the sweep end are drawn wider: with d = 30, only
			// the tick at 29.725 gets width 10.
			if (d - drawDegree <= ARC_EACH_PROGRESS * 1) {
				progressPaint.setStrokeWidth(ARC_LINE_WIDTH + 4);
			} else {
				progressPaint.setStrokeWidth(ARC_LINE_WIDTH);
			}
			// Ticks past the sweep are faded. Angles only grow, so once alpha drops to 40 it stays
			// for the rest of the loop, and setColor at the next draw restores full opacity.
			if (drawDegree > d) {
				progressPaint.setAlpha(40);
				progressPaint.setStrokeWidth(ARC_LINE_WIDTH);
			}
			canvas.drawLine(startX, startY, endX, endY, progressPaint);
		}
		// Calling setProgress from here schedules the next frame, so the animation lasts only
		// while isStart is true.
		if(isStart){
			setProgress();
		}
	}

	public void setIsStart(boolean isStart) {
		this.isStart = isStart;
		progress = 0;
		invalidate();
	}

	/**
	 * 设置进度
	 * 
	 */
	public void setProgress() {
		progress += 1;
		// Progress runs 0, 1, ..., 25, and the step to 26 resets it to 0.
		if (progress > max)
			progress = 0;
		if(progressChangeListener != null)
			progressChangeListener.progressChange();
		postInvalidateDelayed(20);
	}

	private ProgressChangeListener progressChangeListener;

	/**
	 * 进度改变的回调
	 * 
	 */
	public interface ProgressChangeListener {
		public void progressChange();
	}

	/**
	 * 设置监听
	 * 
	 * @param l
	 */
	public void setProgressChangeListener(ProgressChangeListener l) {
		progressChangeListener = l;
	}
	public float getProgress() {
		return progress;
	}
	/**
	 * Sets progress with no redraw and no listener call; the value shows at the next draw.
	 */
	public void setProgress(float progress) {
		this.progress = progress;
	}

	/**
	 * 开始动画
	 */
	public void start(){
		isStart = true;
		progress = 0;
		invalidate();
	}

	private Timer timer;
	private Handler timeoutHandler;
	/**
	 * 开始动画
	 */
	public void start(final Handler mHandler){
		isStart = true;
		progress = 0;
		timeoutHandler = mHandler;
		invalidate();
		// Runs on the Timer's own thread and reaches the caller only through messages on the given
		// handler.
		TimerTask task = new TimerTask() {
			int times = 0;
			@Override
			public void run() {
				times++;
				// times grows by one each second after a one-second delay. From the 61st tick on,
				// a TIME_OUT message is sent on every tick until the timer is cancelled.
				if(times>   60 ){//超过60秒后发送超时消息
					Message msg  = mHandler.obtainMessage();
					msg.what = TIME_OUT;
					mHandler.sendMessage(msg);
				}
			}
		};

		// Cancelling the earlier timer keeps repeated start calls from leaving several timeout
		// counters running.
		if(timer!=null){
			timer.cancel();
		}
		timer = new Timer();
		timer.schedule(task,1000,1000);

	}

	public static final int START = 0x01;
	public static final int TIME_OUT = 0;
	public void stopProgress(){
		if(timer!=null){
			timer.cancel();
		}
		// Clearing the handler stops onAttachedToWindow from restarting the timer after a stop.
		timeoutHandler = null;
		isStart = false;
		progress = 0;
		invalidate();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// A detach sets timer to null, so this restarts the timeout count only for a view that was
		// running with a handler. The restart also resets progress and the tick count.
		if(isStart && timeoutHandler != null && timer == null){
			start(timeoutHandler);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		if(timer!=null){
			timer.cancel();
			timer = null;
		}
		super.onDetachedFromWindow();
	}

}
