/* Stand-in for MPAndroidChart's BarLineChartBase (com.github.mikephil.charting.charts), written from the
 * app's calls: a chart view that keeps its data, axes and viewport, and in onDraw runs its renderer's
 * hooks (drawData, drawExtras, drawHighlighted, drawValues), the x axis renderer's labels and the marker.
 * Touch: a drag moves the view along x (when the x range is wider than the screen), a tap highlights the
 * nearest x index (when highlighting is on), and the gesture listener hears taps, long presses, flings
 * and drags. Zooming is not done: setScaleEnabled/setPinchZoom are kept as switches only. */
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarLineScatterCandleData;
import com.github.mikephil.charting.data.BarLineScatterCandleDataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.BarLineScatterCandleBubbleDataProvider;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.renderer.DataRenderer;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

public abstract class BarLineChartBase<T extends BarLineScatterCandleData<? extends BarLineScatterCandleDataSet<? extends Entry>>>
        extends ViewGroup implements BarLineScatterCandleBubbleDataProvider {

    private static final String LOG_TAG = "MPAndroidChart";

    protected T mData;
    protected ViewPortHandler mViewPortHandler;
    protected ChartAnimator mAnimator;
    protected DataRenderer mRenderer;
    protected XAxisRenderer mXAxisRenderer;
    protected Transformer mLeftAxisTransformer;
    protected Transformer mRightAxisTransformer;
    protected XAxis mXAxis;
    protected YAxis mAxisLeft;
    protected YAxis mAxisRight;
    protected Legend mLegend;
    protected MarkerView mMarkerView;

    protected float mXChartMin = 0f;
    protected float mXChartMax = 0f;
    protected float mDeltaX = 1f;

    /** the highlighted values, empty if none */
    protected Highlight[] mIndicesToHighlight = new Highlight[0];

    private boolean mLogEnabled = false;
    private boolean mHighlightEnabled = true;
    private boolean mHighlightPerDragEnabled = true;
    private boolean mTouchEnabled = true;
    private boolean mDragEnabled = true;
    private boolean mScaleEnabled = true;
    private boolean mPinchZoomEnabled = false;
    private boolean mDrawGridBackground = true;
    private int mMaxVisibleCount = 100;
    private String mDescription = "Description";
    private String mNoDataText = "No chart data available.";
    private float mExtraLeftOffset = 0f, mExtraTopOffset = 0f, mExtraRightOffset = 0f, mExtraBottomOffset = 0f;
    /** at most this many x values across the screen; 0: the whole x range */
    private float mVisibleXRangeMaximum = 0f;
    /** x value at the content's left edge */
    private float mViewLeftX = 0f;

    private Paint mInfoPaint;
    private Paint mGridBackgroundPaint;
    private Paint mLabelMeasurePaint;
    private GestureDetector mGestureDetector;
    private OnChartGestureListener mGestureListener;
    private float mLastTouchX, mLastTouchY;

    public BarLineChartBase(Context context) {
        super(context);
        init();
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /** Builds the parts; a subclass sets mRenderer after calling this. */
    protected void init() {
        setWillNotDraw(false);
        mViewPortHandler = new ViewPortHandler();
        mAnimator = new ChartAnimator(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                postInvalidate();
            }
        });
        mXAxis = new XAxis();
        mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
        mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
        mLegend = new Legend();
        mLeftAxisTransformer = new Transformer(mViewPortHandler);
        mRightAxisTransformer = new Transformer(mViewPortHandler);
        mXAxisRenderer = new XAxisRenderer(mViewPortHandler, mXAxis, mLeftAxisTransformer);

        mInfoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mInfoPaint.setColor(Color.rgb(247, 189, 51));
        mInfoPaint.setTextAlign(Paint.Align.CENTER);
        mInfoPaint.setTextSize(Utils.convertDpToPixel(12f));
        mGridBackgroundPaint = new Paint();
        mGridBackgroundPaint.setColor(Color.rgb(240, 240, 240));
        mLabelMeasurePaint = new Paint();

        mGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (mHighlightEnabled)
                    highlightTouch(e.getX());
                if (mGestureListener != null)
                    mGestureListener.onChartSingleTapped(e);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (mGestureListener != null)
                    mGestureListener.onChartDoubleTapped(e);
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (mGestureListener != null)
                    mGestureListener.onChartLongPressed(e);
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (mGestureListener != null)
                    mGestureListener.onChartFling(e1, e2, velocityX, velocityY);
                return true;
            }
        });
    }

    public void setData(T data) {
        mData = data;
        mIndicesToHighlight = new Highlight[0];
        notifyDataSetChanged();
    }

    /** Takes up the data's x labels and ranges again; call after changing the data. */
    public void notifyDataSetChanged() {
        if (mData == null)
            return;
        mXAxis.setValues(mData.getXVals());
        if (mRenderer != null)
            mRenderer.initBuffers();
        prepare();
        if (mLogEnabled)
            Log.i(LOG_TAG, "Data: x values " + mData.getXValCount() + ", entries " + mData.getYValCount()
                    + ", y " + mAxisLeft.mAxisMinimum + ".." + mAxisLeft.mAxisMaximum);
        invalidate();
    }

    /** Computes the x range (0 .. x values - 1) and both axes' y ranges from the data. */
    protected void calcMinMax() {
        mXChartMin = 0f;
        mXChartMax = mData.getXValCount() - 1;
        mDeltaX = Math.abs(mXChartMax - mXChartMin);
        calcAxisRange(mAxisLeft);
        calcAxisRange(mAxisRight);
    }

    private void calcAxisRange(YAxis axis) {
        float min = Float.isNaN(axis.mCustomAxisMin) ? mData.getYMin() : axis.mCustomAxisMin;
        float max = Float.isNaN(axis.mCustomAxisMax) ? mData.getYMax() : axis.mCustomAxisMax;
        if (axis.isStartAtZeroEnabled()) {
            if (Float.isNaN(axis.mCustomAxisMin))
                min = Math.min(min, 0f);
            if (Float.isNaN(axis.mCustomAxisMax))
                max = Math.max(max, 0f);
        }
        // without a fixed maximum a tenth of headroom keeps the highest value off the edge
        if (Float.isNaN(axis.mCustomAxisMax))
            max += (max - min) * 0.1f;
        if (max <= min)
            max = min + 1f;
        axis.mAxisMinimum = min;
        axis.mAxisMaximum = max;
        axis.mAxisRange = max - min;
    }

    /** Offsets, ranges, transformers and label spacing from the current size, data and settings. */
    protected void prepare() {
        calculateOffsets();
        if (mData == null)
            return;
        calcMinMax();
        prepareTransformers();
        computeLabelModulus();
    }

    protected void calculateOffsets() {
        float left = Utils.convertDpToPixel(mExtraLeftOffset);
        float top = Utils.convertDpToPixel(mExtraTopOffset);
        float right = Utils.convertDpToPixel(mExtraRightOffset);
        float bottom = Utils.convertDpToPixel(mExtraBottomOffset);
        if (mXAxis.isEnabled()) {
            float labelSpace = mXAxis.getTextSize() + mXAxis.getYOffset();
            if (mXAxis.getPosition() == XAxis.XAxisPosition.TOP)
                top += labelSpace;
            else
                bottom += labelSpace;
        }
        mViewPortHandler.restrainViewPort(left, top, right, bottom);
    }

    /** The x zoom follows setVisibleXRangeMaximum; the left edge stays inside the x range. */
    private void prepareTransformers() {
        float scaleX = mVisibleXRangeMaximum > 0f && mDeltaX > mVisibleXRangeMaximum
                ? mDeltaX / mVisibleXRangeMaximum : 1f;
        mViewPortHandler.setScaleX(scaleX);
        float visible = mDeltaX / scaleX;
        mViewLeftX = Math.max(mXChartMin, Math.min(mViewLeftX, mXChartMin + mDeltaX - visible));
        mLeftAxisTransformer.prepareMatrix(mViewLeftX, visible, mAxisLeft.mAxisMinimum, mAxisLeft.mAxisRange,
                mAxisLeft.isInverted());
        mRightAxisTransformer.prepareMatrix(mViewLeftX, visible, mAxisRight.mAxisMinimum, mAxisRight.mAxisRange,
                mAxisRight.isInverted());
    }

    /** Without a fixed skip, as many labels are skipped as needed to keep them from overlapping. */
    private void computeLabelModulus() {
        if (mXAxis.getLabelsToSkip() >= 0) {
            mXAxis.mAxisLabelModulus = mXAxis.getLabelsToSkip() + 1;
            return;
        }
        mLabelMeasurePaint.setTextSize(mXAxis.getTextSize());
        float widest = 0f;
        for (String label : mXAxis.getValues())
            widest = Math.max(widest, Utils.calcTextWidth(mLabelMeasurePaint, label));
        widest += mXAxis.getSpaceBetweenLabels() * Utils.calcTextWidth(mLabelMeasurePaint, "h");
        float[] pts = new float[]{0f, 0f, 1f, 0f};
        mLeftAxisTransformer.pointValuesToPixel(pts);
        float perIndex = pts[2] - pts[0];
        mXAxis.mAxisLabelModulus = perIndex > 0f ? Math.max(1, (int) Math.ceil(widest / perIndex)) : 1;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mViewPortHandler.setChartDimens(w, h);
        prepare();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // a chart has no child views
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null || mData.getYValCount() == 0) {
            if (mNoDataText != null && mNoDataText.length() > 0)
                canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mInfoPaint);
            return;
        }
        prepare();
        if (mDrawGridBackground)
            canvas.drawRect(mViewPortHandler.getContentRect(), mGridBackgroundPaint);

        mXAxisRenderer.calcXBounds(this, mXAxis.mAxisLabelModulus);
        if (mRenderer != null) {
            mRenderer.calcXBounds(this, 1);
            int save = canvas.save();
            canvas.clipRect(mViewPortHandler.getContentRect());
            mRenderer.drawData(canvas);
            canvas.restoreToCount(save);
            mRenderer.drawExtras(canvas);
            if (valuesToHighlight())
                mRenderer.drawHighlighted(canvas, mIndicesToHighlight);
        }
        mXAxisRenderer.renderAxisLabels(canvas);
        if (mRenderer != null)
            mRenderer.drawValues(canvas);
        if (mDescription != null && mDescription.length() > 0) {
            mInfoPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(mDescription, mViewPortHandler.contentRight() - 10f,
                    mViewPortHandler.contentBottom() - 10f, mInfoPaint);
            mInfoPaint.setTextAlign(Paint.Align.CENTER);
        }
        drawMarkers(canvas);
    }

    private boolean valuesToHighlight() {
        return mHighlightEnabled && mIndicesToHighlight.length > 0;
    }

    /** Draws the marker view over each highlighted value that is on screen. */
    protected void drawMarkers(Canvas canvas) {
        if (mMarkerView == null || !valuesToHighlight())
            return;
        for (Highlight h : mIndicesToHighlight) {
            Entry e = mData.getEntryForHighlight(h);
            if (e == null || e.getXIndex() != h.getXIndex())
                continue;
            float[] pos = new float[]{e.getXIndex(), e.getVal() * mAnimator.getPhaseY()};
            getTransformer(mData.getDataSetByIndex(h.getDataSetIndex()).getAxisDependency()).pointValuesToPixel(pos);
            if (!mViewPortHandler.isInBoundsX(pos[0]) || !mViewPortHandler.isInBoundsY(pos[1]))
                continue;
            mMarkerView.refreshContent(e, h);
            mMarkerView.draw(canvas, pos[0], pos[1]);
        }
    }

    /** Highlights the x index nearest to pixel x in the first data set; a second tap on it clears it. */
    private void highlightTouch(float x) {
        if (mData == null || mData.getDataSetCount() == 0)
            return;
        float[] pts = new float[]{x, 0f};
        mLeftAxisTransformer.pixelsToValue(pts);
        int xIndex = Math.round(pts[0]);
        if (xIndex < 0 || xIndex >= mData.getXValCount()
                || (mIndicesToHighlight.length > 0 && mIndicesToHighlight[0].getXIndex() == xIndex))
            mIndicesToHighlight = new Highlight[0];
        else
            mIndicesToHighlight = new Highlight[]{new Highlight(xIndex, 0)};
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled || mData == null)
            return super.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastTouchX = event.getX();
                mLastTouchY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dX = event.getX() - mLastTouchX;
                float dY = event.getY() - mLastTouchY;
                mLastTouchX = event.getX();
                mLastTouchY = event.getY();
                if (mDragEnabled && dX != 0f) {
                    // the value now at (left edge - dX) comes to the left edge
                    float[] pts = new float[]{mViewPortHandler.contentLeft() - dX, 0f};
                    mLeftAxisTransformer.pixelsToValue(pts);
                    mViewLeftX = pts[0];
                    prepareTransformers();
                    invalidate();
                    if (mGestureListener != null)
                        mGestureListener.onChartTranslate(event, dX, dY);
                }
                break;
        }
        return true;
    }

    /** Puts x value xIndex at the left edge (as far as the x range allows). */
    public void moveViewToX(float xIndex) {
        mViewLeftX = xIndex;
        if (mData != null)
            prepareTransformers();
        invalidate();
    }

    /** first x index whose point is inside the content */
    @Override
    public int getLowestVisibleXIndex() {
        float[] pts = new float[]{mViewPortHandler.contentLeft(), mViewPortHandler.contentBottom()};
        mLeftAxisTransformer.pixelsToValue(pts);
        return pts[0] <= 0f ? 0 : (int) Math.ceil(pts[0] - 0.001f);
    }

    /** last x index whose point is inside the content */
    @Override
    public int getHighestVisibleXIndex() {
        float[] pts = new float[]{mViewPortHandler.contentRight(), mViewPortHandler.contentBottom()};
        mLeftAxisTransformer.pixelsToValue(pts);
        int last = mData == null ? 0 : mData.getXValCount() - 1;
        return pts[0] >= last ? last : (int) Math.floor(pts[0] + 0.001f);
    }

    public void animateXY(int durationMillisX, int durationMillisY) {
        mAnimator.animateXY(durationMillisX, durationMillisY);
    }

    @Override
    public Transformer getTransformer(YAxis.AxisDependency which) {
        return which == YAxis.AxisDependency.RIGHT ? mRightAxisTransformer : mLeftAxisTransformer;
    }

    @Override
    public int getMaxVisibleCount() {
        return mMaxVisibleCount;
    }

    @Override
    public float getXChartMin() {
        return mXChartMin;
    }

    @Override
    public float getXChartMax() {
        return mXChartMax;
    }

    @Override
    public float getYChartMin() {
        return mAxisLeft.mAxisMinimum;
    }

    @Override
    public float getYChartMax() {
        return mAxisLeft.mAxisMaximum;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public YAxis getAxis(YAxis.AxisDependency axis) {
        return axis == YAxis.AxisDependency.RIGHT ? mAxisRight : mAxisLeft;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public ViewPortHandler getViewPortHandler() {
        return mViewPortHandler;
    }

    public void setXAxisRenderer(XAxisRenderer renderer) {
        mXAxisRenderer = renderer;
    }

    public void setMarkerView(MarkerView v) {
        mMarkerView = v;
    }

    public void setOnChartGestureListener(OnChartGestureListener l) {
        mGestureListener = l;
    }

    public void setVisibleXRangeMaximum(float maxXRange) {
        mVisibleXRangeMaximum = maxXRange;
        if (mData != null)
            prepareTransformers();
    }

    /** Extra offsets around the content, in dp. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        mExtraLeftOffset = left;
        mExtraTopOffset = top;
        mExtraRightOffset = right;
        mExtraBottomOffset = bottom;
        prepare();
    }

    public void setExtraLeftOffset(float offset) {
        mExtraLeftOffset = offset;
        prepare();
    }

    public void setExtraRightOffset(float offset) {
        mExtraRightOffset = offset;
        prepare();
    }

    public void setExtraBottomOffset(float offset) {
        mExtraBottomOffset = offset;
        prepare();
    }

    public void setLogEnabled(boolean enabled) {
        mLogEnabled = enabled;
    }

    public void setDescription(String desc) {
        mDescription = desc;
    }

    public void setNoDataText(String text) {
        mNoDataText = text;
    }

    public void setHighlightEnabled(boolean enabled) {
        mHighlightEnabled = enabled;
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
        mHighlightPerDragEnabled = enabled;
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public boolean isTouchEnabled() {
        return mTouchEnabled;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        mScaleEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        mPinchZoomEnabled = enabled;
    }

    /** A light grey rectangle behind the content. */
    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }
}
