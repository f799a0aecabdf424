/* Stand-in for MPAndroidChart's BarChart (com.github.mikephil.charting.charts), written from the app's
 * calls, which use the library's first API (XLabels/YLabels, getPaint, value digits and unit) next to the
 * later one: one bar per x index, centred on it, with the value above it when y values are drawn.
 * Borders, 3D, bar shadows and grids are kept as switches only; this stand-in does not draw them. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.renderer.BarChartRenderer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.XLabels;
import com.github.mikephil.charting.utils.YLabels;

import java.text.DecimalFormat;

public class BarChart extends BarLineChartBase<BarData> {

    /** getPaint(PAINT_VALUES): the text of the values over the bars */
    public static final int PAINT_VALUES = 5;
    /** getPaint(PAINT_HIGHLIGHT): the outline of a highlighted bar */
    public static final int PAINT_HIGHLIGHT = 6;

    private Paint mValuePaint;
    private Paint mHighlightPaint;
    private boolean mDrawYValues = true;
    private int mValueDigits = 1;
    private String mUnit = "";
    private boolean m3DEnabled = true;
    private boolean mDrawBorder = true;
    private boolean mDrawBarShadow = true;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        super.init();
        mValuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mValuePaint.setColor(Color.rgb(63, 63, 63));
        mValuePaint.setTextAlign(Paint.Align.CENTER);
        mValuePaint.setTextSize(Utils.convertDpToPixel(9f));
        mHighlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mHighlightPaint.setStyle(Paint.Style.STROKE);
        mHighlightPaint.setStrokeWidth(Utils.convertDpToPixel(2f));
        mHighlightPaint.setColor(Color.BLACK);
        mRenderer = new BarChartRenderer(this, mAnimator, mViewPortHandler);
    }

    /** Each bar takes the slot from its index - 0.5 to + 0.5. */
    @Override
    protected void calcMinMax() {
        super.calcMinMax();
        mXChartMin = -0.5f;
        mXChartMax = mData.getXValCount() - 0.5f;
        mDeltaX = mXChartMax - mXChartMin;
    }

    /** One of the chart's paints: PAINT_VALUES or PAINT_HIGHLIGHT; null for other numbers. */
    public Paint getPaint(int which) {
        switch (which) {
            case PAINT_VALUES:
                return mValuePaint;
            case PAINT_HIGHLIGHT:
                return mHighlightPaint;
            default:
                return null;
        }
    }

    public XLabels getXLabels() {
        return new XLabels(mXAxis);
    }

    public YLabels getYLabels() {
        return new YLabels(mAxisLeft);
    }

    /** Whether the values are drawn over the bars. */
    public void setDrawYValues(boolean enabled) {
        mDrawYValues = enabled;
    }

    public boolean isDrawYValuesEnabled() {
        return mDrawYValues;
    }

    /** decimals of the values drawn */
    public void setValueDigits(int digits) {
        mValueDigits = Math.max(digits, 0);
    }

    /** text put after each value drawn */
    public void setUnit(String unit) {
        mUnit = unit == null ? "" : unit;
    }

    /** The value text as drawn: digits as set, then the unit. */
    public String formatValue(float value) {
        StringBuilder pattern = new StringBuilder("0");
        for (int i = 0; i < mValueDigits; i++)
            pattern.append(i == 0 ? ".0" : "0");
        return new DecimalFormat(pattern.toString()).format(value) + mUnit;
    }

    /** Size of the value text, in dp. */
    public void setValueTextSize(float size) {
        mValuePaint.setTextSize(Utils.convertDpToPixel(size));
    }

    public void set3DEnabled(boolean enabled) {
        m3DEnabled = enabled;
    }

    public void setDrawBorder(boolean enabled) {
        mDrawBorder = enabled;
    }

    public void setDrawBarShadow(boolean enabled) {
        mDrawBarShadow = enabled;
    }

    public void setDrawHorizontalGrid(boolean enabled) {
        mAxisLeft.setDrawGridLines(enabled);
    }

    public void setDrawVerticalGrid(boolean enabled) {
        mXAxis.setDrawGridLines(enabled);
    }

    public void setDrawLegend(boolean enabled) {
        mLegend.setEnabled(enabled);
    }

    public BarData getBarData() {
        return mData;
    }
}
