/*
 * Draws a smoothed line chart as cubic Bézier segments, shades the region above the curve, shades
 * each two-segment span below it, and marks entries with dividers, labels and dots. drawData sizes
 * an off-screen bitmap to the chart and passes each visible set to drawCubic. drawCubic builds the
 * curve path and stores pixel control points on each entry. The fill and divider helpers then read
 * those stored points back, so they only work after the path is built. Fills go straight onto the
 * view canvas. The dashed reference line, the dividers and the curve stroke go into the bitmap,
 * which is drawn over the canvas once all sets are done.
 */
package com.belroria.carinternet.charting.renderer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.buffer.LineBuffer;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.renderer.DataRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.belroria.carinternet.R;
import com.belroria.carinternet.charting.dataset.CubicCircleBuffer;
import com.belroria.carinternet.charting.dataset.CubicEntry;
import com.belroria.carinternet.charting.dataset.CubicLineData;
import com.belroria.carinternet.charting.dataset.CubicLineDataSet;
import com.belroria.carinternet.charting.inerfaces.CubicLineDataProvider;
import com.belroria.carinternet.utils.DateUtil;

import java.util.List;

/**
 * Reads data, transformers and fill colours through the CubicLineDataProvider, and uses the
 * inherited visible range mMinX/mMaxX, the animator phases and the render, value and highlight
 * paints.
 */
public class CubicLineCharRenderer extends DataRenderer {

	/** the path that is used for drawing the cubic-line */
	protected Path cubicPath = new Path();

	/** the path that is used for the cubic-fill */
	protected Path cubicFillPath = new Path();
	/**
	 * Four floats for each segment between consecutive entries, sized in initBuffers.
	 */
	protected LineBuffer[] mLineBuffers;
	/**
	 * Indexed like the data sets: drawCircles reads slot i for set i, so initBuffers has to run
	 * again whenever the set count changes.
	 */
	protected CubicCircleBuffer[] mCircleBuffers;
	protected CubicLineDataProvider cubicLineChar;
	/**
	 * paint for the inner circle of the value indicators
	 */
	protected Paint mCirclePaintInner;
	/**
	 * Reused while the chart size stays the same; drawData recreates it when the width or height
	 * differs and clears it to transparent each frame.
	 */
	protected Bitmap mDrawBitmap;
	protected Canvas mBitmapCanvas;
	private Context context;
	private String TAG = "CubicLineCharRenderer";

	/**
	 * The context is used in drawValues to load the play icon resource.
	 */
	public CubicLineCharRenderer(Context context, CubicLineDataProvider cubicLineChar, ChartAnimator animator,
								 ViewPortHandler viewPortHandler) {
		super(animator, viewPortHandler);
		this.context = context;
		this.cubicLineChar = cubicLineChar;
		mCirclePaintInner = new Paint(Paint.ANTI_ALIAS_FLAG);
		mCirclePaintInner.setStyle(Paint.Style.FILL);
		mCirclePaintInner.setColor(Color.WHITE);
	}

	@Override
	public void initBuffers() {
		CubicLineData cubicLineData = cubicLineChar.getLineData();
		mLineBuffers = new LineBuffer[cubicLineData.getDataSetCount()];
		mCircleBuffers = new CubicCircleBuffer[cubicLineData.getDataSetCount()];

		for (int i = 0; i < mLineBuffers.length; i++) {
			CubicLineDataSet cubicLineDataSet = cubicLineData.getDataSetByIndex(i);
			// n entries give n - 1 segments of four floats, so 5 entries need 16; the max with 0
			// keeps an empty set from requesting a negative size.
			mLineBuffers[i] = new LineBuffer(Math.max(cubicLineDataSet.getEntryCount() * 4 - 4, 0));
			// Holds an x and a y value for each entry.
			mCircleBuffers[i] = new CubicCircleBuffer(cubicLineDataSet.getEntryCount() * 2);
		}

	}

