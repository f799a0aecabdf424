/*
 * Pages a fixed list of prebuilt ImageViews, adding a view to the container when its page is
 * created and removing it when the page is destroyed. A click on a page opens a detail screen for
 * the entry at the same index as the view. It opens the hot-item detail when topList has entries
 * and the trip index when actionList does. The lists come from the constructors, reloadData and
 * setActionList.
 */
package com.belroria.square.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belroria.square.activity.SquareHotDetailActivity;
import com.belroria.square.activity.TravelIndexActivity;
import com.belroria.square.entity.SquareHot;
import com.belroria.zijiayou.entity.ActionInfo;

import java.util.List;

public class HotTopAdapter extends PagerAdapter {
	private List<View> views;
	private Context mContext;
	private List<SquareHot> topList;
	private List<ActionInfo> actionList;
	public HotTopAdapter(List<View> views, Context mContext) {
		this.views = views;
		this.mContext = mContext;
	}

	public void setActionList(List<ActionInfo> actionList) {
		this.actionList = actionList;
	}

	public void reloadData(List<SquareHot> topList) {
		this.topList = topList;
	}

	public HotTopAdapter(List<View> views, List<SquareHot> topList,
			Context mContext) {
		this.views = views;
		this.topList = topList;
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		return views != null && views.size() > 0 ? views.size() : 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object o) {
		return view == o;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Taking position modulo the view count maps any page index onto an existing view; for
		// example, with 3 views, position 4 uses view 1.
		final int p = position % views.size();
		ImageView img = (ImageView) views.get(p);
		container.addView(img);
		// The listener reads topList and actionList at click time, so lists set after the page was
		// created are still used; if both lists hold entries, both activities start.
		views.get(p).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (topList != null && topList.size() > 0) {
					// Needs topList to hold an entry at index p; the same holds for actionList
					// below.
					SquareHot hot = topList.get(p);
					Intent intent = new Intent(mContext,
							SquareHotDetailActivity.class);
					intent.putExtra("data", hot);
					mContext.startActivity(intent);
				}
				if(actionList != null && actionList.size() > 0){
					ActionInfo actionInfo = actionList.get(p);
					Intent intent = new Intent(mContext,
							TravelIndexActivity.class);
					intent.putExtra("zjyid", actionInfo.zjyid);
					mContext.startActivity(intent);
				}
			}
		});

		return img;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Uses the same modulo mapping as instantiateItem, so the view removed is the one that was
		// added.
		container.removeView(views.get(position % views.size()));
	}
}
