package com.belroria.carinternet.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * ViewPager 的通用适配器：每页就是列表里对应位置的 View。
 */
public class PagerAdapter extends android.support.v4.view.PagerAdapter {

    protected Context mContext;
    protected List<? extends View> mViews;

    public PagerAdapter(Context context, List<? extends View> views) {
        mContext = context;
        mViews = views;
    }

    @Override
    public int getCount() {
        return mViews != null ? mViews.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mViews.get(position);
        // 同一个 View 只能有一个父容器
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
