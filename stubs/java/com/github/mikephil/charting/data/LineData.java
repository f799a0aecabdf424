/* Stand-in for MPAndroidChart's LineData (com.github.mikephil.charting.data): x labels and line series. */
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class LineData extends BarLineScatterCandleData<LineDataSet> {

    public LineData(List<String> xVals, LineDataSet dataSet) {
        super(xVals, toList(dataSet));
    }

    private static List<LineDataSet> toList(LineDataSet dataSet) {
        List<LineDataSet> sets = new ArrayList<LineDataSet>();
        sets.add(dataSet);
        return sets;
    }
}
