/*
 * Reads a dimension resource as a float pixel value scaled for the current display.
 */
package com.belroria.carinternet.utils;

import android.content.Context;

public class ValuesUtil {
    public static float getDimensValue(Context context,int resId) {
        return (context.getResources().getDimension(resId));
    }
}
