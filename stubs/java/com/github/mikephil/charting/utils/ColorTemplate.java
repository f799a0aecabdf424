/* Stand-in for MPAndroidChart's ColorTemplate (com.github.mikephil.charting.utils): colour lists. */
package com.github.mikephil.charting.utils;

import java.util.ArrayList;
import java.util.List;

public class ColorTemplate {

    public static List<Integer> createColors(int[] colors) {
        List<Integer> result = new ArrayList<Integer>();
        for (int c : colors)
            result.add(c);
        return result;
    }
}