	@Override
	public void drawData(Canvas c) {
		int width = (int) mViewPortHandler.getChartWidth();
		int height = (int) mViewPortHandler.getChartHeight();
		if (mDrawBitmap == null || (mDrawBitmap.getWidth() != width) || (mDrawBitmap.getHeight() != height)) {
			// Before layout the chart can report zero size; nothing is drawn until both dimensions
			// are positive.
			if (width > 0 && height > 0) {
				// ARGB_4444 takes half the memory of ARGB_8888, at lower colour precision.
				mDrawBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
				mBitmapCanvas = new Canvas(mDrawBitmap);
			} else
				return;
		}

		// Without this clear, strokes from the previous frame would remain in the reused bitmap.
		mDrawBitmap.eraseColor(Color.TRANSPARENT);

		CubicLineData cubicLineData = cubicLineChar.getLineData();

		for (int i = 0; i < cubicLineData.getDataSetCount(); i++) {

			CubicLineDataSet set = cubicLineData.getDataSetByIndex(i);

			if (set.isVisible()) {
				if (set.getEntryCount() > 0)
					drawDataSet(c, set);
			}
		}
		// Drawn after all sets, so the strokes in the bitmap sit on top of the fills that were
		// painted directly onto c.
		c.drawBitmap(mDrawBitmap, 0, 0, (mRenderPaint));
	}

	protected void drawDataSet(Canvas c, CubicLineDataSet dataSet) {
		List<CubicEntry> entries = dataSet.getYVals();
		if (entries.size() < 1)
			return;

		drawCubic(c, dataSet, entries);
		// mRenderPaint is shared, so the dash effect must not carry over into later drawing.
		mRenderPaint.setPathEffect(null);
	}

	protected void drawCubic(Canvas c, CubicLineDataSet dataSet, List<CubicEntry> entries) {

		Transformer trans = cubicLineChar.getTransformer(dataSet.getAxisDependency());

		Entry entryFrom = dataSet.getEntryForXIndex(mMinX);
		Entry entryTo = dataSet.getEntryForXIndex(mMaxX);

		int minx = Math.max(dataSet.getEntryPosition(entryFrom), 0);
		// Turns the visible x range into entry positions; maxx is exclusive and clamped to the
		// list size.
		int maxx = Math.min(dataSet.getEntryPosition(entryTo) + 1, entries.size());

		float phaseX = mAnimator.getPhaseX();
		float phaseY = mAnimator.getPhaseY();
		float intensity = dataSet.getCubicIntensity();

		cubicPath.reset();

		// The number of entries revealed by the x animation, e.g. minx 0, maxx 10 and phaseX 0.5
		// give 5.
		int size = (int) Math.ceil((maxx - minx) * phaseX + minx);

		// At least two revealed entries are needed to form a segment.
		if (size - minx >= 2) {

			CubicEntry prevPrev;
			CubicEntry prev = entries.get(minx);
			CubicEntry cur = prev;
			float x1 = cur.getXIndex();
			float y1 = cur.getVal() * phaseY;
			float x2 = x1;
			float y2 = y1;
			float x3 = x1;
			float y3 = y1;
			float prevDx;
			float prevDy;
			float curDx;
			float curDy;

			// let the spline start
			float[] startPoint = new float[]{x1, y1};
			trans.pointValuesToPixel(startPoint);
			cubicPath.moveTo(startPoint[0], startPoint[1]);
			// The first entry has no incoming segment, so only its start pixel is stored in slots
			// 4 and 5, with zero control points.
			cur.setPointValuesPixel(new float[]{0f, 0f, 0f, 0f, startPoint[0], startPoint[1]});

			// Capping at entries.size() - 1 keeps next = j + 1 in bounds; the segment ending at
			// the last entry is built after the loop.
			int count = Math.min(size, entries.size() - 1);

			for (int j = minx + 1; j < count; j++) {

				prevPrev = entries.get(j == 1 ? 0 : j - 2);
				prev = entries.get(j - 1);
				cur = entries.get(j);
				CubicEntry next = entries.get(j + 1);

				// Tangents come from the neighbours on each side, scaled by intensity. For
				// example, intensity 0.2 with prevPrev.x 0 and cur.x 2 gives prevDx 0.4, which
				// places the first control point 0.4 to the right of prev.
				prevDx = ((cur.getXIndex() - prevPrev.getXIndex()) * intensity);
				prevDy = ((cur.getVal() - prevPrev.getVal()) * intensity);
				curDx = ((next.getXIndex() - prev.getXIndex()) * intensity);
				curDy = ((next.getVal() - prev.getVal()) * intensity);

				x1 = prev.getXIndex() + prevDx;
				y1 = (prev.getVal() + prevDy) * phaseY;
				x2 = cur.getXIndex() - curDx;
				y2 = (cur.getVal() - curDy) * phaseY;
				x3 = cur.getXIndex();
				y3 = cur.getVal() * phaseY;

				float[] f = new float[]{x1, y1, x2, y2, x3, y3};
				trans.pointValuesToPixel(f);
				// Entries with a negative value add no segment and leave their stored pixel values
				// unchanged.
				if (cur.getVal() >= 0) {
					if (j > 1) {
						// From the second segment on, the second control point's y is set equal to
						// the end point's y, and the first control point's y is taken from the
						// previous entry's point2.
						f[3] = f[5];
						f[1] = prev.point2.y;
					}
					cur.setPointValuesPixel(f);
					cubicPath.cubicTo(f[0], f[1], f[2], f[3], f[4], f[5]);
				}
			}

			// the last segment ends at the final entry itself
			if (size > entries.size() - 1) {

				// Here next is cur itself; with only two entries, prevPrev falls back to the same
				// entry as prev.
				prevPrev = entries.get(entries.size() >= 3 ? entries.size() - 3 : entries.size() - 2);
				prev = entries.get(entries.size() - 2);
				cur = entries.get(entries.size() - 1);
				CubicEntry next = cur;

				prevDx = ((cur.getXIndex() - prevPrev.getXIndex()) * intensity);
				prevDy = ((cur.getVal() - prevPrev.getVal()) * intensity);
				curDx = ((next.getXIndex() - prev.getXIndex()) * intensity);
				curDy = ((next.getVal() - prev.getVal()) * intensity);

				x1 = prev.getXIndex() + prevDx;
				y1 = (prev.getVal() + prevDy) * phaseY;
				x2 = cur.getXIndex() - curDx;
				y2 = (cur.getVal() - curDy) * phaseY;
				x3 = cur.getXIndex();
				y3 = cur.getVal() * phaseY;

				float[] f = new float[]{x1, y1, x2, y2, x3, y3};
				trans.pointValuesToPixel(f);


				// Unlike in the loop, the pixel values are stored even when the last value is
				// negative.
				cur.setPointValuesPixel(f);


				if (cur.getVal() >= 0) {
					cubicPath.cubicTo(f[0], f[1], f[2], f[3], f[4], f[5]);
				}

			}

			// The fills read the pixel values stored above, so they must follow the path build.
			// drawHeightLine resets mRenderPaint, so the stroke settings are reapplied afterwards.
			drawCubicFillUp(dataSet, size, c);
			drawDashedLine(trans);
			drawCubicFillDown(dataSet, size, c);
			drawHeightLine(dataSet, size);
			mRenderPaint.setStrokeWidth(dataSet.getLineWidth());
			mRenderPaint.setPathEffect(dataSet.getDashPathEffect());
			mRenderPaint.setColor(dataSet.getColor());
			mRenderPaint.setStyle(Paint.Style.STROKE);
			mBitmapCanvas.drawPath(cubicPath, mRenderPaint);

			mRenderPaint.setPathEffect(null);

		}

	}


