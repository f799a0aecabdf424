package com.belroria.carinternet.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.LineDataProvider;
import com.github.mikephil.charting.renderer.DataRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * CustomLineChart 的折线渲染：折线和它下方到填充基线（FillFormatter）的填充；
 * 圆点和数值只画在数据集 mVisibleCircleValueSet 里的 x 索引上（其它数据集画在每个点上）。
 */
public class CustomLineChartRenderer extends DataRenderer {

    protected LineDataProvider mChart;
    /** 圆点内层 */
    protected Paint mCirclePaintInner;
    protected Path mLinePath = new Path();
    protected Path mFillPath = new Path();

    public CustomLineChartRenderer(LineDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        mChart = chart;
        mCirclePaintInner = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCirclePaintInner.setStyle(Paint.Style.FILL);
    }

    @Override
    public void initBuffers() {
        // 点的像素位置在每次绘制时计算，不需要缓存
    }

    /** 可见 x 范围 mMinX..mMaxX 内的点在列表中的位置 [from, to) */
    private int[] visibleRange(LineDataSet set) {
        Entry from = set.getEntryForXIndex(mMinX);
        Entry to = set.getEntryForXIndex(mMaxX);
        return new int[]{Math.max(set.getEntryPosition(from), 0),
                Math.min(set.getEntryPosition(to) + 1, set.getEntryCount())};
    }

    /** 可见范围内（按动画进度）各点的像素位置，x、y 两两一组 */
    private float[] positions(LineDataSet set, int[] range) {
        Transformer trans = mChart.getTransformer(set.getAxisDependency());
        return trans.generateTransformedValuesLine(set.getYVals(), mAnimator.getPhaseX(), mAnimator.getPhaseY(),
                range[0], range[1]);
    }

    /** 这个点是否画圆点和数值 */
    private boolean isCircleVisible(LineDataSet set, Entry e) {
        if (set instanceof com.belroria.carinternet.charting.dataset.LineDataSet)
            return ((com.belroria.carinternet.charting.dataset.LineDataSet) set).getmVisibleCircleValueSet()
                    .contains(e.getXIndex());
        return true;
    }

    @Override
    public void drawData(Canvas c) {
        LineData data = mChart.getLineData();
        for (LineDataSet set : data.getDataSets()) {
            if (!set.isVisible() || set.getEntryCount() < 1)
                continue;
            float[] pos = positions(set, visibleRange(set));
            // 少于两个点连不成线
            if (pos.length < 4)
                continue;
            mLinePath.reset();
            mLinePath.moveTo(pos[0], pos[1]);
            for (int j = 2; j < pos.length; j += 2)
                mLinePath.lineTo(pos[j], pos[j + 1]);

            if (set.isDrawFilledEnabled() && mChart.getFillFormatter() != null) {
                // 填充到基线：基线是数值，换成像素 y
                float[] base = new float[]{0f, mChart.getFillFormatter().getFillLinePosition(set, data,
                        mChart.getYChartMax(), mChart.getYChartMin())};
                mChart.getTransformer(set.getAxisDependency()).pointValuesToPixel(base);
                mFillPath.set(mLinePath);
                mFillPath.lineTo(pos[pos.length - 2], base[1]);
                mFillPath.lineTo(pos[0], base[1]);
                mFillPath.close();
                mRenderPaint.setStyle(Paint.Style.FILL);
                mRenderPaint.setColor(set.getFillColor());
                mRenderPaint.setAlpha(set.getFillAlpha());
                c.drawPath(mFillPath, mRenderPaint);
            }

            mRenderPaint.setStyle(Paint.Style.STROKE);
            mRenderPaint.setColor(set.getColor());
            mRenderPaint.setStrokeWidth(set.getLineWidth());
            c.drawPath(mLinePath, mRenderPaint);
        }
    }

    @Override
    public void drawValues(Canvas c) {
        for (LineDataSet set : mChart.getLineData().getDataSets()) {
            if (!set.isVisible() || !set.isDrawValuesEnabled())
                continue;
            applyValueTextStyle(set);
            int[] range = visibleRange(set);
            float[] pos = positions(set, range);
            // 数值写在圆点上方
            float offset = set.getCircleSize() * 1.75f;
            for (int j = 0; j < pos.length; j += 2) {
                Entry e = set.getYVals().get(j / 2 + range[0]);
                if (!isCircleVisible(set, e) || !mViewPortHandler.isInBoundsX(pos[j]))
                    continue;
                c.drawText(set.getValueFormatter().getFormattedValue(e.getVal()), pos[j], pos[j + 1] - offset,
                        mValuePaint);
            }
        }
    }

    @Override
    public void drawExtras(Canvas c) {
        drawCircles(c);
    }

    protected void drawCircles(Canvas c) {
        for (LineDataSet set : mChart.getLineData().getDataSets()) {
            if (!set.isVisible())
                continue;
            int[] range = visibleRange(set);
            float[] pos = positions(set, range);
            for (int j = 0; j < pos.length; j += 2) {
                Entry e = set.getYVals().get(j / 2 + range[0]);
                if (!isCircleVisible(set, e) || !mViewPortHandler.isInBoundsX(pos[j])
                        || !mViewPortHandler.isInBoundsY(pos[j + 1]))
                    continue;
                mRenderPaint.setStyle(Paint.Style.FILL);
                mRenderPaint.setColor(set.getCircleColor());
                c.drawCircle(pos[j], pos[j + 1], set.getCircleSize(), mRenderPaint);
                if (set.isDrawCircleHoleEnabled()) {
                    mCirclePaintInner.setColor(set.getCircleHoleColor());
                    c.drawCircle(pos[j], pos[j + 1], set.getCircleSize() / 2f, mCirclePaintInner);
                }
            }
        }
    }

    /** 高亮：在被选中的 x 索引上画一条竖线 */
    @Override
    public void drawHighlighted(Canvas c, Highlight[] indices) {
        for (Highlight h : indices) {
            LineDataSet set = mChart.getLineData().getDataSetByIndex(h.getDataSetIndex());
            if (set == null || !set.isHighlightEnabled() || Float.isNaN(set.getYValForXIndex(h.getXIndex())))
                continue;
            float[] pts = new float[]{h.getXIndex(), mChart.getYChartMax(), h.getXIndex(), mChart.getYChartMin()};
            mChart.getTransformer(set.getAxisDependency()).pointValuesToPixel(pts);
            mHighlightPaint.setColor(set.getHighLightColor());
            c.drawLine(pts[0], pts[1], pts[2], pts[3], mHighlightPaint);
        }
    }
}
