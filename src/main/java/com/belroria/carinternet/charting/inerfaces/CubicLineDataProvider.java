/*
 * Contract a cubic-line chart exposes beyond the base bar/line provider: a maximum height and
 * start/end times, fill colors and alphas for the "outside" and "include" regions, a settable
 * FillFormatter, and its CubicLineData.
 */
package com.belroria.carinternet.charting.inerfaces;

import com.github.mikephil.charting.interfaces.BarLineScatterCandleBubbleDataProvider;
import com.github.mikephil.charting.utils.FillFormatter;
import com.belroria.carinternet.charting.dataset.CubicLineData;

public interface CubicLineDataProvider extends BarLineScatterCandleBubbleDataProvider{
    long getMaxHeight();
    long getStartTime();
    long getEndTime();
    int getOutsideFillColor();
    int getIncludeFillColor();
    public int getOutsideFillAlpha();
    public int getIncludeFillAlpha();
    public FillFormatter getFillFormatter();
    public void setFillFormatter(FillFormatter formatter);
    CubicLineData getLineData();

}
