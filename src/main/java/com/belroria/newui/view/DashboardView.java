package com.belroria.newui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * 车速仪表盘：0–MAX_VALUE km/h 的 240 度刻度弧，指针指向实时车速，中间显示车速数字。
 * setPointerRadius 设置指针长度（dp），setRealTimeValue 设置车速。
 */
public class DashboardView extends View {
	private static final int MAX_VALUE = 240;
	private static final float START_ANGLE = 150;
	private static final float SWEEP_ANGLE = 240;
	private static final int SECTIONS = 12;

	private Paint arcPaint;
	private Paint scalePaint;
	private Paint pointerPaint;
	private Paint textPaint;
	private final RectF arcRect = new RectF();
	private float pointerRadius;
	private float realTimeValue;

	public DashboardView(Context context) {
		this(context, null);
	}

	public DashboardView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DashboardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		arcPaint.setStyle(Paint.Style.STROKE);
		arcPaint.setStrokeWidth(dp(4));
		arcPaint.setColor(Color.parseColor("#1cb2ff"));
		scalePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		scalePaint.setStrokeWidth(dp(2));
		scalePaint.setColor(Color.WHITE);
		scalePaint.setTextSize(dp(10));
		scalePaint.setTextAlign(Paint.Align.CENTER);
		pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		pointerPaint.setStrokeWidth(dp(3));
		pointerPaint.setStrokeCap(Paint.Cap.ROUND);
		pointerPaint.setColor(Color.parseColor("#ff6a00"));
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(dp(28));
		textPaint.setTextAlign(Paint.Align.CENTER);
		pointerRadius = dp(80);
	}

	private float dp(float value) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	/**
	 * 指针长度，单位 dp
	 */
	public void setPointerRadius(int radius) {
		pointerRadius = dp(radius);
		invalidate();
	}

	/**
	 * 实时车速 km/h，超出量程按 0 或 MAX_VALUE 显示
	 */
	public void setRealTimeValue(float value) {
		realTimeValue = Math.max(0, Math.min(MAX_VALUE, value));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float radius = Math.min(getWidth(), getHeight()) / 2f - dp(6);
		if (radius <= 0) {
			return;
		}
		arcRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
		canvas.drawArc(arcRect, START_ANGLE, SWEEP_ANGLE, false, arcPaint);

		// 刻度与刻度值
		for (int i = 0; i <= SECTIONS; i++) {
			double angle = Math.toRadians(START_ANGLE + SWEEP_ANGLE * i / SECTIONS);
			float cos = (float) Math.cos(angle);
			float sin = (float) Math.sin(angle);
			canvas.drawLine(cx + cos * (radius - dp(10)), cy + sin * (radius - dp(10)),
					cx + cos * radius, cy + sin * radius, scalePaint);
			canvas.drawText(String.valueOf(MAX_VALUE * i / SECTIONS),
					cx + cos * (radius - dp(22)), cy + sin * (radius - dp(22)) + dp(4), scalePaint);
		}

		// 指针
		float length = Math.min(pointerRadius, radius - dp(12));
		double angle = Math.toRadians(START_ANGLE + SWEEP_ANGLE * realTimeValue / MAX_VALUE);
		canvas.drawLine(cx, cy, cx + (float) Math.cos(angle) * length, cy + (float) Math.sin(angle) * length, pointerPaint);
		canvas.drawCircle(cx, cy, dp(5), pointerPaint);

		canvas.drawText(String.valueOf((int) realTimeValue), cx, cy + radius / 2, textPaint);
		canvas.drawText("km/h", cx, cy + radius / 2 + dp(14), scalePaint);
	}
}
