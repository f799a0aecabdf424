/*
 * Lists label/value pairs from two parallel arrays, one row per index up to the shorter array. Row
 * 0 is special: its value is a comma-separated string whose first three fields give a logo image
 * URL, a brand name and the text shown as the value, and its car strip is made visible. Other rows
 * show their value as is.
 */
package com.belroria.square.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.belroria.carinternet.R;

public class FriendInfoAdapter extends BaseAdapter {
	private Context context;
	private String[] name;
	private String[] cont;

	public FriendInfoAdapter(Context context, String[] name, String[] cont) {
		this.context = context;
		this.name = name;
		this.cont = cont;
	}

	@Override
	public int getCount() {
		// Using the shorter length keeps both name[position] and cont[position] in range.
		return Math.min(name.length, cont.length);
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A new row is inflated on every call, so the row-0 layout with its car strip visible is
		// never reused for another row.
		View view = LayoutInflater.from(context).inflate(
				R.layout.item_friend_info, null);
		String content=null;
		LinearLayout ll_car=(LinearLayout) view.findViewById(R.id.ll_car);
		if(position==0){
			ImageView iv_logo=(ImageView) view.findViewById(R.id.iv_logo);
			TextView tv_brand=(TextView) view.findViewById(R.id.tv_brand);
			ll_car.setVisibility(View.VISIBLE);
			// Example: "u,B,x" splits into three fields; with fewer than three, the logo and brand
			// stay unset and content stays null, leaving the value blank.
			String[] info=cont[position].split(",");
			if(info!=null&&info.length>2){
				ImageLoader.getInstance().displayImage(info[0], iv_logo);
				tv_brand.setText(info[1]);
				content=info[2];
			}
		}else{
			content=cont[position];
		}
		TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
		TextView tv_cont = (TextView) view.findViewById(R.id.tv_cont);
		tv_name.setText(name[position]);
		tv_cont.setText(content);
		return view;
	}

}
