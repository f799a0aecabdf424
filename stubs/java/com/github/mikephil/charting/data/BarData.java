/* Stand-in for MPAndroidChart's BarData (com.github.mikephil.charting.data): x labels and bar series. */
package com.github.mikephil.charting.data;

import java.util.List;

public class BarData extends BarLineScatterCandleData<BarDataSet> {

    public BarData(List<String> xVals, List<BarDataSet> dataSets) {
        super(xVals, dataSets);
    }
}
