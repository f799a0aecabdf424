/* Stand-in for MPAndroidChart's BarLineScatterCandleDataSet (com.github.mikephil.charting.data): a data set
 * with a highlight colour and an optional dash effect. */
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.DashPathEffect;

import java.util.List;

public abstract class BarLineScatterCandleDataSet<T extends Entry> extends DataSet<T> {

    protected int mHighLightColor = Color.rgb(255, 187, 115);
    protected DashPathEffect mDashPathEffect = null;

    public BarLineScatterCandleDataSet(List<T> yVals, String label) {
        super(yVals, label);
    }

    public int getHighLightColor() {
        return mHighLightColor;
    }
}
