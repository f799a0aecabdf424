package com.belroria.carinternet.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * 可折叠头部的竖直布局。子 View 有三个或以上时第 2 个（下标 1）是头部，第 1 个是固定的标题栏；
 * 否则第 1 个就是头部。头部下面是内容（通常是列表）。
 * 向上滑动先把头部收起；向下滑动时，只有内容通过 OnGiveUpTouchEventListener 表示已到顶部，
 * 才把头部展开。松手后头部按当前高度是否过半，展开到原高度或收起到 0。
 */
public class StickyLayout extends LinearLayout {

    public interface OnGiveUpTouchEventListener {
        /**
         * 返回 true 表示内容已滑到顶部，下拉事件交给 StickyLayout 展开头部
         */
        boolean giveUpTouchEvent(MotionEvent event);
    }

    private OnGiveUpTouchEventListener mGiveUpTouchEventListener;
    private int mTouchSlop;
    private int mOriginalHeaderHeight;
    private int mHeaderHeight;
    private float mLastX, mLastY;
    private float mLastInterceptX, mLastInterceptY;
    private ValueAnimator mAnimator;

    public StickyLayout(Context context) {
        super(context);
        init(context);
    }

    public StickyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public StickyLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnGiveUpTouchEventListener(OnGiveUpTouchEventListener l) {
        mGiveUpTouchEventListener = l;
    }

    private View getHeader() {
        int count = getChildCount();
        if (count == 0) {
            return null;
        }
        return getChildAt(count >= 3 ? 1 : 0);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // 第一次布局时记下头部的原始高度
        View header = getHeader();
        if (mOriginalHeaderHeight == 0 && header != null && header.getMeasuredHeight() > 0) {
            mOriginalHeaderHeight = header.getMeasuredHeight();
            mHeaderHeight = mOriginalHeaderHeight;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercept = false;
        float x = ev.getX();
        float y = ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastInterceptX = x;
                mLastInterceptY = y;
                mLastX = x;
                mLastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = x - mLastInterceptX;
                float dy = y - mLastInterceptY;
                if (mOriginalHeaderHeight > 0 && Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(dx)) {
                    if (dy < 0 && mHeaderHeight > 0) {
                        // 上滑：先收起头部
                        intercept = true;
                    } else if (dy > 0 && mHeaderHeight < mOriginalHeaderHeight
                            && mGiveUpTouchEventListener != null
                            && mGiveUpTouchEventListener.giveUpTouchEvent(ev)) {
                        // 下滑且内容已在顶部：展开头部
                        intercept = true;
                    }
                }
                if (intercept) {
                    mLastX = x;
                    mLastY = y;
                }
                break;
            default:
                break;
        }
        return intercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = y;
                return mOriginalHeaderHeight > 0;
            case MotionEvent.ACTION_MOVE:
                setHeaderHeight(mHeaderHeight + (int) (y - mLastY));
                mLastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // 超过一半就展开，否则收起
                smoothSetHeaderHeight(mHeaderHeight > mOriginalHeaderHeight / 2 ? mOriginalHeaderHeight : 0);
                break;
            default:
                break;
        }
        return true;
    }

    private void smoothSetHeaderHeight(int to) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofInt(mHeaderHeight, to);
        mAnimator.setDuration(200);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setHeaderHeight((Integer) animation.getAnimatedValue());
            }
        });
        mAnimator.start();
    }

    /**
     * 设置头部高度，限定在 0 到原始高度之间
     */
    public void setHeaderHeight(int height) {
        View header = getHeader();
        if (header == null || mOriginalHeaderHeight <= 0) {
            return;
        }
        if (height < 0) {
            height = 0;
        } else if (height > mOriginalHeaderHeight) {
            height = mOriginalHeaderHeight;
        }
        mHeaderHeight = height;
        ViewGroup.LayoutParams lp = header.getLayoutParams();
        lp.height = height;
        header.setLayoutParams(lp);
    }
}
