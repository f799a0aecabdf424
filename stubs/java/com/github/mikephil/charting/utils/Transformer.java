/* Stand-in for MPAndroidChart's Transformer (com.github.mikephil.charting.utils), written from the app's
 * calls: maps values (x index, y) to pixels in the content rectangle and back, for the part of the x
 * range that is on screen. */
package com.github.mikephil.charting.utils;

import com.github.mikephil.charting.data.Entry;

import java.util.List;

public class Transformer {

    protected ViewPortHandler mViewPortHandler;
    private float mLeftX = 0f;
    private float mVisibleRangeX = 1f;
    private float mMinY = 0f;
    private float mRangeY = 1f;
    private boolean mInverted = false;

    public Transformer(ViewPortHandler viewPortHandler) {
        mViewPortHandler = viewPortHandler;
    }

    /**
     * leftX: x value at the content's left edge; visibleRangeX: x values across the content;
     * minY/rangeY: the y values from the content's bottom to its top (top to bottom if inverted).
     */
    public void prepareMatrix(float leftX, float visibleRangeX, float minY, float rangeY, boolean inverted) {
        mLeftX = leftX;
        mVisibleRangeX = visibleRangeX > 0f ? visibleRangeX : 1f;
        mMinY = minY;
        mRangeY = rangeY > 0f ? rangeY : 1f;
        mInverted = inverted;
    }

    private float pxPerX() {
        return mViewPortHandler.contentWidth() / mVisibleRangeX;
    }

    private float pxPerY() {
        return mViewPortHandler.contentHeight() / mRangeY;
    }

    /** Turns x,y value pairs into pixels, in place. */
    public void pointValuesToPixel(float[] pts) {
        for (int i = 0; i + 1 < pts.length; i += 2) {
            pts[i] = mViewPortHandler.contentLeft() + (pts[i] - mLeftX) * pxPerX();
            float dy = (pts[i + 1] - mMinY) * pxPerY();
            pts[i + 1] = mInverted ? mViewPortHandler.contentTop() + dy : mViewPortHandler.contentBottom() - dy;
        }
    }

    /** Turns x,y pixel pairs into values, in place. */
    public void pixelsToValue(float[] pixels) {
        for (int i = 0; i + 1 < pixels.length; i += 2) {
            float px = pxPerX(), py = pxPerY();
            pixels[i] = mLeftX + (px == 0f ? 0f : (pixels[i] - mViewPortHandler.contentLeft()) / px);
            float dy = mInverted ? pixels[i + 1] - mViewPortHandler.contentTop()
                    : mViewPortHandler.contentBottom() - pixels[i + 1];
            pixels[i + 1] = mMinY + (py == 0f ? 0f : dy / py);
        }
    }

    /**
     * Pixel positions (x, y pairs) of the entries at positions from..to (exclusive); only the first
     * phaseX share of them, with the values scaled by phaseY.
     */
    public float[] generateTransformedValuesLine(List<? extends Entry> entries, float phaseX, float phaseY,
                                                 int from, int to) {
        int count = Math.max((int) Math.ceil((to - from) * phaseX), 0);
        float[] valuePoints = new float[count * 2];
        for (int j = 0; j < valuePoints.length; j += 2) {
            Entry e = entries.get(j / 2 + from);
            valuePoints[j] = e.getXIndex();
            valuePoints[j + 1] = e.getVal() * phaseY;
        }
        pointValuesToPixel(valuePoints);
        return valuePoints;
    }
}
