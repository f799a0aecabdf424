/* Stand-in for MPAndroidChart's BarLineScatterCandleBubbleDataProvider
 * (com.github.mikephil.charting.interfaces): what a renderer asks of its chart. */
package com.github.mikephil.charting.interfaces;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.utils.Transformer;

public interface BarLineScatterCandleBubbleDataProvider {

    Transformer getTransformer(YAxis.AxisDependency axis);

    /** values are drawn only while fewer entries than this (times the x zoom) are shown */
    int getMaxVisibleCount();

    float getXChartMin();

    float getXChartMax();

    float getYChartMin();

    float getYChartMax();

    int getLowestVisibleXIndex();

    int getHighestVisibleXIndex();
}
