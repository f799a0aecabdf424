/*
 * Stand-in for the SlidingMenu library's com.slidingmenu.lib.SlidingMenu (the library is not served
 * by any registry). Written from the app's calls: a plain view group that holds the content (above)
 * view and the menu (behind) view. The menu is hidden until it is shown (toggle or a horizontal drag
 * allowed by the touch mode); then the content slides right by the menu width (view width minus
 * the behind offset) and the menu shows in the uncovered part. A tap on the shifted content or a
 * drag back hides the menu again. The OnOpenedListener is called each time the menu opens.
 */
package com.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class SlidingMenu extends ViewGroup {

	/** Only a drag that starts within the left margin opens the menu. */
	public static final int TOUCHMODE_MARGIN = 0;
	/** A drag anywhere on the content opens the menu. */
	public static final int TOUCHMODE_FULLSCREEN = 1;

	/** Called when the menu has been opened. */
	public interface OnOpenedListener {
		void onOpened();
	}

	private View mContent;
	private View mMenu;

	private int mShadowWidth;
	private Drawable mShadowDrawable;
	private int mBehindOffset;
	private float mFadeDegree;
	private int mTouchModeAbove = TOUCHMODE_MARGIN;
	private float mBehindScrollScale = 0.33f;
	private OnOpenedListener mOpenedListener;

	private boolean mMenuShowing;

	// drag state: while dragging, mDragOffset is the content's left edge
	private boolean mDragging;
	private boolean mTracking;
	private int mDragOffset;
	private int mStartOffset;
	private float mDownX;
	private float mDownY;
	private final int mTouchSlop;
	private final int mMarginWidth;
	private final Paint mFadePaint = new Paint();

	public SlidingMenu(Context context) {
		this(context, null);
	}

	public SlidingMenu(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlidingMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mMarginWidth = (int) (48 * context.getResources().getDisplayMetrics().density);
		mFadePaint.setColor(Color.BLACK);
		setWillNotDraw(false);
	}

	/** Sets the above (content) view. */
	public void setContent(View view) {
		if (mContent != null) {
			removeView(mContent);
		}
		mContent = view;
		addView(mContent);
	}

	/** Sets the behind (menu) view. */
	public void setMenu(View view) {
		if (mMenu != null) {
			removeView(mMenu);
		}
		mMenu = view;
		addView(mMenu, 0);
		mMenu.setVisibility(mMenuShowing ? View.VISIBLE : View.INVISIBLE);
	}

	public void setShadowWidthRes(int resId) {
		mShadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		mShadowDrawable = getResources().getDrawable(resId, getContext().getTheme());
		invalidate();
	}

	/** The part of the content that stays in view while the menu is open. */
	public void setBehindOffsetRes(int resId) {
		mBehindOffset = getResources().getDimensionPixelSize(resId);
		requestLayout();
	}

	/** How dark the menu is drawn while it is only partly open (0 none .. 1 black). */
	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
	}

	public void setTouchModeAbove(int mode) {
		mTouchModeAbove = mode;
	}

	/** How far the menu moves along with the content (0 stays still, 1 moves with it). */
	public void setBehindScrollScale(float scale) {
		mBehindScrollScale = scale;
		requestLayout();
	}

	public void setOnOpenedListener(OnOpenedListener listener) {
		mOpenedListener = listener;
	}

	public boolean isMenuShowing() {
		return mMenuShowing;
	}

	/** Opens the menu if it is closed, closes it if it is open. */
	public void toggle() {
		if (mMenuShowing) {
			showContent();
		} else {
			showMenu();
		}
	}

	private void showMenu() {
		boolean wasShowing = mMenuShowing;
		mMenuShowing = true;
		mDragging = false;
		if (mMenu != null) {
			mMenu.setVisibility(View.VISIBLE);
		}
		requestLayout();
		invalidate();
		if (!wasShowing && mOpenedListener != null) {
			mOpenedListener.onOpened();
		}
	}

	private void showContent() {
		mMenuShowing = false;
		mDragging = false;
		if (mMenu != null) {
			mMenu.setVisibility(View.INVISIBLE);
		}
		requestLayout();
		invalidate();
	}

	private int getBehindWidth() {
		return Math.max(0, getWidth() - mBehindOffset);
	}

	private int getContentOffset() {
		if (mDragging) {
			return mDragOffset;
		}
		return mMenuShowing ? getBehindWidth() : 0;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);
		int h = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		if (mContent != null) {
			mContent.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), h);
		}
		if (mMenu != null) {
			mMenu.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width - mBehindOffset), MeasureSpec.EXACTLY), h);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		int offset = getContentOffset();
		if (mContent != null) {
			mContent.layout(offset, 0, offset + width, height);
		}
		if (mMenu != null) {
			int behindWidth = Math.max(0, width - mBehindOffset);
			int left = -(int) ((behindWidth - offset) * mBehindScrollScale);
			mMenu.layout(left, 0, left + behindWidth, height);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int offset = getContentOffset();
		if (offset <= 0) {
			return;
		}
		int behindWidth = getBehindWidth();
		if (mFadeDegree > 0 && behindWidth > 0) {
			float open = Math.min(1f, offset / (float) behindWidth);
			mFadePaint.setAlpha((int) (mFadeDegree * (1 - open) * 255));
			canvas.drawRect(0, 0, offset, getHeight(), mFadePaint);
		}
		if (mShadowDrawable != null && mShadowWidth > 0) {
			mShadowDrawable.setBounds(offset - mShadowWidth, 0, offset, getHeight());
			mShadowDrawable.draw(canvas);
		}
	}

	private boolean canStartDrag(float x) {
		if (mMenuShowing) {
			return true;
		}
		return mTouchModeAbove == TOUCHMODE_FULLSCREEN || x <= mMarginWidth;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDragging = false;
			mTracking = canStartDrag(mDownX);
			// while open, the shifted content takes no touches: a tap there closes the menu
			return mMenuShowing && mDownX >= getContentOffset();
		case MotionEvent.ACTION_MOVE:
			if (mTracking && startDragIfMoved(ev)) {
				return true;
			}
			break;
		default:
			break;
		}
		return false;
	}

	private boolean startDragIfMoved(MotionEvent ev) {
		float dx = ev.getX() - mDownX;
		float dy = ev.getY() - mDownY;
		if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)
				&& (mMenuShowing ? dx < 0 : dx > 0)) {
			mStartOffset = getContentOffset();
			mDragging = true;
			mDragOffset = mStartOffset;
			if (mMenu != null) {
				mMenu.setVisibility(View.VISIBLE);
			}
			getParent().requestDisallowInterceptTouchEvent(true);
			return true;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mTracking = canStartDrag(mDownX);
			return mTracking;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging) {
				if (!mTracking || !startDragIfMoved(ev)) {
					return mTracking;
				}
			}
			mDragOffset = Math.max(0, Math.min(getBehindWidth(),
					mStartOffset + (int) (ev.getX() - mDownX)));
			requestLayout();
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
			if (mDragging) {
				if (mDragOffset > getBehindWidth() / 2) {
					showMenu();
				} else {
					showContent();
				}
			} else if (mMenuShowing && mDownX >= getContentOffset()) {
				showContent();
			}
			mTracking = false;
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				if (mMenuShowing) {
					showMenu();
				} else {
					showContent();
				}
			}
			mTracking = false;
			return true;
		default:
			return mTracking;
		}
	}
}