	/**
	 * Shades the area between the top of the chart and the curve, two segments per step. Each step
	 * runs from entry i across entries i+1 and i+2 and back up to y 0. With 7 entries and
	 * countSize 7, i takes 0, 2 and 4.
	 */
	protected void drawCubicFillUp(CubicLineDataSet dataSet, int countSize, Canvas c) {

		cubicFillPath.reset();
		List<CubicEntry> entries = dataSet.getYVals();
		for (int i = 0, count = Math.min(countSize, entries.size() - 2); i < count; i++) {

			CubicEntry entr = entries.get(i);
			float[] f = entr.getPointValuesPixel();
			// Returns without drawing whatever has been collected so far.
			if (f == null)
				return;
			// At a non-positive entry, the rectangle from its x to the right edge is filled over
			// the full height and the walk stops.
			if (entr.getVal() <= 0) {
				cubicFillPath.moveTo(entr.point3.x, 0);
				cubicFillPath.lineTo(entr.point3.x, mViewPortHandler.getChartHeight());
				cubicFillPath.lineTo(mViewPortHandler.getChartWidth(), mViewPortHandler.getChartHeight());
				cubicFillPath.lineTo(mViewPortHandler.getChartWidth(), 0);
				break;
			}
			cubicFillPath.moveTo(entr.point3.x, 0);
			cubicFillPath.lineTo(entr.point3.x, entr.point3.y);

			for (int j = i + 1; j < i + 3; j++) {
				f = entries.get(j).getPointValuesPixel();
				if (f == null) {
					mRenderPaint.setStyle(Paint.Style.FILL);
					mRenderPaint.setColor(dataSet.getFillColor());
					c.drawPath(cubicFillPath, mRenderPaint);
					// setColor may have applied the fill colour's alpha; this puts the paint back
					// to opaque for later users.
					mRenderPaint.setAlpha(255);
					return;
				}
				cubicFillPath.cubicTo(f[0], f[1], f[2], f[3], f[4], f[5]);
			}
			cubicFillPath.lineTo(f[4], 0);
			// Together with the loop's i++, this steps i by two.
			i += 1;

		}
		mRenderPaint.setStyle(Paint.Style.FILL);
		mRenderPaint.setColor(dataSet.getFillColor());
		c.drawPath(cubicFillPath, mRenderPaint);
		mRenderPaint.setAlpha(255);

	}

