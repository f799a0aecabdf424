/* Stand-in for MPAndroidChart's LineBuffer (com.github.mikephil.charting.buffer): the segments of a line,
 * four floats (x0, y0, x1, y1) for each pair of neighbouring entries. */
package com.github.mikephil.charting.buffer;

import com.github.mikephil.charting.data.Entry;

import java.util.List;

public class LineBuffer extends AbstractBuffer<Entry> {

    public LineBuffer(int size) {
        super(size);
    }

    @Override
    public void feed(List<Entry> entries) {
        int to = Math.min((int) Math.ceil((mTo - mFrom) * phaseX + mFrom), entries.size());
        for (int i = mFrom + 1; i < to && index + 4 <= buffer.length; i++) {
            Entry prev = entries.get(i - 1);
            Entry cur = entries.get(i);
            buffer[index++] = prev.getXIndex();
            buffer[index++] = prev.getVal() * phaseY;
            buffer[index++] = cur.getXIndex();
            buffer[index++] = cur.getVal() * phaseY;
        }
        reset();
    }
}
