/* Stand-in for MPAndroidChart's CandleEntry (com.github.mikephil.charting.data): an entry with a high and
 * a low; its value is their middle. */
package com.github.mikephil.charting.data;

public class CandleEntry extends Entry {

    private float mHigh;
    private float mLow;

    public CandleEntry(int xIndex, float high, float low) {
        super((high + low) / 2f, xIndex);
        mHigh = high;
        mLow = low;
    }

    public float getHigh() {
        return mHigh;
    }

    @Override
    public CandleEntry copy() {
        CandleEntry e = new CandleEntry(getXIndex(), mHigh, mLow);
        e.setData(getData());
        return e;
    }
}
