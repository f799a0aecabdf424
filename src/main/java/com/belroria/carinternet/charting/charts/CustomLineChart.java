/*
 * Line chart that shows one value per x label and asks a listener for the previous or next page on
 * horizontal swipes. initChart configures axes and styling, builds the data through the private
 * setData, limits the view to six x units and scrolls to end at daysCount. onTouchEvent records
 * where a touch starts and, on release, calls getPrePage or getNextPage when a swipe of more than
 * 50 pixels happens at the left edge or fails to move the right edge. init installs the custom
 * renderer and a default fill formatter.
 */
package com.belroria.carinternet.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.LineDataProvider;
import com.github.mikephil.charting.utils.FillFormatter;
import com.github.mikephil.charting.utils.ValueFormatter;
import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.R;
import com.belroria.carinternet.charting.dataset.LineDataSet;
import com.belroria.carinternet.charting.renderer.CustomLineChartRenderer;
import com.belroria.carinternet.charting.renderer.XAxisRendererCustomLineChart;
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.carinternet.utils.MyLog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class CustomLineChart extends BarLineChartBase<LineData> implements LineDataProvider {
    private static final String TAG = CustomLineChart.class.getSimpleName();
    /**
     * Set to a default in init and replaced by the default again whenever setFillFormatter gets
     * null, so it is not null after init.
     */
    private FillFormatter mFillFormatter;
    /**
     * Must be set through setOnPageChangeListener before a qualifying swipe, because onTouchEvent
     * calls it without a check.
     */
    private OnPageChangeListener mOnPageChangeListener;
    private Context mContext;

    public CustomLineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        MyLog.d(TAG, "执行了");
    }

    public CustomLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    public CustomLineChart(Context context) {
        super(context);
        this.mContext = context;
    }

    @Override
    public void init() {
        super.init();
        // Runs after super.init so the base chart state this renderer is built with is already
        // prepared; it replaces the renderer set by the base class.
        mRenderer = new CustomLineChartRenderer(this, mAnimator, mViewPortHandler);
        mFillFormatter = new CustomLineChart.DefaultFillFormatter();
    }


    @Override
    protected void calcMinMax() {
        super.calcMinMax();
        // A zero x span, such as with a single entry, is widened to 1 so the x axis still has a
        // usable range.
        if (mDeltaX == 0 && mData.getYValCount() > 0)
            mDeltaX = 1f;
    }

    @Override
    public void setFillFormatter(FillFormatter formatter) {
        if (formatter == null)
            mFillFormatter = new CustomLineChart.DefaultFillFormatter();
        else
            mFillFormatter = formatter;
    }

    @Override
    public FillFormatter getFillFormatter() {
        return mFillFormatter;
    }

    @Override
    public LineData getLineData() {
        return mData;
    }

    @Override
    protected void drawMarkers(Canvas canvas) {
        super.drawMarkers(canvas);
    }

    float startX, startY;
    float startRightValue;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Called on every event so a scrolling parent cannot take over the gesture from the chart.
        getParent().requestDisallowInterceptTouchEvent(true);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = event.getX();
                startY = event.getY();
                // The right-edge value at touch-down is compared on release to tell whether the
                // drag actually scrolled the chart.
                startRightValue = getRightValue();
                break;

            case MotionEvent.ACTION_UP:
                // A rightward swipe of over 50 pixels pages back only when index 0 is already the
                // lowest visible index.
                if (event.getX() - startX > 50) {
                    if (getLowestVisibleXIndex() == 0) {
                        MyLog.d(TAG, "onChartFling: LowestVisibleXIndex  :" + getLowestVisibleXIndex());
                        mOnPageChangeListener.getPrePage();
                    }
                }

                if (startX - event.getX() > 50) {
                    // A leftward swipe pages forward only if the right edge did not move, for
                    // example still 30.5 at touch-down and release, meaning the chart could not
                    // scroll further.
                    if (getRightValue() - startRightValue == 0) {
                        mOnPageChangeListener.getNextPage();
                    }
                }


                break;
        }
        // The event still goes to the base class so normal dragging keeps working.
        return super.onTouchEvent(event);
    }


    @Override
    public int getLowestVisibleXIndex() {
        return super.getLowestVisibleXIndex();
    }

    /**
     * 获取最高的可见X轴的索引
     */
    @Override
    public int getHighestVisibleXIndex() {
        // Converts the bottom-right content corner from pixels to values with the left-axis
        // transformer and clamps x to the last index: with 31 x values, 31.4 gives 30 and 12.7
        // gives 12.
        float[] pts = new float[]{mViewPortHandler.contentRight(), mViewPortHandler.contentBottom()};
        getTransformer(YAxis.AxisDependency.LEFT).pixelsToValue(pts);
        return pts[0] >= mData.getXValCount() ? mData.getXValCount() - 1 : (int) pts[0];
    }

    /**
     * Same conversion as getHighestVisibleXIndex but without truncating or clamping, so small
     * fractional scroll changes show up in the swipe check.
     */
    public float getRightValue() {
        float[] pts = new float[]{mViewPortHandler.contentRight(), mViewPortHandler.contentBottom()};
        getTransformer(YAxis.AxisDependency.LEFT).pixelsToValue(pts);
        return pts[0];
    }

    /**
     * 以 xValue 为起始点，移动到最左边的位置
     */
    @Override
    public void moveViewToX(float xIndex) {
        super.moveViewToX(xIndex);
    }

    public void setOnPageChangeListener(OnPageChangeListener mOnPageChangeListener) {
        this.mOnPageChangeListener = mOnPageChangeListener;
    }

    public interface OnPageChangeListener {

        void getPrePage();

        void getNextPage();
    }


    /**
     * The list is padded in place by setData, so callers must pass a mutable list and will see the
     * added zeros.
     */
    public void initChart(List<Float> list, String currMonth, int daysCount) {

        setDrawGridBackground(false);
        setLogEnabled(false);
        setDescription("");
        setHighlightEnabled(true);
        setTouchEnabled(true);
        setDragEnabled(true);
        setScaleEnabled(false);
        setPinchZoom(true);

        // This later call overrides the earlier setHighlightEnabled(true), so highlighting ends up
        // disabled.
        setHighlightEnabled(false);
        setNoDataText("");

        XAxis xl = getXAxis();
        xl.setEnabled(true);
        xl.setPosition(XAxis.XAxisPosition.BOTTOM);
        xl.setDrawGridLines(false);
        xl.setDrawAxisLine(false);
        xl.setTextColor(Color.WHITE);
        xl.setLabelsToSkip(0);
        xl.setAvoidFirstLastClipping(true);
        YAxis leftAxis = getAxisLeft();
        leftAxis.setEnabled(false);
        leftAxis.setInverted(false);
        leftAxis.setDrawGridLines(false);

        YAxis rightAxis = getAxisRight();
        rightAxis.setEnabled(false);
        rightAxis.setDrawGridLines(false);

        // Data is set before the visible range and scroll position, which both depend on the x
        // values.
        setData(list, currMonth, daysCount);

        // With six units per screen and daysCount 20, the view below starts at x 14; a daysCount
        // under 6 starts at 0.
        setVisibleXRangeMaximum(6);//设置一个屏幕中显示的个数


        MyMarkerView mv = new MyMarkerView(Deeper.context, R.layout.custom_marker_view);
        setMarkerView(mv);

        setExtraLeftOffset(10f);
        setExtraRightOffset(10f);
        setExtraBottomOffset(30f);

        // The x-axis renderer receives currMonth along with the left-axis transformer.
        setXAxisRenderer(new XAxisRendererCustomLineChart(getViewPortHandler(),
                getXAxis(), getTransformer(com.github.mikephil.charting.components.YAxis.AxisDependency.LEFT), this, currMonth));

        //默认显示截至 daysCount 的最近6天
        moveViewToX(daysCount - 6 < 0 ? 0 : daysCount - 6);
        Legend l = getLegend();
        l.setForm(Legend.LegendForm.LINE);
        l.setEnabled(false);
        // Recalculates the chart after all configuration, then redraws it.
        notifyDataSetChanged();
        invalidate();
    }


    /**
     * Returns the y value the area fill reaches to. It is 0 when the set spans both signs, and
     * also stays 0 when the axis starts at zero. Otherwise, a non-negative set fills to 0 if the
     * data has negatives, else to chartMinY. A set with a negative minimum fills to 0 if the data
     * has positives, else to chartMaxY. Example: values 5 to 20 with no negatives fill down to
     * chartMinY.
     */
    protected class DefaultFillFormatter implements FillFormatter {

        @Override
        public float getFillLinePosition(com.github.mikephil.charting.data.LineDataSet dataSet, LineData data,
                float chartMaxY, float chartMinY) {
            float fillMin = 0f;

            if (dataSet.getYMax() > 0 && dataSet.getYMin() < 0) {
                fillMin = 0f;
            } else {

                if (!getAxis(dataSet.getAxisDependency()).isStartAtZeroEnabled()) {

                    float max, min;

                    if (data.getYMax() > 0)
                        max = 0f;
                    else
                        max = chartMaxY;

                    if (data.getYMin() < 0)
                        min = 0f;
                    else
                        min = chartMinY;

                    fillMin = dataSet.getYMin() >= 0 ? min : max;
                }
            }
            return fillMin;
        }
    }


    /**
     * The x count comes from DateUtil.getMonthDays(currMonth) and is raised to at least 7, while
     * the list is padded with zeros to 31 so list.get(i) has values for indices up to 30.
     */
    private void setData(List<Float> list, String currMonth, int daysCount) {
        int count = DateUtil.getMonthDays(currMonth);

        if (list.size() < 31) {//如果小于31就填充0
            for (int i = list.size(); i < 31; i++) {
                list.add(0f);
            }
        }

        if (count < 7) {//最少显示7个点
            count = 7;
        }
        ArrayList<String> xVals = new ArrayList<String>();
        for (int i = 1; i <= count; i++) {
            // Labels are zero-padded to two digits: 1 becomes "01", and 12 stays "12".
            xVals.add((i < 10) ? "0" + i : "" + i);
        }

        ArrayList<Entry> yVals = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // The count is stored as the entry's data, and MyMarkerView reads it back to recognize
            // the last point.
            yVals.add(new Entry(list.get(i), i, count));
        }
        LineDataSet set1;
        set1 = new LineDataSet(yVals, "DataSet 1");
        set1.setLineWidth(1.5f);
        set1.setCircleSize(5f);

        set1.setValueTextColor(Color.parseColor("#fca539"));
        set1.setValueTextSize(12f);

        set1.setFillColor(Color.GRAY);
        set1.setFillAlpha(85);
        set1.setDrawFilled(true);
        set1.setCircleColor(Color.parseColor("#fca539"));
        set1.setCircleColorHole(Color.WHITE);
        set1.setDrawCircleHole(true);

        set1.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // The pattern keeps at most two decimals and drops trailing zeros, so 2.456
                // becomes "2.46" and 3.5 becomes "3.5", before the unit string is appended.
                String p = new DecimalFormat("#####.##").format(value);
                p += getResources().getString(R.string.flow_fragment_company_MB);
                return p;
            }
        });
        // One index is added to the set of visible circles. It is daysCount minus 2 when daysCount
        // is below the current month's day count from DateUtil, else daysCount minus 1; for
        // example, daysCount 15 in a 30-day month gives 13.
        Set<Integer> mVisibleCircleValueSet = set1.getmVisibleCircleValueSet();
        if (daysCount < DateUtil.getDaysForCurrMonth(DateUtil.getNow())) {
            mVisibleCircleValueSet.add(daysCount - 2);
        } else {
            mVisibleCircleValueSet.add(daysCount - 1);
        }
        LineData data = new LineData(xVals, set1);

        // yMax is read before the data is handed to the chart. When it is non-zero, the left axis
        // maximum becomes 1.2 times it (50 gives 60) to leave room above the highest point;
        // all-zero data keeps the default.
        float yMax = data.getYMax();
        setData(data);
        if (yMax != 0) {
            getAxisLeft().setAxisMaxValue(yMax *= 1.2f);
        }
    }


}
