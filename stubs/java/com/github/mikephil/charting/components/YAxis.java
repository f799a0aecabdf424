/* Stand-in for MPAndroidChart's YAxis (com.github.mikephil.charting.components), written from the app's
 * calls: the y range of the data sets that depend on it (the chart computes it from the data unless a
 * fixed minimum or maximum is set). This stand-in draws no y labels. */
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    public enum AxisDependency {
        LEFT, RIGHT
    }

    private final AxisDependency mAxisDependency;
    private boolean mInverted = false;
    private boolean mStartAtZero = true;
    private int mLabelCount = 6;
    public float mCustomAxisMin = Float.NaN;
    public float mCustomAxisMax = Float.NaN;

    /** the range the chart computed: shown from mAxisMinimum to mAxisMaximum */
    public float mAxisMinimum = 0f;
    public float mAxisMaximum = 0f;
    public float mAxisRange = 0f;

    public YAxis(AxisDependency position) {
        mAxisDependency = position;
    }

    public AxisDependency getAxisDependency() {
        return mAxisDependency;
    }

    /** Inverted: the minimum at the top. */
    public void setInverted(boolean enabled) {
        mInverted = enabled;
    }

    public boolean isInverted() {
        return mInverted;
    }

    /** With no fixed minimum, the range reaches down (or up) to 0. */
    public boolean isStartAtZeroEnabled() {
        return mStartAtZero;
    }

    public void setAxisMaxValue(float max) {
        mCustomAxisMax = max;
    }

    public void setAxisMinValue(float min) {
        mCustomAxisMin = min;
    }

    public void setLabelCount(int count) {
        mLabelCount = count;
    }
}
