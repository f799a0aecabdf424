/* Stand-in for MPAndroidChart's LineDataSet (com.github.mikephil.charting.data), written from the app's
 * calls: a line series with its width, circles and the fill below it. */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class LineDataSet extends BarLineScatterCandleDataSet<Entry> {

    private float mLineWidth = Utils.convertDpToPixel(1f);
    private float mCircleSize = Utils.convertDpToPixel(4f);
    private int mCircleColor = Color.rgb(140, 234, 255);
    private int mCircleColorHole = Color.WHITE;
    private boolean mDrawCircleHole = true;
    private int mFillColor = Color.rgb(140, 234, 255);
    private int mFillAlpha = 85;
    private boolean mDrawFilled = false;

    public LineDataSet(List<Entry> yVals, String label) {
        super(yVals, label);
    }

    @Override
    public LineDataSet copy() {
        List<Entry> yVals = new ArrayList<Entry>();
        for (Entry e : mYVals)
            yVals.add(e.copy());
        LineDataSet copied = new LineDataSet(yVals, getLabel());
        copied.mColors = mColors;
        copied.mLineWidth = mLineWidth;
        copied.mCircleSize = mCircleSize;
        copied.mCircleColor = mCircleColor;
        copied.mCircleColorHole = mCircleColorHole;
        copied.mDrawCircleHole = mDrawCircleHole;
        copied.mFillColor = mFillColor;
        copied.mFillAlpha = mFillAlpha;
        copied.mDrawFilled = mDrawFilled;
        return copied;
    }

    /** Width in dp, kept in pixels. */
    public void setLineWidth(float width) {
        mLineWidth = Utils.convertDpToPixel(width);
    }

    public float getLineWidth() {
        return mLineWidth;
    }

    /** Radius in dp, kept in pixels. */
    public void setCircleSize(float size) {
        mCircleSize = Utils.convertDpToPixel(size);
    }

    public float getCircleSize() {
        return mCircleSize;
    }

    public void setCircleColor(int color) {
        mCircleColor = color;
    }

    public int getCircleColor() {
        return mCircleColor;
    }

    public void setCircleColorHole(int color) {
        mCircleColorHole = color;
    }

    public int getCircleHoleColor() {
        return mCircleColorHole;
    }

    public void setDrawCircleHole(boolean enabled) {
        mDrawCircleHole = enabled;
    }

    public boolean isDrawCircleHoleEnabled() {
        return mDrawCircleHole;
    }

    public void setFillColor(int color) {
        mFillColor = color;
    }

    public int getFillColor() {
        return mFillColor;
    }

    /** 0..255 */
    public void setFillAlpha(int alpha) {
        mFillAlpha = alpha;
    }

    public int getFillAlpha() {
        return mFillAlpha;
    }

    public void setDrawFilled(boolean filled) {
        mDrawFilled = filled;
    }

    public boolean isDrawFilledEnabled() {
        return mDrawFilled;
    }
}
