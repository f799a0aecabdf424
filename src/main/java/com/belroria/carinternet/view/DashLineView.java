package com.belroria.carinternet.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 虚线：宽大于高时画横线，否则画竖线，线居中
 */
public class DashLineView extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();

	public DashLineView(Context context) {
		this(context, null);
	}

	public DashLineView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DashLineView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		float density = context.getResources().getDisplayMetrics().density;
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.parseColor("#FFBBBBBB"));
		paint.setStrokeWidth(Math.max(1, density));
		paint.setPathEffect(new DashPathEffect(new float[] { 4 * density, 3 * density }, 0));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth();
		int h = getHeight();
		path.reset();
		if (w >= h) {
			path.moveTo(0, h / 2f);
			path.lineTo(w, h / 2f);
		} else {
			path.moveTo(w / 2f, 0);
			path.lineTo(w / 2f, h);
		}
		canvas.drawPath(path, paint);
	}
}
