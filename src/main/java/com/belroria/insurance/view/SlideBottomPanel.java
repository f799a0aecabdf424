package com.belroria.insurance.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * 底部滑出面板：铺在地图上，面板(第一个子View)收起时只露出顶部一截，
 * 点击或上拉露出的部分展开，displayPanel()/hide() 由代码展开/收起
 */
public class SlideBottomPanel extends FrameLayout {

    /** 收起时露出的高度(dp) */
    private static final int PEEK_HEIGHT_DP = 60;

    private int peekHeight;
    private int touchSlop;
    private boolean panelShowing = true;
    private float downY;

    public SlideBottomPanel(Context context) {
        super(context);
        init();
    }

    public SlideBottomPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SlideBottomPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        peekHeight = (int) (PEEK_HEIGHT_DP * getResources().getDisplayMetrics().density + 0.5f);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    private View getPanel() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        applyState();
    }

    private void applyState() {
        View panel = getPanel();
        if (panel != null) {
            panel.setTranslationY(panelShowing ? 0 : Math.max(0, panel.getHeight() - peekHeight));
        }
    }

    public boolean isPanelShowing() {
        return panelShowing;
    }

    /** 展开面板 */
    public void displayPanel() {
        panelShowing = true;
        applyState();
    }

    /** 收起面板，只露出顶部 */
    public void hide() {
        panelShowing = false;
        applyState();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // 收起时由面板自己处理触摸(点击或上拉展开)，展开时交给子View(列表)
        if (!panelShowing && ev.getActionMasked() == MotionEvent.ACTION_DOWN && isOnPanel(ev)) {
            downY = ev.getY();
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (panelShowing) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return isOnPanel(ev);
            case MotionEvent.ACTION_MOVE:
                if (downY - ev.getY() > touchSlop) {
                    displayPanel();
                }
                return true;
            case MotionEvent.ACTION_UP:
                displayPanel();
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private boolean isOnPanel(MotionEvent ev) {
        View panel = getPanel();
        return panel != null && ev.getY() >= panel.getTop() + panel.getTranslationY();
    }
}
