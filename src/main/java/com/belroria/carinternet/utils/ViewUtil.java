/*
 * Reads layout_width and layout_height from attrs in the Android namespace and logs them; every
 * path returns null, and the branches for dp, px and other width suffixes are empty.
 */
package com.belroria.carinternet.utils;

import android.util.AttributeSet;

public class ViewUtil {

	/**
	 * 读取布局宽高属性，目前始终返回null
	 */
	public float[] getLayoutWidthAndHeight(AttributeSet attrs) {
		String strW = attrs.getAttributeValue(
				"http://schemas.android.com/apk/res/android", "layout_width");
		String strH = attrs.getAttributeValue(
				"http://schemas.android.com/apk/res/android", "layout_height");

		MyLog.e("", "strW | strH = " + strW + " " + strH);
		if (strW == null) {
			return null;
		}
		if (strW.endsWith("dp")) {

		} else if(strW.endsWith("px")){
			
		} else {
			
		}
		
		return null;
	}

}
