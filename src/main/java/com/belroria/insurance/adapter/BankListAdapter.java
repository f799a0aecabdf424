/*
 * Adapter that shows one bank name per row from a list of BankEntity objects.
 */
package com.belroria.insurance.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belroria.carinternet.R;
import com.belroria.insurance.entity.BankEntity;

import java.util.List;

public class BankListAdapter extends BaseAdapter {

	private Context mContext;
	private List<BankEntity>  bankList;
	public BankListAdapter(Context context,List<BankEntity> bankList) {
		mContext = context;
		this.bankList = bankList;
	}

	@Override
	public int getCount() {
		// A null or empty list gives 0 rows, so an absent list just shows an empty view.
		return bankList!=null&&bankList.size()>0?bankList.size():0;
	}

	@Override
	public Object getItem(int position) {
		return bankList!=null&&bankList.size()>0?bankList.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call and convertView is not reused, so nothing carries
		// over between rows.
		convertView = LayoutInflater.from(mContext).inflate(R.layout.item_bank, null);
		TextView tv = (TextView) convertView.findViewById(R.id.tv_bank);
		tv.setText(bankList.get(position).name);
		return convertView;
	}

}
