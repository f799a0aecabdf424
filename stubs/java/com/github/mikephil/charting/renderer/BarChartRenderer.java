/* Stand-in for MPAndroidChart's BarChartRenderer (com.github.mikephil.charting.renderer): draws a BarChart's
 * bars (a filled rectangle from 0 to each value, in the set's colour) and their values. */
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class BarChartRenderer extends DataRenderer {

    private final BarChart mChart;

    public BarChartRenderer(BarChart chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        mChart = chart;
    }

    @Override
    public void initBuffers() {
        // bars are computed while drawing
    }

    /** left, top, right, bottom in pixels of the bar of e */
    private float[] barRect(BarDataSet set, BarEntry e) {
        float half = (1f - set.getBarSpace()) / 2f;
        float[] pts = new float[]{e.getXIndex() - half, e.getVal() * mAnimator.getPhaseY(), e.getXIndex() + half, 0f};
        mChart.getTransformer(set.getAxisDependency()).pointValuesToPixel(pts);
        return pts;
    }

    @Override
    public void drawData(Canvas c) {
        BarData data = mChart.getBarData();
        for (BarDataSet set : data.getDataSets()) {
            if (!set.isVisible())
                continue;
            mRenderPaint.setStyle(Paint.Style.FILL);
            mRenderPaint.setColor(set.getColor());
            for (BarEntry e : set.getYVals()) {
                if (e.getXIndex() < mMinX || e.getXIndex() > mMaxX * mAnimator.getPhaseX())
                    continue;
                float[] r = barRect(set, e);
                c.drawRect(r[0], Math.min(r[1], r[3]), r[2], Math.max(r[1], r[3]), mRenderPaint);
            }
        }
    }

    @Override
    public void drawValues(Canvas c) {
        if (!mChart.isDrawYValuesEnabled())
            return;
        Paint paint = mChart.getPaint(BarChart.PAINT_VALUES);
        for (BarDataSet set : mChart.getBarData().getDataSets()) {
            if (!set.isVisible() || !set.isDrawValuesEnabled())
                continue;
            for (BarEntry e : set.getYVals()) {
                if (e.getXIndex() < mMinX || e.getXIndex() > mMaxX * mAnimator.getPhaseX())
                    continue;
                float[] r = barRect(set, e);
                float x = (r[0] + r[2]) / 2f;
                if (mViewPortHandler.isInBoundsX(x))
                    c.drawText(mChart.formatValue(e.getVal()), x, Math.min(r[1], r[3]) - paint.getTextSize() / 3f, paint);
            }
        }
    }

    @Override
    public void drawExtras(Canvas c) {
        // nothing is drawn over the bars
    }

    @Override
    public void drawHighlighted(Canvas c, Highlight[] indices) {
        for (Highlight h : indices) {
            BarDataSet set = mChart.getBarData().getDataSetByIndex(h.getDataSetIndex());
            if (set == null || !set.isHighlightEnabled())
                continue;
            BarEntry e = set.getEntryForXIndex(h.getXIndex());
            if (e == null || e.getXIndex() != h.getXIndex())
                continue;
            float[] r = barRect(set, e);
            c.drawRect(r[0], Math.min(r[1], r[3]), r[2], Math.max(r[1], r[3]), mChart.getPaint(BarChart.PAINT_HIGHLIGHT));
        }
    }
}
