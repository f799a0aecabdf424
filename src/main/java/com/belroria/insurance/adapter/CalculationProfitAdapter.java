package com.belroria.insurance.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belroria.carinternet.R;

import java.util.List;

/**
 * 奖励收益表：每行是用"，"隔开的三列(不开车天数，奖励金额，奖励比例)，第一行为表头
 */
public class CalculationProfitAdapter extends BaseAdapter {

	private static final String SEPARATOR = "，";

	private Context context;
	private List<String> data;

	public CalculationProfitAdapter(Context context, List<String> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.insurance_item_calculation_profit, parent, false);
		}
		TextView tv_one = (TextView) convertView.findViewById(R.id.tv_one);
		TextView tv_two = (TextView) convertView.findViewById(R.id.tv_two);
		TextView tv_three = (TextView) convertView.findViewById(R.id.tv_three);
		String[] columns = data.get(position).split(SEPARATOR);
		tv_one.setText(columns.length > 0 ? columns[0] : "");
		tv_two.setText(columns.length > 1 ? columns[1] : "");
		if (position == 0) {
			// 表头
			tv_three.setText(columns.length > 2 ? columns[2] : "");
			convertView.setBackgroundColor(Color.rgb(0xe6, 0xee, 0xf6));
		} else {
			tv_three.setText(columns.length > 2 ? columns[2] + "%" : "");
			convertView.setBackgroundColor(Color.rgb(0xf8, 0xfb, 0xfe));
		}
		return convertView;
	}
}
