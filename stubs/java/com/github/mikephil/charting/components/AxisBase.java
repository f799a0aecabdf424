/* Stand-in for MPAndroidChart's AxisBase (com.github.mikephil.charting.components): what x and y axes
 * share (shown or not, label text, grid and axis line switches). */
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.utils.Utils;

public abstract class AxisBase {

    private boolean mEnabled = true;
    private int mTextColor = Color.BLACK;
    private float mTextSize = Utils.convertDpToPixel(10f);
    private float mYOffset = Utils.convertDpToPixel(5f);
    // this stand-in draws no grid and no axis line; the switches are kept for the callers
    private boolean mDrawGridLines = true;
    private boolean mDrawAxisLine = true;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setTextColor(int color) {
        mTextColor = color;
    }

    public int getTextColor() {
        return mTextColor;
    }

    /** label text size in pixels */
    public float getTextSize() {
        return mTextSize;
    }

    /** gap between the content and the labels, in pixels */
    public float getYOffset() {
        return mYOffset;
    }

    public void setDrawGridLines(boolean enabled) {
        mDrawGridLines = enabled;
    }

    public void setDrawAxisLine(boolean enabled) {
        mDrawAxisLine = enabled;
    }
}
