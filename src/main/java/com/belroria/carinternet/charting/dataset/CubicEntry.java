/*
 * Chart entry that also carries three pixel points, a video flag, a position and a full-color
 * flag. setPointValuesPixel derives point1 to point3 from consecutive x,y pairs of a six-value
 * array, and copy carries every field across.
 */
package com.belroria.carinternet.charting.dataset;

import android.graphics.Point;

import com.github.mikephil.charting.data.Entry;

public class CubicEntry extends Entry {
    private float[] pointValuesPixel;
    private boolean haveVideo = false;

    public Point point1;
    public Point point2;
    public Point point3;

    private int position;

    private boolean isFullColor = false;


    /**
     * 构造函数
     *
     * @param val    要的值
     * @param xIndex x轴数据
     */
    public CubicEntry(float val, int xIndex) {
        super(val, xIndex);
    }

    /**
     * Only this constructor sets position; the two-argument one leaves it 0.
     */
    public CubicEntry(float val, int xIndex, int position) {
        super(val, xIndex);
        this.position = position;
    }


    /**
     * 返回此条目的副本。
     */
    @Override
    public CubicEntry copy() {

        // The copy shares the same pixel array and Point objects as the original, since only
        // references are assigned.
        CubicEntry e = new CubicEntry(getVal(), getXIndex());
        e.pointValuesPixel = pointValuesPixel;
        e.haveVideo = haveVideo;
        e.point1 = point1;
        e.point2 = point2;
        e.point3 = point3;
        e.position = position;
        e.setVal(getVal());
        e.setData(getData());
        e.setXIndex(getXIndex());
        e.setFullColor(isFullColor);
        return e;
    }

    public float[] getPointValuesPixel() {
        return pointValuesPixel;
    }

    public void setPointValuesPixel(float[] pointValuesPixel) {
        this.pointValuesPixel = pointValuesPixel;
        // The array needs at least six values, and each pair is truncated to int: {10.7, 20.2, …}
        // gives point1 (10, 20).
        this.point1 = new Point((int) pointValuesPixel[0], (int) pointValuesPixel[1]);
        this.point2 = new Point((int) pointValuesPixel[2], (int) pointValuesPixel[3]);
        this.point3 = new Point((int) pointValuesPixel[4], (int) pointValuesPixel[5]);
    }

    public boolean isHaveVideo() {
        return haveVideo;
    }

    public void setHaveVideo(boolean haveVideo) {
        this.haveVideo = haveVideo;
    }

    public int getPosition() {
        return position;
    }

    public boolean isFullColor() {
        return isFullColor;
    }

    public void setFullColor(boolean fullColor) {
        isFullColor = fullColor;
    }
}
