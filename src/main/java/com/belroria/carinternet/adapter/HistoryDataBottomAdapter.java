/*
 * Supplies the items of a horizontal bar of month choices, where exactly one item is styled as
 * selected. getView fills each row from the item's name and styles it by comparing its position
 * with mSelectPosition. setSelectPosition lets the caller restyle the old and new views directly,
 * without rebuilding the list. Background drawables are loaded lazily and then shared by every
 * item.
 */
package com.belroria.carinternet.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.belroria.carinternet.R;
import com.belroria.carinternet.bean.HistoryDataMonth;

public class HistoryDataBottomAdapter extends ArrayAdapter<HistoryDataMonth> {
	private Drawable mNormalDrawable;
	private Drawable mSelectedDrawable;
	/**
	 * Defaults to 0, so the first month appears selected until setSelectPosition is called.
	 */
	private int mSelectPosition = 0;
	private LayoutInflater mInflater;
	private int mDarkGreyColor;
	private int mLightGreyColor;
	private int mNormalTextSize;
	private int mLargestTextSize;

	public HistoryDataBottomAdapter(Context context, int resource) {
		super(context, resource);
		mInflater = LayoutInflater.from(context);
		mDarkGreyColor = context.getResources().getColor(
				R.color.text_dark_grey_color);
		mLightGreyColor = context.getResources().getColor(
				R.color.text_light_grey_color);
		// Sizes are read as pixel offsets and applied later with COMPLEX_UNIT_PX, so no second
		// density scaling happens.
		mNormalTextSize = context.getResources().getDimensionPixelOffset(
				R.dimen.text_size_normal);
		mLargestTextSize = context.getResources().getDimensionPixelOffset(
				R.dimen.text_largest_size);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.history_data_bottom_item,
					parent, false);
		}
		// Stores the position on the row so a click handler can recover which month the view
		// shows.
		convertView.setTag(position);
		TextView textView = (TextView) convertView.findViewById(R.id.text);
		textView.setText(getItem(position).getName());
		// Style is set on every bind because recycled rows keep the style of whatever item they
		// showed before.
		updateItemStatus(textView, position);
		return convertView;
	}

	private void updateItemStatus(TextView v, int position) {
		if (mSelectPosition == position) {
			// 已选中
			setTextStyle(v, false);
		} else {
			setTextStyle(v, true);
		}
	}

	private void setTextStyle(TextView v, boolean isNormal) {
		// Normal items get the light grey colour and the normal size; the selected item gets dark
		// grey and the largest size.
		if (isNormal) {
			v.setBackgroundDrawable(getNormalDrawable());
			v.setTextColor(mLightGreyColor);
			v.setTextSize(TypedValue.COMPLEX_UNIT_PX, mNormalTextSize);
		} else {
			v.setBackgroundDrawable(getSelectedDrawable());
			v.setTextColor(mDarkGreyColor);
			v.setTextSize(TypedValue.COMPLEX_UNIT_PX, mLargestTextSize);
		}
	}

	/**
	 * 未选中背景
	 */
	private Drawable getNormalDrawable() {
		if (mNormalDrawable == null) {
			mNormalDrawable = getContext().getResources().getDrawable(
					R.drawable.chart_bottom_bg_normal);
		}
		return mNormalDrawable;
	}

	/**
	 * 选中背景
	 */
	private Drawable getSelectedDrawable() {
		if (mSelectedDrawable == null) {
			mSelectedDrawable = getContext().getResources().getDrawable(
					R.drawable.chart_bottom_bg_selected);
		}
		return mSelectedDrawable;
	}

	public int getSelectPosition() {
		return mSelectPosition;
	}

	/**
	 * Updates the stored position first so later getView calls agree with the restyled views;
	 * lastSelView may be null when nothing was shown selected before, but convertView must be
	 * non-null.
	 */
	public void setSelectPosition(View lastSelView, View convertView,
			int selectPosition) {
		this.mSelectPosition = selectPosition;
		if (lastSelView != null) {
			TextView textView = (TextView) lastSelView.findViewById(R.id.text);
			setTextStyle(textView, true);
		}
		TextView textView = (TextView) convertView.findViewById(R.id.text);
		setTextStyle(textView, false);

	}
}
