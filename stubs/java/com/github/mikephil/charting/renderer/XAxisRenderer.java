/* Stand-in for MPAndroidChart's XAxisRenderer (com.github.mikephil.charting.renderer), written from the
 * app's calls: draws the x labels under (or over) the content; subclasses override drawLabels. */
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class XAxisRenderer extends Renderer {

    protected XAxis mXAxis;
    protected Transformer mTrans;
    protected Paint mAxisLabelPaint;

    public XAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans) {
        super(viewPortHandler);
        mXAxis = xAxis;
        mTrans = trans;
        mAxisLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mAxisLabelPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** Draws the labels in the band the axis position gives (nothing if the axis is off). */
    public void renderAxisLabels(Canvas c) {
        if (!mXAxis.isEnabled())
            return;
        mAxisLabelPaint.setTextSize(mXAxis.getTextSize());
        mAxisLabelPaint.setColor(mXAxis.getTextColor());
        if (mXAxis.getPosition() == XAxis.XAxisPosition.TOP)
            drawLabels(c, mViewPortHandler.contentTop() - mXAxis.getYOffset() - mXAxis.getTextSize());
        else
            drawLabels(c, mViewPortHandler.contentBottom() + mXAxis.getYOffset());
    }

    /**
     * Draws every mAxisLabelModulus-th label of mMinX..mMaxX that falls in the content; fixedPosition is
     * the top of the label band.
     */
    protected void drawLabels(Canvas c, float fixedPosition) {
        float[] position = new float[]{0f, 0f};
        for (int i = mMinX; i <= mMaxX && i < mXAxis.getValues().size(); i += mXAxis.mAxisLabelModulus) {
            position[0] = i;
            position[1] = 0f;
            mTrans.pointValuesToPixel(position);
            if (!mViewPortHandler.isInBoundsX(position[0]))
                continue;
            String label = mXAxis.getValues().get(i);
            if (mXAxis.isAvoidFirstLastClippingEnabled()) {
                float half = Utils.calcTextWidth(mAxisLabelPaint, label) / 2f;
                if (position[0] - half < 0f)
                    position[0] = half;
                else if (position[0] + half > mViewPortHandler.getChartWidth())
                    position[0] = mViewPortHandler.getChartWidth() - half;
            }
            c.drawText(label, position[0], fixedPosition + mXAxis.getTextSize(), mAxisLabelPaint);
        }
    }
}
