/*
 * Wraps the map view with a touch switch. Every constructor enables touch through initUI, and
 * setCanTouch(false) makes onInterceptTouchEvent claim each gesture, so child views stop receiving
 * it.
 */
package com.belroria.navigation.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.MapView;

public class MapExView extends MapView {

	public MapExView(Context context) {
		super(context);
		initUI(context);
	}

	public MapExView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initUI(context);
	}

	public MapExView(Context context, AMapOptions ampOption) {
		super(context, ampOption);
		initUI(context);
	}

	public MapExView(Context context, AttributeSet attrs, int flag) {
		super(context, attrs, flag);
		initUI(context);
	}

	void initUI(Context context) {
		bCanTouch = true;

	}

	private boolean bCanTouch;

	public void setCanTouch(boolean bCan) {
		bCanTouch = bCan;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning true sends the gesture to this view's own onTouchEvent, which only passes it
		// on to the map view's handler.
		return !bCanTouch ? true : super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

}
