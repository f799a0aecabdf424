/*
 * Shows a list of CarModel entries, each row with name, year, displacement, a gearbox label and a
 * checked or unchecked mark taken from the model's flag. Rows are recycled through a ViewHolder
 * kept in the view tag, and every field is set on each call so a reused row never keeps old
 * values.
 */
package com.belroria.carinternet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belroria.carinternet.R;
import com.belroria.carinternet.bean.CarModel;

import java.util.List;

/**
 * description ：车型adapter
 */
public class CarTypeAdapter extends BaseAdapter {
	/**
	 * Held by reference, so flag changes made by setAllNotCheck reach the caller's objects too.
	 */
	private List<CarModel> items;
	private Context mContext;
	private static final String TAG = "CarTypeAdapter";
	public CarTypeAdapter(List<CarModel> newsItems,Context context) {
		this.mContext = context;
		this.items=newsItems;
	}
	/**
	 * A null list counts as empty.
	 */
	@Override
	public int getCount() {
		if (items != null && items.size() > 0) {
			return items.size();
		}
		return 0;
	}

	/**
	 * Clears every flag but does not redraw; callers need notifyDataSetChanged for the marks to
	 * change on screen.
	 */
	public void setAllNotCheck(){
		if (items != null && items.size() > 0) {
			for (int i = 0; i < items.size(); i++) {
				items.get(i).setFlag(false);
			}
		}
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a null or empty list; otherwise the position must be in range.
		if (items != null && items.size() > 0) {
			return items.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.typeitem, null);
			holder.choose = (ImageView) convertView.findViewById(R.id.iv_choose);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvType = (TextView) convertView.findViewById(R.id.tv_type);
			holder.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
			holder.discharge = (TextView) convertView.findViewById(R.id.tv_discharge);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CarModel carModel = items.get(position);
		holder.tvName.setText(carModel.getName());
		holder.tvDate.setText(carModel.getYear());
		holder.discharge.setText(carModel.getDischarge());
		// Codes "1" to "6" map to the labels below; null or any other value gives an empty label,
		// which also clears text left on a recycled row.
		String gearbox = carModel.getGearbox();
		//类型(1 手动,2 手自一体,3自动，4无级变速，5双离合,6其他)
		if("1".equals(gearbox)){
			holder.tvType.setText("手动");
		}else if("2".equals(gearbox)){
			holder.tvType.setText("手自一体");
		}else if("3".equals(gearbox)){
			holder.tvType.setText("自动");
		}else if("4".equals(gearbox)){
			holder.tvType.setText("无级变速");
		}else if("5".equals(gearbox)){
			holder.tvType.setText("双离合");
		}else if("6".equals(gearbox)){
			holder.tvType.setText("其他");
		}else{
			holder.tvType.setText("");
		}
		
		if(carModel.isFlag()){
			holder.choose.setImageResource(R.drawable.yes_choose);
		}else{
			holder.choose.setImageResource(R.drawable.not_choose);
		}
		return convertView;
	}

	public static class ViewHolder {
		public ImageView choose;
		TextView tvName;
		TextView tvType;
		TextView tvDate;
		TextView discharge;
	}

}
