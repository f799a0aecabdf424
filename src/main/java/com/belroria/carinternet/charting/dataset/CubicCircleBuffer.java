package com.belroria.carinternet.charting.dataset;

import com.github.mikephil.charting.buffer.AbstractBuffer;

import java.util.List;

/**
 * 圆点坐标缓存：每个点占两个 float (x, y)，按点在列表中的位置存放，
 * 所以 buffer[2 * i] 就是第 i 个点（CubicLineCharRenderer.drawCircles 按 j / 2 取点的位置）。
 */
public class CubicCircleBuffer extends AbstractBuffer<CubicEntry> {

    public CubicCircleBuffer(int size) {
        super(size);
    }

    /**
     * 写入 mFrom 到 mTo 之间按 phaseX 动画进度的点，y 值乘以 phaseY。
     * mFrom 之前的位置置 0（x 索引 0 落在可见区左边或就是第一个点，画圆时跳过）。
     */
    @Override
    public void feed(List<CubicEntry> entries) {
        int size = (int) Math.ceil((mTo - mFrom) * phaseX + mFrom);
        size = Math.min(Math.min(size, entries.size()), buffer.length / 2);
        for (int i = 0; i < mFrom && 2 * i + 1 < buffer.length; i++) {
            buffer[2 * i] = 0f;
            buffer[2 * i + 1] = 0f;
        }
        for (int i = mFrom; i < size; i++) {
            CubicEntry e = entries.get(i);
            buffer[2 * i] = e.getXIndex();
            buffer[2 * i + 1] = e.getVal() * phaseY;
        }
        reset();
    }
}
