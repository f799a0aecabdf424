package com.belroria.carinternet.adapter;

import android.view.View;

import java.util.List;

/**
 * 引导页等只有 View 列表的 ViewPager 适配器。
 */
public class ViewPagerAdapter extends PagerAdapter {

    public ViewPagerAdapter(List<View> views) {
        super(null, views);
    }
}
