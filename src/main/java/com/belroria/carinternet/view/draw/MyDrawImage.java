/*
 * Draws u_down_left for type 1, and u_down_right for any other type, at the constructor's
 * position. The bitmap is stretched vertically so its height matches newHeight while its width
 * stays the same. getImageWidth reports the unscaled width of the left image.
 */
package com.belroria.carinternet.view.draw;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.View;

import com.belroria.carinternet.R;

public class MyDrawImage extends View { 
	int returnWidth = 0;
	float left = 0;
	float top = 0;
	Resources res = getResources();	
	int newHeight;
	int type;
    public MyDrawImage(Context context) {    
        super(context);
    }
    
    public MyDrawImage(Context context,float left,float top,int newheight,int type) {    
        super(context);
        this.left = left;
        this.top = top;
        this.newHeight = newheight;
        this.type = type;
    }
    
    public int getImageWidth(){
        Bitmap mBitmap = BitmapFactory.decodeResource(res, R.drawable.u_down_left);
        return mBitmap.getWidth();
    }
   
    @Override    
    public void onDraw(Canvas canvas) {     
        Paint p = new Paint();         
        Bitmap mBitmap = null;
        if(type ==1 )
        {
        	mBitmap = BitmapFactory.decodeResource(res, R.drawable.u_down_left);
        }
        else
        {
        	mBitmap = BitmapFactory.decodeResource(res, R.drawable.u_down_right);
        }
        
        int width = mBitmap.getWidth();  
        int height = mBitmap.getHeight();   
        // Keeps the unscaled width of the bitmap drawn last.
        returnWidth = width;
        // calculate the scale    
        float scaleWidth = 1;    
        // Only the height is scaled. A 40 px tall bitmap with newHeight 120 gives scaleHeight 3.0
        // and is drawn 120 px tall. The float cast keeps the ratio fractional, where integer
        // division would turn 60/40 into 1.
        float scaleHeight = ((float)newHeight) / height;  
        // create a matrix for the manipulation    
        Matrix matrix = new Matrix();    
        // resize the bit map    
        matrix.postScale(scaleWidth, scaleHeight);    
        // recreate the new Bitmap    
        Bitmap resizedBitmap = Bitmap.createBitmap(mBitmap, 0, 0,    
            width, height, matrix, true);    
    	
    	
        canvas.drawBitmap(resizedBitmap, left, top, p);
    }    
    
    
    
}
