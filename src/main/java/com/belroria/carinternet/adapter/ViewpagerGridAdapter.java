/*
 * Supplies one page of an icon grid, at most eight cells per page. The constructor copies the
 * image and string resource IDs for that page out of the full lists and marks every cell as
 * unselected. getView inflates a cell or reuses one, sets its label from the string resource and
 * builds its icon with makeBmp. makeBmp lays a checked overlay over the image when the cell is
 * selected. changeState flips a cell only in multi-select mode and then redraws the grid, and
 * getSelectCount counts the selected cells.
 */
package com.belroria.carinternet.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belroria.carinternet.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ViewpagerGridAdapter extends BaseAdapter {
	private List<Integer> mList;
	private List<Integer> mListStr;
	private Context mContext;
	private ArrayList<Integer> imageIDs = new ArrayList<Integer>();
	/**
	 * Selection flag per cell, keyed by page-local position 0..count-1, not by index in the full
	 * list.
	 */
	private HashMap<Integer, Boolean> imageStatues = new HashMap<Integer, Boolean>();
	private boolean isMultiSelect;// 是否可以多选
	public static final int APP_PAGE_SIZE = 8;
	private int page;

	public ViewpagerGridAdapter(Context context, List<Integer> list,
			List<Integer> listStr, int page,boolean isMultiSelect) {
		this.mContext = context;
		this.isMultiSelect=isMultiSelect;
		mList = new ArrayList<Integer>();
		mListStr = new ArrayList<Integer>();
		this.page = page;
		// Example: page 2 gives startIndex 16 and endIndex 24, so items 16..23 are copied. The
		// loop also stops at list.size(), so a last page may hold fewer than eight items and a
		// page past the end holds none. listStr must be at least as long as list over the copied
		// range.
		int startIndex = page * APP_PAGE_SIZE;
		int endIndex = startIndex + APP_PAGE_SIZE;
		for (int i = startIndex; i < list.size() && i < endIndex; i++) {
			mList.add(list.get(i));
			mListStr.add(listStr.get(i));
		}

		// imageIDs holds the same IDs as mList, in the same order, so page-local positions index
		// both.
		for (int i = 0; i < mList.size(); i++) {
			imageIDs.add(mList.get(i));
		}
		for (int i = 0; i < imageIDs.size(); i++) {
			imageStatues.put(i, false);
		}

	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// 复用convertView
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.grid_item, null);
			holder.iv_image = (ImageView) convertView
					.findViewById(R.id.iv_image);
			holder.tv_text = (TextView) convertView.findViewById(R.id.tv_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// position is page-local, so it indexes the copied lists directly.
		holder.tv_text.setText(mContext.getResources().getString(
				mListStr.get(position)));
		holder.iv_image.setImageDrawable(makeBmp(
				imageIDs.get(position),imageStatues.get(position)));
		return convertView;
	}

	private LayerDrawable makeBmp(int id,boolean isSelected) {

		// The cast requires id to resolve to a BitmapDrawable.
		BitmapDrawable drawable = (BitmapDrawable) mContext.getResources()
				.getDrawable(id);
		Bitmap bitmap1 = drawable.getBitmap();

		Bitmap bitmap2 = null;
		// When the cell is not selected, bitmap2 stays null and the overlay layer is built from
		// it.
		if (isSelected) {
			bitmap2 = BitmapFactory.decodeResource(mContext.getResources(),
					R.drawable.checked_press_bg);
		}
		Drawable[] array = new Drawable[2];
		array[0] = new BitmapDrawable(bitmap1);
		array[1] = new BitmapDrawable(bitmap2);
		// Layer 0 is the icon; layer 1, the overlay, is drawn above it.
		LayerDrawable la = new LayerDrawable(array);
		// 第一层为 0 来设置bitmap1的边距(即设置bitmap1 的位置)
		la.setLayerInset(0, 0, 0, 0, 0);
		la.setLayerInset(0, 0, 0, 0, 0);
		return la;
	}

	
	/**
	 * 根据传进来的数据改变对应的状态图标
	 * 
	 * */
	public void changeState(int pos) {
		// In single-select mode the flag is left unchanged and only the redraw happens. pos must
		// be a key from 0..count-1, or get returns null and unboxing it throws.
		if (isMultiSelect) {
			imageStatues.put(pos, !imageStatues.get(pos));
		}
		notifyDataSetChanged();
	}
	/**
	 * 获得已选择的数量
	 * @return
	 */
	public  int getSelectCount() {
		int count=0;
		// Counts true values across all cells; an empty page returns 0.
		if(imageStatues!=null&&imageStatues.size()>0){
			Iterator<Map.Entry<Integer, Boolean>> iterator = imageStatues.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<Integer, Boolean> next = iterator.next();
				boolean isSelected = next.getValue();
				if(isSelected){
					count++;
				}
			}
		}
		return count;
		
	}

	static class ViewHolder {
		ImageView iv_image;
		TextView tv_text;
	}
}
