/* Stand-in for MPAndroidChart's Renderer (com.github.mikephil.charting.renderer): the viewport and the x
 * index range (mMinX..mMaxX) a renderer draws. */
package com.github.mikephil.charting.renderer;

import com.github.mikephil.charting.interfaces.BarLineScatterCandleBubbleDataProvider;
import com.github.mikephil.charting.utils.ViewPortHandler;

public abstract class Renderer {

    protected ViewPortHandler mViewPortHandler;
    protected int mMinX = 0;
    protected int mMaxX = 0;

    public Renderer(ViewPortHandler viewPortHandler) {
        mViewPortHandler = viewPortHandler;
    }

    /**
     * Sets mMinX..mMaxX to the visible x indices plus one step of xAxisModulus on each side (so lines
     * leaving the screen are drawn), starting on a multiple of the modulus.
     */
    public void calcXBounds(BarLineScatterCandleBubbleDataProvider chart, int xAxisModulus) {
        int step = Math.max(xAxisModulus, 1);
        int low = chart.getLowestVisibleXIndex();
        int high = chart.getHighestVisibleXIndex();
        mMinX = Math.max(low - low % step - step, 0);
        mMaxX = Math.min(high - high % step + step, (int) chart.getXChartMax());
    }
}