	/**
	 * Shades each two-segment span from its start entry i down to the chart bottom as a separate
	 * path. The walk stops at the first entry with no stored pixels or with a negative value.
	 */
	protected void drawCubicFillDown(CubicLineDataSet dataSet, int countSize, Canvas c) {

		List<CubicEntry> entries = dataSet.getYVals();
		for (int i = 0, count = Math.min(countSize, entries.size() - 2); i < count; i += 2) {
			cubicFillPath.reset();
			mRenderPaint.setStyle(Paint.Style.FILL);
			CubicEntry entr = entries.get(i);
			float[] f = entr.getPointValuesPixel();
			if (f == null)
				break;
			if (entr.getVal() < 0) {
				break;
			}

			// The middle entry's data decides the colour: full-colour entries use the outside
			// fill, other entries with data use the include fill, and entries with null data keep
			// whatever colour the paint already has.
			String day = (String) entries.get(i + 1).getData();
			boolean isFullColor = entries.get(i + 1).isFullColor();

			if (day != null && isFullColor) {
				mRenderPaint.setColor(cubicLineChar.getOutsideFillColor());
				mRenderPaint.setAlpha(cubicLineChar.getOutsideFillAlpha());
			} else if (day != null) {
				mRenderPaint.setColor(cubicLineChar.getIncludeFillColor());
				mRenderPaint.setAlpha(cubicLineChar.getIncludeFillAlpha());
			}
			cubicFillPath.moveTo(entr.point3.x, mViewPortHandler.getChartHeight());
			cubicFillPath.lineTo(entr.point3.x, entr.point3.y);

			for (int j = i + 1; j < i + 3; j++) {
				f = entries.get(j).getPointValuesPixel();
				if (f == null)
					return;
				cubicFillPath.cubicTo(f[0], f[1], f[2], f[3], f[4], f[5]);
			}
			// Drops to the bottom edge at the span's end x, closing the shape under the curve.
			cubicFillPath.lineTo(f[4], mViewPortHandler.getChartHeight());

			c.drawPath(cubicFillPath, mRenderPaint);
		}

	}

	/**
	 * Draws a vertical divider from the bottom of the chart up to the curve at every even entry
	 * from index 2 on.
	 */
	private void drawHeightLine(CubicLineDataSet dataSet, int countSize) {
		List<CubicEntry> entries = dataSet.getYVals();
		for (int i = 2, count = Math.min(countSize, entries.size() - 2); i < count; i += 2) {
			CubicEntry entr = entries.get(i);
			float[] f = entr.getPointValuesPixel();
			if (f == null)
				break;
			// reset clears colour, width and path effect, which is why drawCubic sets its stroke
			// settings again afterwards.
			mRenderPaint.reset();
			mRenderPaint.setStyle(Paint.Style.STROKE);
			mRenderPaint.setStrokeWidth(dataSet.getDividingLineWidth());
			mRenderPaint.setColor(dataSet.getDividingLineColor());
			mRenderPaint.setPathEffect(null);
			mBitmapCanvas.drawLine(f[4], mViewPortHandler.getChartHeight(), f[4], f[5], mRenderPaint);
		}
	}

	private void drawDashedLine(Transformer trans) {
		mRenderPaint.setStyle(Paint.Style.STROKE);
		mRenderPaint.setStrokeWidth(2);
		mRenderPaint.setColor(Color.rgb(104, 145, 175));
		Path path = new Path();
		// The line starts at value x 0 and sits at the provider's maximum height, converted to
		// pixels.
		float[] startF = new float[]{0, cubicLineChar.getMaxHeight()};
		trans.pointValuesToPixel(startF);
		path.moveTo(startF[0], startF[1]);
		path.lineTo(mViewPortHandler.getChartWidth(), startF[1]);

		// Dashes and gaps of 10 pixels each, with a phase of 1.
		PathEffect effects = new DashPathEffect(new float[]{10, 10, 10, 10}, 1);
		mRenderPaint.setPathEffect(effects);
		mBitmapCanvas.drawPath(path, mRenderPaint);
	}

