package com.belroria.carinternet.adapter;

import android.content.Context;
import android.widget.GridView;

import java.util.List;

/**
 * 添加保养界面：每页一个保养项目的 GridView。
 */
public class AddKeepViewPagerAdapter extends PagerAdapter {

    public AddKeepViewPagerAdapter(Context context, List<GridView> gridViews) {
        super(context, gridViews);
    }
}
