package com.belroria.insurance.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belroria.carinternet.R;
import com.belroria.carinternet.utils.StringUtils;
import com.belroria.insurance.entity.CarEntity;

import java.util.List;

/**
 * 我的车辆列表：车牌(新车显示"新车未上牌")、车主、车型；勾选标记由页面在点击时显示
 */
public class InsuranceListAdapter extends BaseAdapter {

	private Context context;
	private List<CarEntity> carEntities;

	public InsuranceListAdapter(Context context, List<CarEntity> carEntities) {
		this.context = context;
		this.carEntities = carEntities;
	}

	@Override
	public int getCount() {
		return carEntities == null ? 0 : carEntities.size();
	}

	@Override
	public Object getItem(int position) {
		return carEntities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.insurance_item_car_list, parent, false);
			viewHolder.tv_plate = (TextView) convertView.findViewById(R.id.tv_plate);
			viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
			viewHolder.iv_chk = (ImageView) convertView.findViewById(R.id.iv_chk);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.iv_chk.setVisibility(View.INVISIBLE);
		CarEntity carEntity = carEntities.get(position);
		String plate = StringUtils.isValid(carEntity.plate) ? carEntity.getPlate() : "";
		viewHolder.tv_plate.setText("*-*".equals(plate) ? "新车未上牌" : plate);
		viewHolder.tv_name.setText(carEntity.name);
		viewHolder.tv_desc.setText(StringUtils.isValid(carEntity.model_desc) ? carEntity.model_desc.trim() : "");
		return convertView;
	}

	static class ViewHolder {
		TextView tv_plate;
		TextView tv_name;
		TextView tv_desc;
		ImageView iv_chk;
	}
}
