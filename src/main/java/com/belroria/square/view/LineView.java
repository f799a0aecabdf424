/*
 * Draws one segment of a white, 2dp connecting line for a list item. The item's position comes
 * from the tag_line_item_position tag, and an int[] of codes comes from the plain view tag. The
 * previous entry's code picks where the left half starts, and the current entry's code picks where
 * the right half ends. Both halves meet at the view's centre.
 */
package com.belroria.square.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.belroria.carinternet.CarApplication;
import com.belroria.carinternet.R;
import com.belroria.carinternet.utils.DensityUtil;
import com.belroria.carinternet.utils.MyLog;

public class LineView extends View {
	public static final String TAG = "LineView";
	private Paint paint;
	private Path path;

	public LineView(Context context) {
		super(context);
		initView();
	}

	public LineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public LineView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}

	private void initView() {
		paint = new Paint();
		path = new Path();
	}

	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Only logs the new and old size; drawing reads getWidth and getHeight afresh on each
		// onDraw.
		MyLog.d(TAG, "width:" + w + ",height:" + h + ",oldWith:" + oldw
				+ ",oldHeight:" + oldh);
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(DensityUtil.dip2px(CarApplication.context, 2));
		// Nothing is drawn unless both tags are set with the right types and the position is a
		// valid index into the array.
		Object mTag = getTag(R.id.tag_line_item_position);
		Object transTypeLeftArrTag = getTag();
		if (mTag != null && mTag instanceof Integer
				&& (Integer) mTag >= 0){
			if (transTypeLeftArrTag != null && transTypeLeftArrTag instanceof int[]) {
				int position = (Integer) mTag;
				int[] transTypeLeftArr = (int[]) transTypeLeftArrTag;
				if (transTypeLeftArr.length > 0 &&position >= 0 && position < transTypeLeftArr.length) {
					// Left keeps -1 for the first item, which only appears in the log. In that
					// case the path starts at the centre, as in the else branch.
					int Left = -1;
					int Right = transTypeLeftArr[position];
					path.reset();
					int prePos = position - 1;
					if (transTypeLeftArr.length >0 && prePos >= 0 && prePos < transTypeLeftArr.length) {
						Left =  transTypeLeftArr[prePos];
						// Left codes map to the left edge: 1 is a quarter down, 2 is the middle,
						// and 3 is three quarters down. Any other code starts at the centre, with
						// no left stroke.
						switch (Left) {
							case 1:
							// height / 4 is integer division, so a height of 101 gives 25.
							path.moveTo(width * 0, height / 4 * 1);
							path.lineTo(width * 0.5f, height * 0.5f);
							break;
							case 2:
							path.moveTo(width * 0, height * 0.5f);
							path.lineTo(width * 0.5f, height * 0.5f);
							break;
							
							case 3:
							path.moveTo(width * 0, height / 4 * 3);
							path.lineTo(width * 0.5f, height * 0.5f);
							break;
							default:
							path.moveTo(width * 0.5f, height * 0.5f);
							break;
						}
					} else {
						path.moveTo(width * 0.5f, height * 0.5f);
					}

					// The last item gets no right half. For other items, an unknown code adds no
					// segment, leaving only the left half.
					Object isLastItem = getTag(R.id.tag_is_last_translation_item);
					if (isLastItem == null || !(isLastItem instanceof Boolean) ||!(Boolean)isLastItem) {
						// Right codes end at the right edge: 1 is three quarters down, 2 is the
						// middle, and 3 is a quarter down. Worked example with width 200, height
						// 100, previous code 1 and current code 3: the path runs (0,25) to
						// (100,50) to (200,25).
						switch (Right) {
							case 1:
								path.lineTo(width * 1.0f, height / 4 * 3);
								break;
							case 2:

								path.lineTo(width * 1.0f, height * 0.5f);
								break;

							case 3:
								path.lineTo(width * 1.0f, height / 4 * 1);
								break;
						}
					}
					canvas.drawPath(path,paint);
					MyLog.d(TAG, "prePosition:"+prePos+",currPosition:"+position+",Left:"+Left+",Right:"+Right);
				}
			}

		}
	}

	/**
	 * Only logs the action; returning false leaves every touch unconsumed by this view.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		MyLog.d(TAG, "onTouchEvent:" + event.getAction());
		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:

			break;

		case MotionEvent.ACTION_MOVE:

			break;

		case MotionEvent.ACTION_UP:

			break;

		}
		return false;
	}
}
