/*
 * Pages the square's top banner, one SquareHotGalleryFragment per entry. When actionList is set it
 * takes precedence over topList, and each page's entity is attached in instantiateItem. The
 * setters only swap the lists, so the pager shows the change after notifyDataSetChanged.
 */
package com.belroria.square.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.belroria.carinternet.utils.MyLog;
import com.belroria.square.entity.SquareHot;
import com.belroria.square.fragment.SquareHotGalleryFragment;
import com.belroria.zijiayou.entity.ActionInfo;

import java.util.List;

/**
 * 顶部广告栏
 */
public class SquareHeaderAdapter extends FragmentStatePagerAdapter {

	public static final String TAG = "SquareHeaderAdapter";
	private List<ActionInfo> actionList;
	private List<SquareHot> topList;

	public SquareHeaderAdapter(FragmentManager fm) {
		super(fm);
	}

	public void setActionList(List<ActionInfo> actionList) {
		this.actionList = actionList;
	}

	public void reloadData(List<SquareHot> topList) {
		this.topList = topList;
	}

	@Override
	public Fragment getItem(int position) {
		// Returns a blank fragment; its data is set in instantiateItem, so fragments restored from
		// state get it too.
		MyLog.d(TAG, "getItem position:" + position);
		return new SquareHotGalleryFragment();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		MyLog.d(TAG, "instantiateItem position:" + position);
		Object mEntityPara = null;
		// position indexes the same list that getCount counted, so it stays within that list's
		// size.
		if (null != actionList)
			mEntityPara = actionList.get(position);
		else if (null != topList)
			mEntityPara = topList.get(position);
		SquareHotGalleryFragment fragment = (SquareHotGalleryFragment) super
				.instantiateItem(container, position);
		fragment.setmEntityPara(mEntityPara);
		return fragment;
	}

	@Override
	public int getCount() {
		// Null lists count as zero pages.
		return (null != actionList ? actionList.size()
				: (null != topList ? topList.size() : 0));
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
		MyLog.d(TAG, "destroyItem position:" + position);
	}

	/**
	 * notifyDataSetChanged 时重建所有页面
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

}
