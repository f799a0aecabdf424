/* Stand-in for MPAndroidChart's AbstractBuffer (com.github.mikephil.charting.buffer): a float array that
 * feed() fills with the points of the entries between limitFrom and limitTo. */
package com.github.mikephil.charting.buffer;

import java.util.List;

public abstract class AbstractBuffer<T> {

    protected int index = 0;
    public final float[] buffer;
    protected float phaseX = 1f;
    protected float phaseY = 1f;
    protected int mFrom = 0;
    protected int mTo = 0;

    public AbstractBuffer(int size) {
        buffer = new float[Math.max(size, 0)];
    }

    public abstract void feed(List<T> entries);

    public void reset() {
        index = 0;
    }

    public void setPhases(float phaseX, float phaseY) {
        this.phaseX = phaseX;
        this.phaseY = phaseY;
    }

    /** first entry position to feed */
    public void limitFrom(int from) {
        mFrom = Math.max(from, 0);
    }

    /** entry position to stop before */
    public void limitTo(int to) {
        mTo = Math.max(to, 0);
    }
}
