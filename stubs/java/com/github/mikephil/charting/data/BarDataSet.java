/* Stand-in for MPAndroidChart's BarDataSet (com.github.mikephil.charting.data): a bar series and the gap
 * between its bars. */
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class BarDataSet extends BarLineScatterCandleDataSet<BarEntry> {

    /** share of each x slot left empty between bars, 0..0.9 */
    private float mBarSpace = 0.15f;

    public BarDataSet(List<BarEntry> yVals, String label) {
        super(yVals, label);
    }

    @Override
    public BarDataSet copy() {
        List<BarEntry> yVals = new ArrayList<BarEntry>();
        for (BarEntry e : mYVals)
            yVals.add(e.copy());
        BarDataSet copied = new BarDataSet(yVals, getLabel());
        copied.mColors = mColors;
        copied.mBarSpace = mBarSpace;
        return copied;
    }

    /** Percent of each slot kept free, e.g. 35 leaves bars 65% of the slot wide. */
    public void setBarSpacePercent(float percent) {
        mBarSpace = Math.max(0f, Math.min(percent, 90f)) / 100f;
    }

    public float getBarSpace() {
        return mBarSpace;
    }
}
