/*
 * Marker popup that shows the highlighted value with two decimals and an "M" suffix, using the
 * high value for candle entries. It switches between a left, right or centered background and
 * offset depending on the point's position. refreshContent stores the x index and point count that
 * getXOffset then reads, so it must run first.
 */
package com.belroria.carinternet.charting.charts;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.belroria.carinternet.R;
import com.belroria.carinternet.utils.NumberFormatUtils;

public class MyMarkerView extends MarkerView {
    public static final String TAG = "MyMarkerView";

    private TextView tvContent;
    private RelativeLayout rl_bg;

    private int position;
    private int count;

    public MyMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        tvContent = (TextView) findViewById(R.id.tvContent);
        rl_bg = (RelativeLayout) findViewById(R.id.rl_bg);

    }

    // callbacks every time the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        position = e.getXIndex();
        if (e.getData() != null) {
            // When an entry carries no data, the count from an earlier entry is kept.
            count = (int) e.getData();
        }
        if (e instanceof CandleEntry) {

            CandleEntry ce = (CandleEntry) e;

            tvContent.setText(NumberFormatUtils.floatTwo(ce.getHigh()) + "M");
        } else {

            tvContent.setText(NumberFormatUtils.floatTwo(e.getVal()) + "M");
        }
    }

    @Override
    public int getXOffset() {

        // The first point anchors the marker's left edge and the last point its right edge; others
        // are centered, so a 120-pixel-wide marker gets offsets 0, -120 or -60.
        if (position == 0) {
            rl_bg.setBackgroundResource(R.drawable.marker_left);
            return 0;
        } else if (count > 0 && position == (count - 1)) {
            rl_bg.setBackgroundResource(R.drawable.marker_right);
            return -getWidth();
        } else {
            rl_bg.setBackgroundResource(R.drawable.marker);
            return -(getWidth() / 2);
        }
    }

    /**
     * Shifting up by the full height keeps the marker above the point.
     */
    @Override
    public int getYOffset() {
        // 设置标记框目前只显示在点的上方
        return -this.getHeight();
    }

}