	@Override
	public void drawValues(Canvas c) {
		// Values are drawn only while the total value count is below the visible limit scaled by
		// the current x zoom.
		if (cubicLineChar.getLineData().getYValCount() < cubicLineChar.getMaxVisibleCount() * mViewPortHandler.getScaleX()) {
			List<CubicLineDataSet> dataSets = cubicLineChar.getLineData().getDataSets();

			int bitmapSize = (int) Utils.convertDpToPixel(15f);
			for (int i = 0; i < dataSets.size(); i++) {

				CubicLineDataSet dataSet = dataSets.get(i);

				if (!dataSet.isDrawValuesEnabled())
					continue;

				applyValueTextStyle(dataSet);

				Transformer trans = cubicLineChar.getTransformer(dataSet.getAxisDependency());

				// Lifts the value text above the dot; the lift is halved when circles are off.
				int valOffset = (int) (dataSet.getCircleSize() * 1.75f);

				if (!dataSet.isDrawCirclesEnabled())
					valOffset = valOffset / 2;

				List<CubicEntry> entries = dataSet.getYVals();

				Entry entryFrom = dataSet.getEntryForXIndex( mMinX);
				Entry entryTo = dataSet.getEntryForXIndex( mMaxX);

				int minx = Math.max(dataSet.getEntryPosition(entryFrom), 0);
				int maxx = Math.min(dataSet.getEntryPosition(entryTo) + 1, entries.size());

				// Holds x,y pixel pairs for the entries from minx up to the animated reveal.
				float positions[] = trans.generateTransformedValuesLine(entries,
						mAnimator.getPhaseX(), mAnimator.getPhaseY(), minx, maxx);

				for (int j = 0; j < positions.length; j += 2) {

					float x = positions[j];
					float y = positions[j + 1];

					// The first point past the right edge ends the walk for this set.
					if (!mViewPortHandler.isInBoundsRight(x))
						break;

					if (!mViewPortHandler.isInBoundsLeft(x) || !mViewPortHandler.isInBoundsY(y))
						continue;

					// Pair j/2 corresponds to the entry at minx + j/2.
					CubicEntry entry = entries.get(j / 2 + minx);
					// the first entry gets no label
					if (j / 2 + minx != 0) {
						if (entry.getData() != null) {
							String val = (String) entry.getData();
							TextPaint textPaint = new TextPaint();
							textPaint.setColor(Color.rgb(234, 235, 236));
							textPaint.setTextSize(Utils.convertDpToPixel(12f));
							textPaint.setAntiAlias(true);
							textPaint.setTextAlign(Paint.Align.CENTER);
							// The date text from getMDAndWeek is laid out and placed at x, resting
							// on the bottom edge of the chart.
							StaticLayout layout = new StaticLayout(DateUtil.getMDAndWeek(val), textPaint, c.getWidth(), Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
							c.save();
							c.translate(x, mViewPortHandler.getChartHeight() - layout.getHeight());
							layout.draw(c);
							c.restore();

							// Draws the second part of the data string above the point, so the
							// string needs at least one "_".
							c.drawText(val.split("_")[1], x, y - valOffset, mValuePaint);

							if (entry.isHaveVideo()) {
								// The icon is decoded and scaled again for every labelled entry on
								// every frame.
								Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_play);
								bitmap = Bitmap.createScaledBitmap(bitmap, bitmapSize, bitmapSize, true);
								// Centres the 15dp icon on x, directly above the date text.
								c.drawBitmap(bitmap, x - bitmapSize / 2, mViewPortHandler.getChartHeight() - layout.getHeight() - bitmapSize, null);
							}
						}
					}
				}
			}
		}
	}

	@Override
	public void drawExtras(Canvas c) {
		drawCircles(c);
	}

