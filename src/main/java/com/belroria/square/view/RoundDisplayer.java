package com.belroria.square.view;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * 圆形/圆角显示图片（UIL的BitmapDisplayer）：roundPixels为圆角半径（像素），
 * 小于等于0时按图片短边裁成圆形（头像）
 */
public class RoundDisplayer implements BitmapDisplayer {

	private final int roundPixels;

	public RoundDisplayer(int roundPixels) {
		this.roundPixels = roundPixels;
	}

	@Override
	public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
		imageAware.setImageBitmap(round(bitmap));
	}

	private Bitmap round(Bitmap source) {
		int width = source.getWidth();
		int height = source.getHeight();
		float radius = roundPixels;
		float left = 0;
		float top = 0;
		if (roundPixels <= 0) {
			// 裁取居中的正方形
			int size = Math.min(width, height);
			left = (width - size) / 2f;
			top = (height - size) / 2f;
			width = size;
			height = size;
			radius = size / 2f;
		}
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		Matrix matrix = new Matrix();
		matrix.setTranslate(-left, -top);
		shader.setLocalMatrix(matrix);
		paint.setShader(shader);
		canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
		return output;
	}
}
