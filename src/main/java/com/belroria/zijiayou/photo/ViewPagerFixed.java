package com.belroria.zijiayou.photo;

import android.content.Context;
import android.util.AttributeSet;

import com.belroria.carinternet.photoview.HackyViewPager;

/**
 * 放PhotoView的ViewPager，与carinternet.photoview.HackyViewPager是同一个东西
 */
public class ViewPagerFixed extends HackyViewPager {

    public ViewPagerFixed(Context context) {
        super(context);
    }

    public ViewPagerFixed(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
