/* Stand-in for MPAndroidChart's FillFormatter (com.github.mikephil.charting.utils): the y value down (or up)
 * to which the area of a filled line is drawn. */
package com.github.mikephil.charting.utils;

import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

public interface FillFormatter {

    float getFillLinePosition(LineDataSet dataSet, LineData data, float chartMaxY, float chartMinY);
}