	protected void drawCircles(Canvas c) {

		float phaseX = mAnimator.getPhaseX();
		float phaseY = mAnimator.getPhaseY();

		List<CubicLineDataSet> dataSets = cubicLineChar.getLineData().getDataSets();

		for (int i = 0; i < dataSets.size(); i++) {

			CubicLineDataSet dataSet = dataSets.get(i);

			if (!dataSet.isVisible() || !dataSet.isDrawCirclesEnabled())
				continue;

			mCirclePaintInner.setColor(dataSet.getCircleHoleColor());

			Transformer trans = cubicLineChar.getTransformer(dataSet.getAxisDependency());
			List<CubicEntry> entries = dataSet.getYVals();

			// A negative mMinX is clamped to 0 before the entry lookup.
			Entry entryFrom = dataSet.getEntryForXIndex(mMinX < 0 ? 0 : mMinX);
			Entry entryTo = dataSet.getEntryForXIndex(mMaxX);

			int minx = Math.max(dataSet.getEntryPosition(entryFrom), 0);
			int maxx = Math.min(dataSet.getEntryPosition(entryTo) + 1, entries.size());

			// get the buffer
			CubicCircleBuffer buffer = mCircleBuffers[i];
			buffer.setPhases(phaseX, phaseY);
			buffer.limitFrom(minx);
			buffer.limitTo(maxx);
			buffer.feed(entries);

			trans.pointValuesToPixel(buffer.buffer);

			// Radius of the green inner dot, e.g. circle size 6 gives 4.
			float halfsize = dataSet.getCircleSize() / 1.5f;

			// Two floats per revealed entry, using the same reveal formula as drawCubic.
			int count = (int) Math.ceil((maxx - minx) * phaseX + minx) * 2;

			for (int j = 0; j < count; j += 2) {

				float x = buffer.buffer[j];
				float y = buffer.buffer[j + 1];

				if (!mViewPortHandler.isInBoundsRight(x))
					break;
				// Together with the next check, this draws dots only at odd positions 1, 3, 5 and
				// so on.
				if (j / 2 == 0)
					continue;
				if (j / 2 % 2 == 0)
					continue;
				// skip points outside the viewport
				if (!mViewPortHandler.isInBoundsLeft(x)
						|| !mViewPortHandler.isInBoundsY(y))
					continue;

				// A white disc is drawn first, then a smaller green disc on top of it, giving a
				// ring.
				mCirclePaintInner.setColor(Color.WHITE);
				c.drawCircle(x, y, dataSet.getCircleSize(), mCirclePaintInner);
				mCirclePaintInner.setColor(Color.rgb(84, 209, 137));
				c.drawCircle(x, y, halfsize, mCirclePaintInner);
			}
		}
	}

	@Override
	public void drawHighlighted(Canvas c, Highlight[] indices) {

		for (int i = 0; i < indices.length; i++) {

			CubicLineDataSet set = cubicLineChar.getLineData()
					.getDataSetByIndex(indices[i].getDataSetIndex());

			if (set == null || !set.isHighlightEnabled())
				continue;

			mHighlightPaint.setColor(set.getHighLightColor());
			mHighlightPaint.setStrokeWidth(set.getHighlightLineWidth());

			int xIndex = indices[i].getXIndex();
			// Skips highlights that lie beyond the part revealed by the x animation.
			if (xIndex > cubicLineChar.getXChartMax() * mAnimator.getPhaseX())
				continue;

			float yVal = set.getYValForXIndex(xIndex);
			if (!Float.isNaN(yVal)) {

				float y = yVal * mAnimator.getPhaseY();

				// A vertical line from y max to y min at xIndex, then a horizontal line at y from
				// x min to x max, in value units.
				float[] pts = new float[]{
						xIndex, cubicLineChar.getYChartMax(),
						xIndex, cubicLineChar.getYChartMin(),
						cubicLineChar.getXChartMin(), y,
						cubicLineChar.getXChartMax(), y
				};

				cubicLineChar.getTransformer(set.getAxisDependency())
						.pointValuesToPixel(pts);

				drawHighlightLines(c, pts, set.isHorizontalHighlightIndicatorEnabled(),
						set.isVerticalHighlightIndicatorEnabled());
			}

		}

	}

	/**
	 * pts[0..3] holds the vertical line and pts[4..7] the horizontal one, both already in pixels.
	 */
	protected void drawHighlightLines(Canvas c, float[] pts, boolean horizontal, boolean vertical) {

		// draw vertical highlight lines
		if (vertical)
			c.drawLine(pts[0], pts[1], pts[2], pts[3], mHighlightPaint);

		// draw horizontal highlight lines
		if (horizontal)
			c.drawLine(pts[4], pts[5], pts[6], pts[7], mHighlightPaint);
	}

}
