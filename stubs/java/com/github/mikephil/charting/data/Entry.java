/* Stand-in for MPAndroidChart's Entry (com.github.mikephil.charting.data), written from the app's calls:
 * one value at an x index, with an optional object riding along. */
package com.github.mikephil.charting.data;

public class Entry {

    private float mVal;
    private int mXIndex;
    private Object mData;

    public Entry(float val, int xIndex) {
        mVal = val;
        mXIndex = xIndex;
    }

    public Entry(float val, int xIndex, Object data) {
        this(val, xIndex);
        mData = data;
    }

    public float getVal() {
        return mVal;
    }

    public void setVal(float val) {
        mVal = val;
    }

    public int getXIndex() {
        return mXIndex;
    }

    public void setXIndex(int x) {
        mXIndex = x;
    }

    public Object getData() {
        return mData;
    }

    public void setData(Object data) {
        mData = data;
    }

    public Entry copy() {
        return new Entry(mVal, mXIndex, mData);
    }
}
