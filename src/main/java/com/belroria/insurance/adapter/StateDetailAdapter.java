/*
 * Binds a list of daily park-detail records to timeline rows, one row per day. Each row shows the
 * day of the month, the weekday, a status text chosen by the record's stat code, a circle image
 * that differs for today's record, and connector lines that are hidden on the last row. Rows
 * follow the view-holder pattern: child views are looked up once when a row is inflated and cached
 * in its tag, and every field is reset on each bind because rows are recycled.
 */
package com.belroria.insurance.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belroria.carinternet.R;
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.insurance.entity.ParkDetailEntity;

import java.util.Date;
import java.util.List;

public class StateDetailAdapter extends BaseAdapter {
	/**
	 * Held by reference and not copied, so the caller's later changes to this list show up once
	 * the adapter is notified.
	 */
	private List<ParkDetailEntity> parkDetailEntities;
	private Context mContext;

	public StateDetailAdapter(List<ParkDetailEntity> historyEntities, Context mContext) {
		this.parkDetailEntities = historyEntities;
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		// A null or empty list counts as zero rows, so getView is never asked for a row of a null
		// list.
		return (parkDetailEntities == null || parkDetailEntities.size() <= 0) ? 0 : parkDetailEntities.size();
	}

	@Override
	public Object getItem(int position) {
		return (parkDetailEntities == null || parkDetailEntities.size() <= 0) ? null : parkDetailEntities.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_statement, null);
			viewHolder = new ViewHolder();
			viewHolder.tv_day = (TextView) convertView.findViewById(R.id.tv_day);
			viewHolder.tv_week = (TextView) convertView.findViewById(R.id.tv_week);
			viewHolder.tv_status = (TextView) convertView.findViewById(R.id.status);
			viewHolder.iv_bg = (ImageView) convertView.findViewById(R.id.img_circle);
			viewHolder.line = convertView.findViewById(R.id.line);
			viewHolder.o_line = convertView.findViewById(R.id.o_line);
			// The holder is stored in the tag so a recycled row skips the findViewById lookups in
			// the else branch.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		ParkDetailEntity parkDetailEntity = parkDetailEntities.get(position);
		//得到日
		int day = DateUtil.getDay(parkDetailEntity.day + " 00:00:00");
		// The int is turned into a String because setText(int) would treat the number as a string
		// resource id.
		viewHolder.tv_day.setText(day + "");
		viewHolder.tv_week.setText(DateUtil.getWeekCn(DateUtil.getDate(parkDetailEntity.day + " 00:00:00")));

		// Codes 0 to 4 each map to their own string, and any other code, negative ones included,
		// falls through to the no-status text.
		switch (parkDetailEntity.stat) {
			case 0:
				viewHolder.tv_status.setText(mContext.getString(R.string.insurance_statement_over));
				break;
			case 1:
				viewHolder.tv_status.setText(mContext.getString(R.string.insurance_car_stop));
				break;
			case 2:
				viewHolder.tv_status.setText(mContext.getString(R.string.insurance_offline));
				break;
			case 3:
				viewHolder.tv_status.setText(mContext.getString(R.string.insurance_status_start));
				break;
			case 4:
				viewHolder.tv_status.setText(mContext.getString(R.string.insurance_status_stop));
				break;
			default:
				viewHolder.tv_status.setText(mContext.getString(R.string.insurance_no_status));
				break;
		}

		// Today is detected by string equality, so the record's day must use exactly the format
		// that getStringYMD produces.
		if (DateUtil.getStringYMD(new Date()).equals(parkDetailEntity.day)) {
			//是当天
			viewHolder.iv_bg.setImageResource(R.drawable.insurance_circle_darkblue);
			// The gradient spans the text view's height, which is still zero before layout, so the
			// shader is built in a one-shot global layout listener.
			viewHolder.tv_day.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					// This is a vertical gradient between two fixed colors from the top to the
					// bottom of the text view, and CLAMP keeps the end colors beyond those bounds.
					Shader mShader = new LinearGradient(0, 0, 0, viewHolder.tv_day.getHeight(), Color.parseColor("#70fc9c"), Color.parseColor("#1db3fd"), Shader.TileMode.CLAMP);
					viewHolder.tv_day.getPaint().setShader(mShader);
					viewHolder.tv_day.getPaint().setStrokeWidth(1);
					// The listener removes itself, so the shader is built once per bind rather
					// than again on every later layout pass.
					viewHolder.tv_day.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
			});
		} else {
			viewHolder.iv_bg.setImageResource(R.drawable.insurance_circle_blue);
			// A recycled row may still carry the gradient from a today row, so the shader is
			// cleared and the view redrawn in the plain color.
			viewHolder.tv_day.getPaint().setShader(null);
			viewHolder.tv_day.invalidate();
		}

		// Lines are shown again on every other row because a recycled view may come from a last
		// row where they were hidden.
		if (position == parkDetailEntities.size() - 1) {
			viewHolder.line.setVisibility(View.GONE);
			viewHolder.o_line.setVisibility(View.GONE);
		} else {
			viewHolder.line.setVisibility(View.VISIBLE);
			viewHolder.o_line.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	class ViewHolder {
		TextView tv_day;
		TextView tv_week;
		TextView tv_status;
		ImageView iv_bg;
		View line;
		View o_line;
	}
}
