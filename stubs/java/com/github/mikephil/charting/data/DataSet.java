/* Stand-in for MPAndroidChart's DataSet (com.github.mikephil.charting.data), written from the app's calls:
 * the entries of one line or bar series (sorted by x index) with their colours and value-text style. */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ValueFormatter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public abstract class DataSet<T extends Entry> {

    protected List<T> mYVals;
    protected List<Integer> mColors;
    private String mLabel;
    private boolean mVisible = true;
    private boolean mDrawValues = true;
    private boolean mHighlightEnabled = true;
    private YAxis.AxisDependency mAxisDependency = YAxis.AxisDependency.LEFT;
    private int mValueTextColor = Color.BLACK;
    private float mValueTextSize = Utils.convertDpToPixel(12f);
    private ValueFormatter mValueFormatter;

    public DataSet(List<T> yVals, String label) {
        mYVals = yVals == null ? new ArrayList<T>() : yVals;
        mLabel = label;
        mColors = new ArrayList<Integer>();
        mColors.add(Color.rgb(140, 234, 255));
    }

    public abstract DataSet<T> copy();

    public List<T> getYVals() {
        return mYVals;
    }

    public int getEntryCount() {
        return mYVals.size();
    }

    public String getLabel() {
        return mLabel;
    }

    public float getYMin() {
        float min = Float.MAX_VALUE;
        for (T e : mYVals)
            min = Math.min(min, e.getVal());
        return mYVals.isEmpty() ? 0f : min;
    }

    public float getYMax() {
        float max = -Float.MAX_VALUE;
        for (T e : mYVals)
            max = Math.max(max, e.getVal());
        return mYVals.isEmpty() ? 0f : max;
    }

    /** The entry at this x index, or the one nearest to it; null for an empty set. */
    public T getEntryForXIndex(int x) {
        int low = 0, high = mYVals.size() - 1;
        T closest = null;
        while (low <= high) {
            int m = (low + high) >>> 1;
            T e = mYVals.get(m);
            if (closest == null || Math.abs(e.getXIndex() - x) < Math.abs(closest.getXIndex() - x))
                closest = e;
            if (e.getXIndex() == x)
                return e;
            if (e.getXIndex() < x)
                low = m + 1;
            else
                high = m - 1;
        }
        return closest;
    }

    /** Position of this very entry in the list, -1 if it is not in it. */
    public int getEntryPosition(Entry e) {
        for (int i = 0; i < mYVals.size(); i++)
            if (mYVals.get(i) == e)
                return i;
        return -1;
    }

    /** The value at exactly this x index, NaN if no entry has it. */
    public float getYValForXIndex(int x) {
        T e = getEntryForXIndex(x);
        return e != null && e.getXIndex() == x ? e.getVal() : Float.NaN;
    }

    public boolean isVisible() {
        return mVisible;
    }

    public boolean isHighlightEnabled() {
        return mHighlightEnabled;
    }

    public YAxis.AxisDependency getAxisDependency() {
        return mAxisDependency;
    }

    public void setColor(int color) {
        mColors = new ArrayList<Integer>();
        mColors.add(color);
    }

    public int getColor() {
        return mColors.get(0);
    }

    public void setDrawValues(boolean enabled) {
        mDrawValues = enabled;
    }

    public boolean isDrawValuesEnabled() {
        return mDrawValues;
    }

    public void setValueTextColor(int color) {
        mValueTextColor = color;
    }

    public int getValueTextColor() {
        return mValueTextColor;
    }

    /** Size in dp, kept in pixels. */
    public void setValueTextSize(float size) {
        mValueTextSize = Utils.convertDpToPixel(size);
    }

    public float getValueTextSize() {
        return mValueTextSize;
    }

    public void setValueFormatter(ValueFormatter f) {
        mValueFormatter = f;
    }

    /** The formatter set, else one that shows up to one decimal. */
    public ValueFormatter getValueFormatter() {
        if (mValueFormatter == null) {
            mValueFormatter = new ValueFormatter() {
                private final DecimalFormat mFormat = new DecimalFormat("0.#");

                @Override
                public String getFormattedValue(float value) {
                    return mFormat.format(value);
                }
            };
        }
        return mValueFormatter;
    }
}
