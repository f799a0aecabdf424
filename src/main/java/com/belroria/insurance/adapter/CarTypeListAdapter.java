/*
 * Adapter for a single-choice list of car types, where the row whose position equals selected
 * shows a check image.
 */
package com.belroria.insurance.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belroria.carinternet.R;
import com.belroria.insurance.entity.CarTypeEntity;

import java.util.List;

public class CarTypeListAdapter extends BaseAdapter {
	private Context		context;
	private List<CarTypeEntity>	carEntities;
	public CarTypeListAdapter(Context context, List<CarTypeEntity> carEntities) {
		this.context = context;
		this.carEntities = carEntities;
	}
	/**
	 * Only swaps the list reference; the caller must call notifyDataSetChanged for the list to
	 * redraw.
	 */
	public void resetData(List<CarTypeEntity> carEntities) {
		this.carEntities = carEntities;
	}
	@Override
	public int getCount() {
		return carEntities.size();
	}
	@Override
	public Object getItem(int position) {
		return carEntities.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Position of the checked row, 0 by default so the first row starts checked; setSelected
	 * likewise needs notifyDataSetChanged to show.
	 */
	private int selected=0;
	public void setSelected(int position){
		selected = position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_car_type_list, parent, false);
			viewHolder.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
			viewHolder.iv_chk = (ImageView) convertView.findViewById(R.id.iv_chk);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Both branches set visibility because a recycled row keeps the state of whatever position
		// it showed before.
		if(selected == position)
			viewHolder.iv_chk.setVisibility(View.VISIBLE);
		else
			viewHolder.iv_chk.setVisibility(View.INVISIBLE);
		CarTypeEntity carEntity = carEntities.get(position);
		// For brand "A", remark "B", 5 seats and price 9.9 the text is "A B 5座- (￥9.9)".
		viewHolder.tv_desc.setText(carEntity.brand_name + " " + carEntity.remark+" "+carEntity.vehicle_seat+"座- (￥"+carEntity.price_p+")");
		return convertView;
	}
	
	public static class ViewHolder{
		ImageView 	iv_chk;
		TextView	tv_desc;
	}

}
