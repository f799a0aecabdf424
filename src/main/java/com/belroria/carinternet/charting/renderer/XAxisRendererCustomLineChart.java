/*
 * Draws the x-axis labels of a CustomLineChart as two lines: first the text DateUtil.getWeekCn
 * returns for a date built from the label index, then the axis label itself below it. For each
 * index in the visible range, drawLabels maps the index to a pixel x and nudges the first and last
 * labels away from the edges. It draws a filled box behind the second line when any data set of
 * the chart lists that index among its visible circles. getWeeks joins currMonth with a two-digit
 * day number, so label index 0 stands for day 1.
 */
package com.belroria.carinternet.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.belroria.carinternet.charting.charts.CustomLineChart;
import com.belroria.carinternet.utils.DateUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class XAxisRendererCustomLineChart extends XAxisRenderer {
    private static final String TAG = XAxisRendererCustomLineChart.class.getSimpleName();

    /**
     * Chart whose line data is read on every label draw; each of its data sets must be the app's
     * own LineDataSet subclass, because drawLabels casts them to read the visible-circle indices.
     */
    private CustomLineChart mLineChart;

    /**
     * Prefix to which getWeeks appends a two-digit day; together they must form a string the
     * yyyyMMdd parser accepts.
     */
    private String currMonth;

    public XAxisRendererCustomLineChart(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans, CustomLineChart chart,String currMonth) {
        super(viewPortHandler, xAxis, trans);
        this.mLineChart = chart;
        this.currMonth = currMonth;
    }

    @Override
    protected void drawLabels(Canvas c, float fixedPosition) {
        // Reused one-point buffer: index 0 holds the x index going in and the pixel x coming out
        // of pointValuesToPixel, while y stays 0.
        float[] position = new float[]{0.0F, 0.0F};

        // loop through all xValues and draw them
        for (int i = this.mMinX; i <= this.mMaxX; i += this.mXAxis.mAxisLabelModulus) {
            // only draw each nth label
            position[0] = (float) i;
            this.mTrans.pointValuesToPixel(position);
            // Labels whose pixel x lies outside the content area are skipped entirely, including
            // their highlight box.
            if (this.mViewPortHandler.isInBoundsX(position[0])) {
                String label = this.mXAxis.getValues().get(i);
                if (this.mXAxis.isAvoidFirstLastClippingEnabled()) {
                    // avoid clipping of the last
                    if (i == this.mXAxis.getValues().size() - 1 && mXAxis.getValues().size() > 1) {
                        float width = Utils.calcTextWidth(mAxisLabelPaint, label);

                        // The last label moves left by half its width only when it is wider than
                        // twice the right offset and would run past the chart width; e.g. width
                        // 60, offsetRight 20 and x 700 on a 740-wide chart move x to 670.
                        if ((width > mViewPortHandler.offsetRight() * 2)
                                && position[0] + width > mViewPortHandler.getChartWidth())
                            position[0] -= width / 2;
                    } else if (i == 0) { // avoid clipping of the first
                        float width = Utils.calcTextWidth(mAxisLabelPaint, label);
                        // The first label is pushed right by half its width with no width check.
                        position[0] += width / 2;
                    }
                }
                Rect bounds = new Rect();

                mAxisLabelPaint.getTextBounds(label, 0, label.length(), bounds);
                // Line height is the measured text height, or 8 when the label measures empty,
                // treated as dp, converted to pixels and scaled to 80%; e.g. 10 at density 2 gives
                // 20 px, then 16.
                float height = bounds.height() <= 0 ? 8 : bounds.height();
                height = Utils.convertDpToPixel(height);
                height = height * 0.8f;
                // Data sets are collected again for every label, and the cast throws
                // ClassCastException if one is not the app's LineDataSet subclass.
                List<LineDataSet> dataSets1 = this.mLineChart.getLineData().getDataSets();
                List<com.belroria.carinternet.charting.dataset.LineDataSet> dataSets = new ArrayList<>();
                for (int j =0;j<dataSets1.size();j++){
                    dataSets.add((com.belroria.carinternet.charting.dataset.LineDataSet)dataSets1.get(j));
                }
                for (com.belroria.carinternet.charting.dataset.LineDataSet dataSet : dataSets) {
                    Set<Integer> visibleCircleValueSet = dataSet.getmVisibleCircleValueSet();

                    // A box is drawn once per data set that lists index i, so several data sets
                    // sharing an index paint the same box repeatedly.
                    for (Integer keyIndex : visibleCircleValueSet) {
                        if (i==keyIndex) {
                            // highlight the label of a point whose circle is visible
                            Paint paint1 = new Paint();
                            paint1.setColor(Color.parseColor("#fca539"));
                            int leftRightOffset = 10, topBottonOffset = 5;
                            // The box spans half the text width plus 10 px on each side, and
                            // vertically from the text top minus 5 to 5 below the second line's
                            // baseline, shifted by the same 20 px used for the text; e.g. bounds
                            // 30×12 give a box 50 px wide and 22 px high.
                            int xRectOffset = bounds.width() / 2 + leftRightOffset;
                            int yRectOffset = bounds.height();
                            c.drawRect(position[0] - xRectOffset, fixedPosition + height - yRectOffset - topBottonOffset+20, position[0] + xRectOffset, fixedPosition + height + topBottonOffset+20, paint1);
                        }
                    }
                }
                //画X轴
                c.drawText(getWeeks(i+1), position[0], fixedPosition + 20, mAxisLabelPaint);

                Paint paint = new Paint();
                //设置选中线点字号
                float cSize = mAxisLabelPaint.getTextSize() * 1.2f;
                paint.setColor(Color.WHITE);
                paint.setTextSize(cSize);
                // The label is drawn one line height below the weekday text drawn at
                // fixedPosition+20, and after the boxes, so it sits on top of them.
                c.drawText(label, position[0], fixedPosition + height + 20, mAxisLabelPaint);

            }
        }
    }
    /**
     * Zero-pads the day to two digits before appending it to currMonth, e.g. day 9 gives
     * currMonth+"09"; any parse or lookup failure is logged and the method returns "unknown".
     */
    private String getWeeks(int i){
        String week = "unknown";
        try {
            week = DateUtil.getWeekCn(DateUtil.getDate_yyyyMMdd(currMonth + (i<10?"0"+i:i)));
        } catch (Exception e) {
            Log.d(TAG,"getWeek Exception!",e);
        }
        return week;
    }

}
