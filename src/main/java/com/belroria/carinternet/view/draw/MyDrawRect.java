/*
 * Fills a single rectangle with a half-transparent colour, alpha 128 of 255.
 */
package com.belroria.carinternet.view.draw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

public class MyDrawRect extends View {    
    /**
     * Only the constructors taking a Rect set this, and onDraw passes it straight to drawRect.
     */
    Rect rect=null;

    int r,g,b;
    public MyDrawRect(Context context) {    
        super(context);
    }
    
    public MyDrawRect(Context context,Rect rect_paichu) {    
        super(context);
        rect = rect_paichu;
    }
    
    public MyDrawRect(Context context,Rect rect_paichu,int r,int g,int b) {    
        super(context);
        rect = rect_paichu;
        this.r = r;
        this.g = g;
        this.b = b;
    }
    
    
    
    @Override    
    public void onDraw(Canvas canvas) {     
        Paint p = new Paint();
     
        p.setStyle(Paint.Style.FILL);
        // The colour fields default to 0, so the constructors without colours draw in the fallback
        // colour 0,138,164. An explicit 0,0,0 does the same.
        if(r== 0 && g==0 && b==0){
            p.setARGB(128, 0,138,164);            
        }
        else{
            p.setARGB(128, r, g, b);
        }
    
    	canvas.drawRect(rect, p);
    }    
}
