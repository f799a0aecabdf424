package com.belroria.square.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 看大图的ViewPager适配器：每页一个现成的View
 */
public class ImageInfoPagerAdapter extends PagerAdapter {

	private ArrayList<View> listViews;

	public ImageInfoPagerAdapter(ArrayList<View> listViews) {
		this.listViews = listViews == null ? new ArrayList<View>() : listViews;
	}

	@Override
	public int getCount() {
		return listViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = listViews.get(position);
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view, 0);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
