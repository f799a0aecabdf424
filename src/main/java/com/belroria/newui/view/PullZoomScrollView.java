/*
 * Stretches a child view whose resource name is "header" when the scroll view is pulled down at
 * its top, then springs it back when the finger lifts. initData finds that child after layout or
 * window focus, records its measured height as the base, and installs this view as its own touch
 * listener. onTouch resizes the header through its layout height and returns false, so normal
 * ScrollView scrolling still gets every event. A release, cancel or invalid pointer goes through
 * finishPull, which notifies the listener and, if the header is taller than its base, starts
 * pullBackAnimation.
 */
package com.belroria.newui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.belroria.carinternet.Deeper;

public class PullZoomScrollView extends ScrollView implements View.OnTouchListener {

    //实现弹性效果的回弹 插值器
    private static final Interpolator sInterpolator = new Interpolator() {
        public float getInterpolation(float t) {
            t -= 1.0f;
            return t * t * t * t * t + 1.0f;
        }
    };
    protected int mActivePointerId = INVALID_POINTER;
    private float mLastMotionY;
    private View mHeader;
    private int headerHeight;
    private OnScrollChangedListener onScrollChangedListener;
    /**
     * Upper bound of the header's height ratio, so a pulled header never grows past twice its base
     * height.
     */
    private final float mMaxScale =2f;
    private int screenWidth;
    private float mScale;
    private float mLastScale;
    private float initTouchY;
    private ValueAnimator mPullBackAnimator;
    private static final int INVALID_POINTER = -1;

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mHeader == null) {
            initData();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Retries initData when layout ran before the header could be found; both callers stop
        // once mHeader is set.
        if (hasWindowFocus && mHeader == null) {
            initData();
        }
    }
    private void initData() {
        screenWidth = Deeper.displayMetrics.widthPixels;
        // The id is looked up by name in this app's package. A result of 0 means there is no such
        // id, so no touch listener is installed and no zoom happens.
        int id = getResources().getIdentifier("header", "id", this.getContext().getPackageName());
        if (id != 0) {
            mHeader = findViewById(id);
            if (mHeader != null) {
                // The base height is read once, so later changes to the header's content size are
                // not picked up.
                headerHeight = mHeader.getMeasuredHeight();
                setOnTouchListener(this);
            }
        }

    }

    public PullZoomScrollView(Context context) {
        super(context);
    }

    public PullZoomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullZoomScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a running spring-back so the finger takes over from the current height.
                if (mPullBackAnimator != null) {
                    mPullBackAnimator.cancel();
                }
                final int pointerIndex = MotionEventCompat.getActionIndex(event);
                final int pointerId = MotionEventCompat.getPointerId(event, pointerIndex);
                mActivePointerId = pointerId;
                if (mActivePointerId != INVALID_POINTER) {
                    float y = MotionEventCompat.getY(event, pointerIndex);
                    mLastMotionY = y;
                    initTouchY = MotionEventCompat.getY(event, pointerIndex);
                    // The ratio is computed in float; a bottom of 250 over a height of 200
                    // gives 1.25.
                    mLastScale = headerHeight == 0 ? 1f : mHeader.getBottom() / (float) headerHeight;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                final int pointerIndex1 = MotionEventCompat.getActionIndex(event);
                final int pointerId1 = MotionEventCompat.getPointerId(event, pointerIndex1);
                mActivePointerId = pointerId1;
                if (mActivePointerId == INVALID_POINTER) {
                    finishPull();
                    break;
                }
                float cuurentTouchY = event.getY();
                //获取自己的滚动位置
                int scrollY = v.getScrollY(); //滑动到顶部y为0。越往下y值越大 y轴向下为正
                // 下拉
                if (cuurentTouchY - initTouchY > 50 && scrollY == 0 && initTouchY < 1000) {
                    final float y = MotionEventCompat.getY(event, pointerIndex1);
                    ViewGroup.LayoutParams layoutParams = mHeader.getLayoutParams();
                    float dy = y - mLastMotionY; //距离
                    // toScale moves halfway from the last scale toward the ratio the finger
                    // implies. With base 200, bottom 200, scale 1 and a 40 px move: ((40 + 200) /
                    // 200 - 1) / 2 + 1 = 1.1.
                    float toScale = ((y - mLastMotionY + mHeader.getBottom()) / (float) headerHeight - mLastScale) / 2 + mLastScale;
                    // A scale at or below 1 that would shrink further means the finger went back
                    // up past the start. The header is then pinned to its base height and the move
                    // ends here.
                    if (mLastScale <= 1f && toScale <= mLastScale) {
                        //手指已回到第一界面
                        layoutParams.height = headerHeight;
                        mHeader.setLayoutParams(layoutParams);
                        break;
                    } else {
                        // The move is halved and scaled by base over current height, so resistance
                        // grows with the stretch: 40 px adds 20 px at height 200 but only 10 px at
                        // height 400.
                        dy = 0.5f * dy * ((float) headerHeight * 1F / layoutParams.height);
                        mLastScale = (layoutParams.height + dy) * 1F / headerHeight;
                        // Clamping keeps the applied height between the base and twice the base,
                        // while mLastScale keeps the unclamped ratio.
                        mScale = clamp(mLastScale, 1f, mMaxScale);
                        layoutParams.height = (int) (headerHeight * mScale);
                        mHeader.setLayoutParams(layoutParams);
                        mLastMotionY = y;
                        if (onScrollChangedListener != null) {
                            onScrollChangedListener.onACTION_MOVE();
                        }
                    }
                } else {
                    mLastMotionY=MotionEventCompat.getY(event, pointerIndex1);
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                finishPull();
                break;
        }
        // Returning false leaves the event unconsumed, so ScrollView's own touch handling still
        // runs.
        return false;
    }

    private void finishPull() {
        if (onScrollChangedListener != null) {
            onScrollChangedListener.onACTION_UP();
        }
        mActivePointerId = INVALID_POINTER;
        // Only a header stretched beyond its base is animated back; otherwise finishPull just
        // resets the pointer.
        if (mHeader.getBottom() > headerHeight) {
            pullBackAnimation();
        }

    }

    private void pullBackAnimation() {
        // Animates from the last clamped scale back to 1, and the header height follows as the
        // base times that value.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(mScale, 1f);
        mPullBackAnimator = valueAnimator;
        valueAnimator.setInterpolator(sInterpolator);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float val = ((Float) animation.getAnimatedValue()).floatValue();
                // The cast requires the header to sit directly inside a LinearLayout.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeader.getLayoutParams();
                lp.height = (int) (headerHeight * val);
                mHeader.setLayoutParams(lp);
            }
        });
        // Longer stretches return more slowly: scale 1.5 gives 300 ms, and the 2x limit gives 400
        // ms.
        valueAnimator.setDuration((long) (200 * mScale));
        valueAnimator.start();
    }
    private float clamp(float v, float a, float b) {
        return Math.min(Math.max(v, a), b);
    }

    public void setOnScrollChangedListener(OnScrollChangedListener onScrollChangedListener) {
        this.onScrollChangedListener = onScrollChangedListener;
    }

    public interface OnScrollChangedListener {
        void onACTION_MOVE();

        void onACTION_UP();
    }
}
