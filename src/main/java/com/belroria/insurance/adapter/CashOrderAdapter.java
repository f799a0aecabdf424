/*
 * Adapter for a list of cash orders whose look depends on MyCashEntity.stat. Each row shows the
 * order id and effective time, plus a date line and a money line styled by status. Only status 2
 * shows the arrow and leaves the money line enabled, and tapping that line opens
 * CashStyleActivity.
 */
package com.belroria.insurance.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belroria.carinternet.R;
import com.belroria.insurance.activity.CashStyleActivity;
import com.belroria.insurance.entity.MyCashEntity;

import java.util.List;

public class CashOrderAdapter extends BaseAdapter{

	private List<MyCashEntity> orderList;
	private Context mContext;
	public CashOrderAdapter(List<MyCashEntity> orderList,Context context){
		this.orderList = orderList;
		this.mContext = context;
	}
	@Override
	public int getCount() {
		// Returns 0 for a null or empty list, matching getItem, which then returns null.
		return orderList!=null&&orderList.size()>0?orderList.size():0;

	}

	@Override
	public Object getItem(int position) {
		return orderList!=null&&orderList.size()>0?orderList.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView==null){
			// Rows are recycled through the ViewHolder stored as the view's tag, so every field
			// below must be set on each call.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_cash, null);
			holder = new ViewHolder();
			holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			holder.tv_orderid = (TextView) convertView.findViewById(R.id.tv_orderid);
			holder.tv_order_effect_time = (TextView) convertView.findViewById(R.id.tv_order_effect_time);
			holder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
			holder.iv_arrow = (ImageView) convertView.findViewById(R.id.iv_arrow);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		MyCashEntity myCashEntity = orderList.get(position);
		// Status 2 builds the date as "自" + date + a resource text and puts the withdrawal label
		// before the amount; it is the only branch that shows the arrow and enables the money
		// view.
		if(myCashEntity.stat == 2){ //提现
			holder.tv_date.setText("自"+myCashEntity.date+mContext.getResources().getString(R.string.insurance_can_withdrawal));
			// Colors are ARGB ints with 0xff alpha, so they are fully opaque.
			holder.tv_date.setTextColor(0xff8e8e8e);
			holder.tv_money.setText(mContext.getResources().getString(R.string.insurance_withdrawal)+" "+ myCashEntity.money +mContext.getResources().getString(R.string.insurance_cost_yuan));
			holder.tv_money.setTextColor(0xff000000);
			holder.iv_arrow.setVisibility(View.VISIBLE);
			holder.tv_money.setEnabled(true);
		}else if(myCashEntity.stat == 1){
			holder.tv_date.setText(mContext.getResources().getString(R.string.insurance_cash_clear));
			holder.tv_date.setTextColor(0xff29a1f0);
			holder.tv_money.setText(myCashEntity.money +mContext.getResources().getString(R.string.insurance_cost_yuan));
			holder.tv_money.setTextColor(0xffd0d0d5);
			holder.iv_arrow.setVisibility(View.INVISIBLE);
			holder.tv_money.setEnabled(false);
		}else if(myCashEntity.stat == 3){
			holder.tv_date.setText(mContext.getResources().getString(R.string.insurance_cash_over));
			holder.tv_date.setTextColor(0xff8e8e8e);
			holder.tv_money.setText(myCashEntity.money +mContext.getResources().getString(R.string.insurance_cost_yuan));
			holder.tv_money.setTextColor(0xffd0d0d5);
			holder.iv_arrow.setVisibility(View.INVISIBLE);
			holder.tv_money.setEnabled(false);
		}else{
			holder.tv_date.setText(mContext.getResources().getString(R.string.insurance_cash_transfer_record_error));
			holder.tv_date.setTextColor(0xff8e8e8e);
			holder.tv_money.setText(myCashEntity.money +mContext.getResources().getString(R.string.insurance_cost_yuan));
			holder.tv_money.setTextColor(0xffd0d0d5);
			holder.iv_arrow.setVisibility(View.INVISIBLE);
			holder.tv_money.setEnabled(false);
		}
		holder.tv_orderid.setText(myCashEntity.orderid);
		holder.tv_order_effect_time.setText(myCashEntity.time);
		// The listener is attached on every bind and replaces the previous one on a recycled view;
		// a disabled money view does not invoke it, so it acts only for status 2 rows.
		holder.tv_money.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// No extras are put on the Intent, so the tapped order is not passed on.
				mContext.startActivity(new Intent(mContext,CashStyleActivity.class));
			}
		});
		return convertView;
	}
	
	class ViewHolder{
		TextView tv_date;
		TextView tv_orderid;
		TextView tv_order_effect_time;
		TextView tv_money;
		ImageView iv_arrow;
	}
}
