/* Stand-in for MPAndroidChart's ValueFormatter (com.github.mikephil.charting.utils): the text drawn for a
 * value. */
package com.github.mikephil.charting.utils;

public interface ValueFormatter {

    String getFormattedValue(float value);
}
