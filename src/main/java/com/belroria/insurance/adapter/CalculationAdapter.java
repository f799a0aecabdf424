/*
 * Adapter for a table of insurance items, one row per kindItem, each showing the item name with
 * its amount label and a premium in yuan.
 */
package com.belroria.insurance.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belroria.carinternet.R;
import com.belroria.carinternet.utils.NumberFormatUtils;
import com.belroria.insurance.entity.QueryInsurance.kindItem;

import java.util.List;

public class CalculationAdapter extends BaseAdapter {

	private Context context;
	private List<kindItem> kindItems;
	public CalculationAdapter(Context context, List<kindItem> kindItems) {
		this.context = context;
		this.kindItems = kindItems;
	}

	@Override
	public int getCount() {
		return kindItems.size();
	}

	@Override
	public Object getItem(int position) {
		return kindItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = LayoutInflater.from(context).inflate(R.layout.item_insurance_calculation, null);
		TextView tv_name = ((TextView)convertView.findViewById(R.id.tv_name));
		TextView tv_prem = (TextView) convertView.findViewById(R.id.tv_prem);
		TextView tv_include = (TextView) convertView.findViewById(R.id.tv_include);
		// Alternate shading: positions 1, 3, 5 (the 2nd, 4th, 6th rows) get the lighter 0xf8fbfe,
		// and positions 0, 2, 4 get 0xf3f6f9.
		if((position+1)%2 == 0){
			convertView.setBackgroundColor(Color.rgb(0xf8, 0xfb, 0xfe));
		}else{
			convertView.setBackgroundColor(Color.rgb(0xf3, 0xf6, 0xf9));
		}
		
		kindItem kindItem = kindItems.get(position);
		double prem = kindItem.realPrem;
		// A nested item's premium is added to the shown total and the include marker is revealed;
		// for realPrem 100 and item.realPrem 15 the row shows the formatted 115 followed by 元.
		// Since the row is inflated fresh each time, the marker otherwise keeps its layout
		// visibility.
		if(kindItem.item!=null){
			tv_include.setVisibility(View.VISIBLE);
			prem += kindItem.item.realPrem;
		}
		String kindNmae = kindItem.kindName;
		if(kindItem.amt!=null){
			kindNmae = kindItem.kindName + "(" + kindItem.amtLabel + ")";
		}
		tv_name.setText(kindNmae);
		tv_prem.setText(NumberFormatUtils.floatTwo((float) prem)+"元");
		return convertView;
	}

}
