/* Stand-in for MPAndroidChart's MarkerView (com.github.mikephil.charting.components), written from the
 * app's calls: a layout (inflated into this view) that the chart draws over a highlighted value, after
 * refreshContent(), moved by getXOffset()/getYOffset(). */
package com.github.mikephil.charting.components;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public abstract class MarkerView extends RelativeLayout {

    public MarkerView(Context context, int layoutResource) {
        super(context);
        LayoutInflater.from(context).inflate(layoutResource, this);
        setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        measureAndLayout();
    }

    private void measureAndLayout() {
        measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }

    public abstract void refreshContent(Entry e, Highlight highlight);

    /** pixels from the value's point to the marker's left edge */
    public abstract int getXOffset();

    /** pixels from the value's point to the marker's top edge */
    public abstract int getYOffset();

    /** Draws the marker for the value at pixel posx, posy (refreshContent has run). */
    public void draw(Canvas canvas, float posx, float posy) {
        // a marker may change its look in getXOffset, so it is measured after a first call
        getXOffset();
        measureAndLayout();
        posx += getXOffset();
        posy += getYOffset();
        int save = canvas.save();
        canvas.translate(posx, posy);
        draw(canvas);
        canvas.restoreToCount(save);
    }
}
