package com.belroria.zijiayou.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.belroria.carinternet.R;

/**
 * 可侧滑的列表项：内容在左，右侧是删除区(id holder)。
 * 列表把触摸事件交给onRequireTouchEvent，向左滑过删除区宽度的一半就展开，否则收起
 */
public class SlideListView extends LinearLayout {

    /** 滑动的角度判断：横向距离须大于纵向距离的这个倍数 */
    private static final int TAN = 2;
    /** 平滑滚动的时长上限(毫秒) */
    private static final int MAX_SCROLL_DURATION = 300;

    private FrameLayout mViewContent;
    private View mHolder;
    private Scroller mScroller;
    private OnSlideListener mOnSlideListener;

    private int mLastX = 0;
    private int mLastY = 0;

    public SlideListView(Context context) {
        this(context, null);
    }

    public SlideListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        mScroller = new Scroller(context);
        View.inflate(context, R.layout.zjy_slide_view_merge, this);
        mViewContent = (FrameLayout) findViewById(R.id.zjy_slide_content);
        mHolder = findViewById(R.id.holder);
    }

    public void setContentView(View view) {
        mViewContent.addView(view);
    }

    public void setOnSlideListener(OnSlideListener onSlideListener) {
        mOnSlideListener = onSlideListener;
    }

    /**
     * 收起删除区
     */
    public void shrink() {
        if (getScrollX() != 0) {
            smoothScrollTo(0);
        }
    }

    /**
     * 处理列表转来的触摸事件
     */
    public void onRequireTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        int scrollX = getScrollX();
        int holderWidth = mHolder.getWidth();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                if (mOnSlideListener != null) {
                    mOnSlideListener.onSlide(this, OnSlideListener.SLIDE_STATUS_START_SCROLL);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int deltaX = x - mLastX;
                int deltaY = y - mLastY;
                if (Math.abs(deltaX) < Math.abs(deltaY) * TAN) {
                    break;
                }
                int newScrollX = scrollX - deltaX;
                if (newScrollX < 0) {
                    newScrollX = 0;
                } else if (newScrollX > holderWidth) {
                    newScrollX = holderWidth;
                }
                scrollTo(newScrollX, 0);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int newX = 0;
                if (scrollX > holderWidth * 0.5) {
                    newX = holderWidth;
                }
                smoothScrollTo(newX);
                if (mOnSlideListener != null) {
                    mOnSlideListener.onSlide(this, newX == 0 ? OnSlideListener.SLIDE_STATUS_OFF
                            : OnSlideListener.SLIDE_STATUS_ON);
                }
                break;
            default:
                break;
        }
        mLastX = x;
        mLastY = y;
    }

    private void smoothScrollTo(int destX) {
        int scrollX = getScrollX();
        int delta = destX - scrollX;
        mScroller.startScroll(scrollX, 0, delta, 0, Math.min(Math.abs(delta) * 3, MAX_SCROLL_DURATION));
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
    }

    public interface OnSlideListener {
        /** 收起 */
        int SLIDE_STATUS_OFF = 0;
        /** 开始滑动 */
        int SLIDE_STATUS_START_SCROLL = 1;
        /** 展开 */
        int SLIDE_STATUS_ON = 2;

        void onSlide(View view, int status);
    }
}
