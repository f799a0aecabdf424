package com.belroria.carinternet.charting.charts;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.utils.FillFormatter;
import com.github.mikephil.charting.utils.Transformer;
import com.belroria.carinternet.charting.dataset.CubicEntry;
import com.belroria.carinternet.charting.dataset.CubicLineData;
import com.belroria.carinternet.charting.dataset.CubicLineDataSet;
import com.belroria.carinternet.charting.inerfaces.CubicLineDataProvider;
import com.belroria.carinternet.charting.inerfaces.OnCharValueSelectedListener;
import com.belroria.carinternet.charting.renderer.CubicLineCharRenderer;

import java.util.List;

/**
 * 监控事件曲线图：事件的震动值画成平滑曲线（CubicLineCharRenderer），带报警高度虚线（getMaxHeight），
 * 曲线下方按事件所属的监控段交替两种填充色（事件 isFullColor 为 true 用 outside 色，否则 include 色）。
 * 点击某个事件的圆点时把该事件和它在事件列表中的位置交给 OnCharValueSelectedListener。
 */
public class CubicLineChar extends BarLineChartBase<CubicLineData> implements CubicLineDataProvider {

    /** 报警高度（与数据同一刻度），画成虚线 */
    private long mMaxHeight = 0;
    /** 当前监控段的开始、结束时间（毫秒） */
    private long mStartTime = 0;
    private long mEndTime = 0;
    private int mOutsideFillColor = Color.rgb(116, 255, 152);
    private int mIncludeFillColor = Color.rgb(28, 178, 255);
    private int mOutsideFillAlpha = 100;
    private int mIncludeFillAlpha = 100;
    private FillFormatter mFillFormatter;
    private OnCharValueSelectedListener mSelectionListener;
    private GestureDetector mTapDetector;

    public CubicLineChar(Context context) {
        super(context);
    }

    public CubicLineChar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CubicLineChar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        super.init();
        mRenderer = new CubicLineCharRenderer(getContext(), this, mAnimator, mViewPortHandler);
        mTapDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                selectValueAt(e.getX());
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isTouchEnabled() && mData != null)
            mTapDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    /**
     * 找离点击位置最近的事件点（圆点只画在奇数位置上，偶数位置是插入的过渡点；-1 是补位点），
     * 左右不超过一个 x 单位；找到回调 onValueSelected，否则 onNothingSelected。
     */
    private void selectValueAt(float x) {
        if (mSelectionListener == null)
            return;
        CubicEntry nearest = null;
        float best = Float.MAX_VALUE;
        for (CubicLineDataSet set : mData.getDataSets()) {
            Transformer trans = getTransformer(set.getAxisDependency());
            float[] unit = new float[]{0f, 0f, 1f, 0f};
            trans.pointValuesToPixel(unit);
            float maxDistance = Math.abs(unit[2] - unit[0]);
            List<CubicEntry> entries = set.getYVals();
            for (int i = 1; i < entries.size(); i += 2) {
                CubicEntry e = entries.get(i);
                if (e.getData() == null || e.getVal() < 0)
                    continue;
                float[] p = new float[]{e.getXIndex(), e.getVal()};
                trans.pointValuesToPixel(p);
                float d = Math.abs(p[0] - x);
                if (d <= maxDistance && d < best) {
                    best = d;
                    nearest = e;
                }
            }
        }
        if (nearest == null)
            mSelectionListener.onNothingSelected();
        else
            mSelectionListener.onValueSelected(nearest, nearest.getPosition());
    }

    public void setOnChartValueSelectedListener(OnCharValueSelectedListener l) {
        mSelectionListener = l;
    }

    public void setMaxHeight(long maxHeight) {
        mMaxHeight = maxHeight;
    }

    @Override
    public long getMaxHeight() {
        return mMaxHeight;
    }

    public void setStartTime(long startTime) {
        mStartTime = startTime;
    }

    @Override
    public long getStartTime() {
        return mStartTime;
    }

    public void setEndTime(long endTime) {
        mEndTime = endTime;
    }

    @Override
    public long getEndTime() {
        return mEndTime;
    }

    @Override
    public int getOutsideFillColor() {
        return mOutsideFillColor;
    }

    @Override
    public int getIncludeFillColor() {
        return mIncludeFillColor;
    }

    @Override
    public int getOutsideFillAlpha() {
        return mOutsideFillAlpha;
    }

    @Override
    public int getIncludeFillAlpha() {
        return mIncludeFillAlpha;
    }

    @Override
    public FillFormatter getFillFormatter() {
        return mFillFormatter;
    }

    @Override
    public void setFillFormatter(FillFormatter formatter) {
        mFillFormatter = formatter;
    }

    @Override
    public CubicLineData getLineData() {
        return mData;
    }
}
