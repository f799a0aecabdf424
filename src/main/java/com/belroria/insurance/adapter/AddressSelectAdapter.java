package com.belroria.insurance.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.belroria.carinternet.R;
import com.belroria.carinternet.utils.StringUtils;
import com.belroria.navigation.entity.NavAddressEntity;

import java.util.List;

/**
 * 地址选择列表(周边POI和输入提示共用)：名称、所在区域；给出查询文字时在名称中标出
 * 作为输入框的下拉列表时，提示已由搜索服务按输入筛选过，过滤器原样保留
 */
public class AddressSelectAdapter extends BaseAdapter implements Filterable {

	private List<NavAddressEntity> list;
	private Activity activity;
	private String keyword;

	public AddressSelectAdapter(List<NavAddressEntity> list, Activity activity) {
		this(list, activity, null);
	}

	public AddressSelectAdapter(List<NavAddressEntity> list, Activity activity, String keyword) {
		this.list = list;
		this.activity = activity;
		this.keyword = keyword;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.insurance_item_address_select, parent, false);
		}
		TextView tv_title = (TextView) convertView.findViewById(R.id.tv_title);
		TextView tv_address = (TextView) convertView.findViewById(R.id.tv_address);
		NavAddressEntity entity = list.get(position);
		String title = entity.address == null ? "" : entity.address;
		SpannableString text = new SpannableString(title);
		if (StringUtils.isValid(keyword)) {
			int start = title.indexOf(keyword);
			if (start >= 0) {
				text.setSpan(new ForegroundColorSpan(Color.rgb(0x1e, 0x88, 0xe5)), start,
						start + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		tv_title.setText(text);
		tv_address.setText(entity.city);
		return convertView;
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				results.values = list;
				results.count = getCount();
				return results;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				if (results.count > 0) {
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}
			}

			@Override
			public CharSequence convertResultToString(Object resultValue) {
				return resultValue instanceof NavAddressEntity ? ((NavAddressEntity) resultValue).address : "";
			}
		};
	}
}
