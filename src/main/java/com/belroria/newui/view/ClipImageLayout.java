package com.belroria.newui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * 头像裁剪：显示一张图片，可拖动和双指缩放，中间一个正方形裁剪框（框外变暗）。
 * setSrc 载入本地图片，clip 返回裁剪框内的图像。
 */
public class ClipImageLayout extends FrameLayout {
	/** 裁剪框距左右边的距离，dp */
	private static final int HORIZONTAL_PADDING = 20;

	private ImageView imageView;
	private BorderView borderView;
	private Bitmap bitmap;
	private final Matrix matrix = new Matrix();
	private final RectF clipRect = new RectF();
	private ScaleGestureDetector scaleDetector;
	private float lastX, lastY;
	private boolean matrixReady;

	public ClipImageLayout(Context context) {
		this(context, null);
	}

	public ClipImageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		borderView = new BorderView(context);
		addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(borderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float scale = detector.getScaleFactor();
				RectF rect = getImageRect();
				// 缩小时不能让图片小于裁剪框
				float minScale = Math.max(clipRect.width() / rect.width(), clipRect.height() / rect.height());
				if (scale < minScale) {
					scale = minScale;
				}
				matrix.postScale(scale, scale, detector.getFocusX(), detector.getFocusY());
				keepInClip();
				return true;
			}
		});
	}

	private float dp(float value) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	/**
	 * 载入本地图片（按屏幕大小采样解码）
	 */
	public void setSrc(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int maxSide = Math.max(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
		int sample = 1;
		while (options.outWidth / (sample * 2) >= maxSide || options.outHeight / (sample * 2) >= maxSide) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		bitmap = BitmapFactory.decodeFile(path, options);
		imageView.setImageBitmap(bitmap);
		matrixReady = false;
		requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		float padding = dp(HORIZONTAL_PADDING);
		float side = getWidth() - 2 * padding;
		clipRect.set(padding, (getHeight() - side) / 2, padding + side, (getHeight() + side) / 2);
		if (bitmap != null && !matrixReady && getWidth() > 0) {
			// 初始：图片铺满裁剪框并居中
			float scale = Math.max(clipRect.width() / bitmap.getWidth(), clipRect.height() / bitmap.getHeight());
			matrix.reset();
			matrix.postScale(scale, scale);
			matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2, (getHeight() - bitmap.getHeight() * scale) / 2);
			imageView.setImageMatrix(matrix);
			matrixReady = true;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (bitmap == null) {
			return false;
		}
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastX = event.getX();
				lastY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
					matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
					keepInClip();
				}
				lastX = event.getX();
				lastY = event.getY();
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// 抬起一指后以剩下的手指为拖动起点
				int index = event.getActionIndex() == 0 ? 1 : 0;
				lastX = event.getX(index);
				lastY = event.getY(index);
				break;
			default:
				break;
		}
		return true;
	}

	private RectF getImageRect() {
		RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		matrix.mapRect(rect);
		return rect;
	}

	/**
	 * 图片始终盖住裁剪框
	 */
	private void keepInClip() {
		RectF rect = getImageRect();
		float dx = 0, dy = 0;
		if (rect.left > clipRect.left) dx = clipRect.left - rect.left;
		if (rect.right < clipRect.right) dx = clipRect.right - rect.right;
		if (rect.top > clipRect.top) dy = clipRect.top - rect.top;
		if (rect.bottom < clipRect.bottom) dy = clipRect.bottom - rect.bottom;
		matrix.postTranslate(dx, dy);
		imageView.setImageMatrix(matrix);
	}

	/**
	 * 裁剪框内的图像
	 */
	public Bitmap clip() {
		Bitmap whole = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(whole);
		imageView.draw(canvas);
		Bitmap result = Bitmap.createBitmap(whole, (int) clipRect.left, (int) clipRect.top,
				(int) clipRect.width(), (int) clipRect.height());
		if (result != whole) {
			whole.recycle();
		}
		return result;
	}

	/**
	 * 裁剪框：框外半透明遮罩，框线白色
	 */
	private class BorderView extends View {
		private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Path path = new Path();

		BorderView(Context context) {
			super(context);
			maskPaint.setColor(Color.parseColor("#aa000000"));
			borderPaint.setColor(Color.WHITE);
			borderPaint.setStyle(Paint.Style.STROKE);
			borderPaint.setStrokeWidth(dp(1));
		}

		@Override
		protected void onDraw(Canvas canvas) {
			path.reset();
			path.setFillType(Path.FillType.EVEN_ODD);
			path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
			path.addRect(clipRect, Path.Direction.CW);
			canvas.drawPath(path, maskPaint);
			canvas.drawRect(clipRect, borderPaint);
		}
	}
}
