/*
 * Draws one of four drawables (u_start, u_start_e, u_end, u_end_e) at the position given to the
 * constructor. The drawable is picked by type 1 to 4 on every onDraw. getImageWidth reports the
 * width of the type 1 drawable.
 */
package com.belroria.carinternet.view.draw;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.belroria.carinternet.R;

public class MyDrawDownImage extends View { 
	int returnWidth = 0;
	float left = 0;
	float top = 0;
	Resources res = getResources();	
	int type;
    public MyDrawDownImage(Context context) {    
        super(context);
    }
    
    public MyDrawDownImage(Context context,float left,float top,int type) {    
        super(context);
        this.left = left;
        this.top = top;
        this.type = type;
    }
    
    public int getImageWidth(){
    	// Decodes the resource on each call, so the width is in pixels after the density scaling
    	// that BitmapFactory.decodeResource applies.
    	Bitmap mBitmap = BitmapFactory.decodeResource(res, R.drawable.u_start);
    	return mBitmap.getWidth();
    }
   
    @Override    
    public void onDraw(Canvas canvas) {     
        Paint p = new Paint();
          
        Bitmap mBitmap = null;
        if(type ==1 )
        {
        	mBitmap = BitmapFactory.decodeResource(res, R.drawable.u_start);
        }
        else if(type ==2 )
        {
        	mBitmap = BitmapFactory.decodeResource(res, R.drawable.u_start_e);
        }
        else if(type ==3)
        {
        	mBitmap = BitmapFactory.decodeResource(res, R.drawable.u_end);
        }
        else if(type == 4)
        {
        	mBitmap = BitmapFactory.decodeResource(res, R.drawable.u_end_e);
        }
    	int width = mBitmap.getWidth();    
        canvas.drawBitmap(mBitmap, left, top, p);
    }    
    
    
    
}
