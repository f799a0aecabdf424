/* Stand-in for the x labels of MPAndroidChart's first API (com.github.mikephil.charting.utils.XLabels), as
 * HistoryDataMenuOilwear/Trip call it: it sets the chart's x axis. */
package com.github.mikephil.charting.utils;

import com.github.mikephil.charting.components.XAxis;

public class XLabels {

    public enum XLabelPosition {
        TOP, BOTTOM
    }

    private final XAxis mAxis;
    private boolean mCenterXLabelText = false;
    private boolean mAdjustXLabels = true;

    public XLabels(XAxis axis) {
        mAxis = axis;
    }

    public void setPosition(XLabelPosition pos) {
        mAxis.setPosition(XAxis.XAxisPosition.valueOf(pos.name()));
    }

    /** Labels sit under the middle of each slot (the bars are drawn there already). */
    public void setCenterXLabelText(boolean enabled) {
        mCenterXLabelText = enabled;
    }

    /** When true the axis skips labels that would overlap (the axis does so unless told a fixed skip). */
    public void setAdjustXLabels(boolean enabled) {
        mAdjustXLabels = enabled;
    }

    public void setAvoidFirstLastClipping(boolean enabled) {
        mAxis.setAvoidFirstLastClipping(enabled);
    }

    /** Space between labels, in characters. */
    public void setSpaceBetweenLabels(int characters) {
        mAxis.setSpaceBetweenLabels(characters);
    }
}
