/* Stand-in for the y labels of MPAndroidChart's first API (com.github.mikephil.charting.utils.YLabels), as
 * HistoryDataMenuOilwear/Trip call it: it sets the chart's left axis. */
package com.github.mikephil.charting.utils;

import com.github.mikephil.charting.components.YAxis;

public class YLabels {

    private final YAxis mAxis;

    public YLabels(YAxis axis) {
        mAxis = axis;
    }

    public void setLabelCount(int count) {
        mAxis.setLabelCount(count);
    }
}
