/*
 * Progress bar that can set its layout params to the pixel size of the app_loading_001 drawable
 * and center itself in a LinearLayout or FrameLayout parent.
 */
package com.belroria.carinternet.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.belroria.carinternet.R;

public class MyProgressBar extends ProgressBar {

    public MyProgressBar(Context context) {
        super(context);
    }

    public MyProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 初始化布局参数
     * @param n 布局参数类型
     */
    public void init(int n){
    	// The bitmap is decoded only to read its width and height. The chosen params class has to
    	// match the parent layout, and any n other than the two TYPE constants leaves the current
    	// params unchanged.
    	Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.app_loading_001);
    	int h = bm.getHeight();
    	int w = bm.getWidth();
    	switch (n) {
		case TYPE_LINEARLAYOUT_LAYOUTPARAMS:
			LinearLayout.LayoutParams flp = new LinearLayout.LayoutParams(w, h);
	    	flp.gravity = Gravity.CENTER;
	    	setLayoutParams(flp);
			break;
		case TYPE_FRAMELAYOUT_LAYOUTPARAMS:
			FrameLayout.LayoutParams flp2 = new FrameLayout.LayoutParams(w, h);
			flp2.gravity = Gravity.CENTER;
			setLayoutParams(flp2);
			break;
		}
    }
    
    /**
     * Values accepted by init, each selecting a LayoutParams class.
     */
    public static final int TYPE_LINEARLAYOUT_LAYOUTPARAMS = 1;
    public static final int TYPE_FRAMELAYOUT_LAYOUTPARAMS = 2;
}
