/*
 * Horizontal scroller for a timeline. It forwards raw scroll and overscroll callbacks to an
 * OnScrollChangedListener. It also reports a coarse state (TOUCH_SCROLL, FLING, IDLE) to a
 * ScrollViewListener. After the finger lifts, a runnable on the caller-supplied handler samples
 * scrollX every 50 ms until it stops changing. setHandler must be called before any touch arrives,
 * because mHandler is used without a null check.
 */
package com.belroria.square.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class SquareTimeLineScrollView extends HorizontalScrollView {
	private static final String TAG = "SquareTimeLineScrollView";
	private OnScrollChangedListener onScrollChangedListener;
	private Handler mHandler;
	double nLenStart = 0;
	double oldDist = 1f;
	private ScrollViewListener scrollViewListener;
	/**
	 * Sentinel for the last sampled scrollX. While it holds this value, the first poll almost
	 * surely differs and reports FLING.
	 */
	private int currentX = -9999999;

	private ScrollType scrollType = ScrollType.IDLE;
	/**
	 * Poll interval in milliseconds between scrollX samples.
	 */
	private int scrollDealy = 50;
	// Polls the scroll position after the finger is lifted until it stops changing
	private Runnable scrollRunnable = new Runnable() {
		@Override
		public void run() {
			// Trace: scrollX samples of 300, 340, 340 give FLING with the prior sample, then FLING
			// with 300, then IDLE with 340. Each FLING report passes the previous sample, since
			// currentX is updated after the callback.
			if (getScrollX() == currentX) {
				scrollType = ScrollType.IDLE;
				if (scrollViewListener!=null) {
					scrollViewListener.onScrollChanged(scrollType, currentX);
					
				}
				mHandler.removeCallbacks(this);
			} else {
				scrollType = ScrollType.FLING;
				if (scrollViewListener!=null) {
					scrollViewListener.onScrollChanged(scrollType, currentX);
					
				}
				currentX = getScrollX();
				mHandler.postDelayed(this, scrollDealy);
			}
		}
	};

	public SquareTimeLineScrollView(Context context) {
		super(context);
	}

	public SquareTimeLineScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SquareTimeLineScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollChangedListener != null) {
			onScrollChangedListener.onTimeLineScrollChanged(l, t, oldl, oldt);
		}
	}

	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
		if (onScrollChangedListener != null) {
			onScrollChangedListener.onTimeLineOverScrolled(scrollX, scrollY, clampedX, clampedY);
		}
	}

	public void setOnScrollChangedListener(OnScrollChangedListener onScrollChangedListener) {
		this.onScrollChangedListener = onScrollChangedListener;
	}

	private double spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return Math.sqrt(x * x + y * y);
	}

	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_UP:
			// Starts polling from the lift. Any later move cancels it through removeCallbacks.
			mHandler.post(scrollRunnable);
			break;
		case MotionEvent.ACTION_MOVE:
			// Reported on every move event with scrollX 0, not the real offset.
			scrollType = ScrollType.TOUCH_SCROLL;
			if (scrollViewListener != null) {
				scrollViewListener.onScrollChanged(scrollType, 0);
			}
			mHandler.removeCallbacks(scrollRunnable);
			break;
		}

		// The super call keeps the normal scrolling and fling behaviour. The state tracking only
		// observes it.
		return super.onTouchEvent(ev);
	}

	public interface OnScrollChangedListener {
		public void onTimeLineScrollChanged(int currentX, int currentY, int oldx, int oldy);

		public void onTimeLineOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY);

		public void onTimeLinePointerUp(double nLenEnd);
	}

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	public interface ScrollViewListener {
		void onScrollChanged(ScrollType scrollState, int scrollX);
	}

	/**
	 * Package-private, so listeners outside this package cannot name the state values.
	 */
	enum ScrollType {
		IDLE, TOUCH_SCROLL, FLING
	}

	public void setOnScrollStateChangedListener(ScrollViewListener listener) {
		scrollViewListener = listener;
	}
}
