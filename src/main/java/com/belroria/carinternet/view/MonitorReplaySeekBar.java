/*
 * A replay seek bar that draws extra marks over the standard track. It draws either left and right
 * bracket images at positions captured from the current progress by notifyDownloadStart and
 * notifyDownloadEnd, or, when neither is set, white vertical lines at the fractional positions
 * given to setMarkerPosition. Captured positions are in pixels, computed as width divided by max
 * times progress. Drawing sizes scale by a factor taken from the screen size against a 480 by 800
 * baseline.
 */
package com.belroria.carinternet.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.SeekBar;

import com.belroria.carinternet.R;

import java.util.List;

public class MonitorReplaySeekBar extends SeekBar{
	private String TAG="MonitorHistoryProgress";
	private progressListener progressListener;
	private float yOffset;
	protected Paint paint;
	private float ratio;
	private int popX;
	private int startX;
	private int endX;
	private boolean isStart=false;
	private boolean isEnd=false;
	private Context context;
	private List<Float> markerPosition;
	public interface progressListener{
		public void canvasMarkerPosition(float left,float right);
	}

	public MonitorReplaySeekBar(Context context) {
		super(context);
	}
	
	public MonitorReplaySeekBar(Context context, AttributeSet attrs){
		super(context, attrs);
		init(context);
	}

	/**
	 * Needs an Activity context because of the cast. The scale is the smaller of the two axis
	 * ratios: a 1080 by 1920 screen gives 2.25 and 2.4, so ratio is 2.25 and yOffset is 40.5.
	 */
	private void init(Context context) {
		this.context = context;
	  	DisplayMetrics mDisplayMetrics = new DisplayMetrics();  
	  	((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);  
	  	int G_SCR_W = mDisplayMetrics.widthPixels;  
	  	int G_SCR_H = mDisplayMetrics.heightPixels;
		float ratioWidth = (float)G_SCR_W/480;
		float ratioHeight = (float)G_SCR_H/800;
		ratio = Math.min(ratioWidth, ratioHeight);
		yOffset = 18 * ratio;
	}
	@Override
	synchronized protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float blueBar_endX = (float) getWidth() / getMax() * getProgress();
		// Bracket images take precedence, and marker lines draw only when neither flag is set. An
		// endX of 0 counts as no end mark, while a startX of 0 still draws at the left edge.
		if (isStart||isEnd) {
			if (startX>=0) {
				Bitmap bmp=BitmapFactory.decodeResource(getResources(), R.drawable.u_down_left);
				drawImage(canvas, bmp, startX, 0, bmp.getWidth(), getHeight(), bmp.getWidth(),getHeight());
			}
			if (endX>0) {
				Bitmap bmp=BitmapFactory.decodeResource(getResources(), R.drawable.u_down_right);
				drawImage(canvas, bmp, endX, 0, bmp.getWidth(), getHeight(), bmp.getWidth(),getHeight());
			}
		}else{
			if (markerPosition!=null) {
				drawSpaceLine(canvas);
			}
		}
	}
	public static void drawImage(Canvas canvas, Bitmap blt, int x, int y,
			int w, int h, int bx, int by) {
		Rect src = new Rect();// 图片 >>原始尺寸
		Rect dst = new Rect();// 屏幕 >>屏幕尺寸

		src.left = bx;
		src.top = by;
		src.right = bx + w;
		src.bottom = by + h;

		dst.left = x;
		dst.top = y;
		dst.right = x + w;
		dst.bottom = y + h;
		canvas.drawBitmap(blt, null, dst, null);
	}
	private void drawSpaceLine(Canvas canvas) {
		paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(5 * ratio);

		float blueBar_endY = 20 + yOffset;
		for (int i = 0; i < markerPosition.size(); i++) {
			float width = getWidth();
			// Each marker is a fraction of the width. For example, 0.25 on a 600 px bar draws at x
			// 150, running from the top down to 20 plus yOffset.
			int markerX = (int) (width * markerPosition.get(i));
			canvas.drawLine(markerX, 0, markerX, blueBar_endY, paint);
		}
	}
	public void setProgressListener(MonitorReplaySeekBar.progressListener progressListener) {
		this.progressListener=progressListener;
	}
	public void notifyDownloadStart(){
		isStart=true;
		// Pixel position of the thumb. For example, width 600, max 100 and progress 40 give 240;
		// the float division keeps the value exact until it is truncated.
		startX=(int) ((float)getWidth()/getMax()*getProgress());
	}
	public void notifyDownloadEnd(){
		isEnd=true;
		endX=(int) ((float)getWidth()/getMax()*getProgress());
	}
	public void notifyPop(){
		popX=(int) ((float)getWidth()/getMax()*getProgress());
		if (progressListener!=null) {
			// Only the left argument carries the position. The right one is always 0.
			progressListener.canvasMarkerPosition(popX,0);
		}
	}
	public void notifyRemoveEnd(){
		isEnd=false;
		endX=0;
	}
	public void notifyRemoveDownload(){
		isEnd=false;
		isStart=false;
		endX=0;
		startX=0;
	}
	public void setMarkerPosition(List<Float> markerPosition){
		// A null list is ignored, so the previous markers stay in place.
		if (markerPosition!=null) {
			this.markerPosition=markerPosition;
		}
	}
}
