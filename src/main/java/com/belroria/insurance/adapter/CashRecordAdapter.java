/*
 * Adapter for withdrawal records built from GetCashEntity, one row per record. Each row shows the
 * time split into month-day and hour-minute, the amount, a channel icon and label, and a status
 * text whose color follows stat. Rows are reused through the ViewHolder tag, so every view is
 * reset on each bind.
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
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.insurance.entity.GetCashEntity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

public class CashRecordAdapter extends BaseAdapter {

	/**
	 * Values of GetCashEntity.stat that map to status texts in getView; any other value shows the
	 * error text.
	 */
	private static final int VERIFYING = 1;
	private static final int OVER = 2;
	private static final int FAIL = 3;
	private Context mContext;
	private List<GetCashEntity> getRecordList;
	
	public CashRecordAdapter(Context context,List<GetCashEntity> getRecordList) {
		mContext = context;
		this.getRecordList = getRecordList;
	}

	@Override
	public int getCount() {
		return getRecordList!=null&&getRecordList.size()>0?getRecordList.size():0;

	}

	@Override
	public Object getItem(int position) {
		return getRecordList!=null&&getRecordList.size()>0?getRecordList.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if(convertView==null){
			viewHolder = new ViewHolder();
			// Inflated with a null parent, so the layout params on the root of item_cash_record
			// are not applied by the inflater.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_cash_record,null);
			viewHolder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
			viewHolder.tv_money=(TextView) convertView.findViewById(R.id.tv_money);
			viewHolder.tv_style=(TextView) convertView.findViewById(R.id.tv_style);
			viewHolder.tv_day=(TextView) convertView.findViewById(R.id.tv_day);
			viewHolder.tv_time=(TextView) convertView.findViewById(R.id.tv_time);
			viewHolder.tv_status=(TextView) convertView.findViewById(R.id.tv_status);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		GetCashEntity getCashEntity = getRecordList.get(position);
		//格式：月-日  时:分
		try {
			//先解析字符串，是否是这个格式
			viewHolder.tv_day.setText(DateUtil.getTime(new SimpleDateFormat("MM-dd"),getCashEntity.time));
		} catch (ParseException e) {
			//解析不了就按照long格式解析
			viewHolder.tv_day.setText(DateUtil.getMonthAndDay(DateUtil.getLong(getCashEntity.time)));
		}
		// Unlike the day, hour and minute have no fallback: the time always goes through
		// DateUtil.getLong here.
		viewHolder.tv_time.setText(DateUtil.getHourMinute(DateUtil.getLong(getCashEntity.time)));
		// Appending "" makes the amount a String, so the CharSequence setText is used rather than
		// setText(int), which takes a string resource id.
		viewHolder.tv_money.setText(getCashEntity.money+"");
		// Only channel 0 (GetCashEntity.ZFB) gets the zhifubao text and icon; every other value is
		// shown as bank.
		if(getCashEntity.channel==GetCashEntity.ZFB){
			viewHolder.tv_style.setText(mContext.getString(R.string.insurance_cash_record_zhifubao));
			viewHolder.iv_head.setImageResource(R.drawable.insurance_record_zhifubao);
		}else{
			viewHolder.tv_style.setText(mContext.getString(R.string.insurance_cash_transfer_record_bank));
			viewHolder.iv_head.setImageResource(R.drawable.insurance_record_bank);
		}
		// Each case sets both text and color, since a recycled row would otherwise keep the
		// previous record's color; FAIL and unknown values share the red 0xffe34242 and differ
		// only in text.
		switch (getCashEntity.stat) {
		case VERIFYING:
			viewHolder.tv_status.setText(mContext.getString(R.string.insurance_cash_transfer_record_ing));
			viewHolder.tv_status.setTextColor(0xff808080);
			break;
		case OVER:
			viewHolder.tv_status.setText(mContext.getString(R.string.insurance_cash_transfer_record_over));
			viewHolder.tv_status.setTextColor(0xff29a1f0);
			break;
		case FAIL:
			viewHolder.tv_status.setText(mContext.getString(R.string.insurance_cash_transfer_record_fail));
			viewHolder.tv_status.setTextColor(0xffe34242);
			break;
		default:
			viewHolder.tv_status.setText(mContext.getString(R.string.insurance_cash_transfer_record_error));
			viewHolder.tv_status.setTextColor(0xffe34242);
			break;
		}
		
		return convertView;
	}
	
	class ViewHolder{
		ImageView iv_head;
		TextView tv_money;
		TextView tv_style;
		TextView tv_day;
		TextView tv_time;
		TextView tv_status;
	}
}
