/*
 * Draws one line of white text in a size computed by DensityUtil from 12.44 and getBiLv. The text
 * is centred horizontally on a given rectangle or on x. Its baseline sits above y by
 * DensityUtil.dip2px of 3.5555 times getBiLv.
 */
package com.belroria.carinternet.view.draw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.view.View;

import com.belroria.carinternet.utils.DensityUtil;

public class MyDrawText extends View{
	Rect rect;
	String text;
	Context context;
	boolean flag;
	
	float x,y;
	public MyDrawText(Context context) {    
        super(context);
    }
	
	public MyDrawText(Context context,Rect rect,float x,float y,String text,boolean flag)
	{
		super(context);
		this.context = context;
		this.rect = rect;
		this.text = text;
		this.flag = flag;
		this.x = x;
		this.y = y;
	}
	
	@Override    
    public void onDraw(Canvas canvas) {
		Rect r = rect;
		Paint p = new Paint();   
		p.setStyle(Paint.Style.FILL); 
        p.setColor(Color.WHITE);
        p.setTextSize(DensityUtil.spTopx(12.44f*DensityUtil.getBiLv(context),context));
        // With CENTER alignment, the x passed to drawText is the middle of the text, so
        // rect.centerX() centres it over the rectangle. Only the rectangle's horizontal centre is
        // used; the vertical position always comes from y.
        p.setTextAlign(Align.CENTER);
        if(r!=null)
        {
        	canvas.drawText(text, r.centerX() , y - DensityUtil.dip2px(context, 3.5555f *DensityUtil.getBiLv(context) ), p);
        }
        else{
            canvas.drawText(text, x, y -DensityUtil.dip2px(context,3.5555f*DensityUtil.getBiLv(context)), p);
        }
	}
}
