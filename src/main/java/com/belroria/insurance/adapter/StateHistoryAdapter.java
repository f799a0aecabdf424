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
import com.belroria.carinternet.utils.MyLog;
import com.belroria.insurance.entity.ParkEntity;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class StateHistoryAdapter extends BaseAdapter implements StickyListHeadersAdapter {
	private static final String TAG = StateHistoryAdapter.class.getSimpleName();
	private long preHeadId;

	private List<ParkEntity> parkEntityList;
	private Context mContext;

	public StateHistoryAdapter(List<ParkEntity> parkHistoryEntities, Context mContext) {
		this.parkEntityList = parkHistoryEntities;
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		return (parkEntityList == null || parkEntityList.size() <= 0) ? 0 : parkEntityList.size();
	}

	@Override
	public Object getItem(int position) {
		return (parkEntityList == null || parkEntityList.size() <= 0) ? null : parkEntityList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		if (convertView == null) {
			// Inflating with the parent and false keeps the item root's layout params without
			// attaching the view here.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_child, parent, false);
			viewHolder = new ViewHolder();

			viewHolder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			viewHolder.tv_period_detail = (TextView) convertView.findViewById(R.id.tv_period_detail);

			viewHolder.line1 = (ImageView) convertView.findViewById(R.id.line1);
			viewHolder.line2 = (ImageView) convertView.findViewById(R.id.line2);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		ParkEntity parkEntity = parkEntityList.get(position);
		// The time string is converted to a long and formatted as month and day for the statement
		// title.
		String time = DateUtil.getMonthAndDate(DateUtil.getLong(parkEntity.time));
		String startDate = parkEntity.startDate;
		String endDate = parkEntity.endDate;
		// A positive result from getLongFromYMD counts as a successful parse; anything else
		// switches to the substring fallback below.
		long l_start_time = DateUtil.getLongFromYMD(startDate);
		long l_end_time = DateUtil.getLongFromYMD(endDate);
		String start_time = "", end_time = "";
		if (l_start_time > 0) {
			start_time = DateUtil.getMonthAndDay(l_start_time);
		} else {
			// The fallback drops the first five characters, so a 10-character value keeps its last
			// 5, and a value of 5 characters or fewer leaves the text empty.
			if (startDate.length() > 5) {
				start_time = startDate.substring(5, startDate.length());
			}
		}
		if (l_end_time > 0) {
			end_time = DateUtil.getMonthAndDay(l_end_time);
		} else {
			if (endDate.length() > 5) {
				end_time = endDate.substring(5, endDate.length());
			}
		}
		viewHolder.tv_date.setText(time + mContext.getString(R.string.insurance_statement));
		// The period text reads as the start value, the localized "to" string and then the end
		// value, and either side may be empty.
		viewHolder.tv_period_detail.setText(start_time + mContext.getString(R.string.insurance_to) + end_time);

		// 第一条上面  不显示虚线
		MyLog.d(TAG, "pos: " + position);
		// With && binding tighter than ||, line1 is hidden on row 0 and on the first row of each
		// later group; for header ids [A, A, B], rows 0 and 2 hide it and row 1 shows it.
		if (position == 0 || position > 0 && parkEntityList.get(position).getHeaderId() != parkEntityList.get(position - 1).getHeaderId()) {
			viewHolder.line1.setVisibility(View.INVISIBLE);
		} else {
			viewHolder.line1.setVisibility(View.VISIBLE);
		}

		// 最后一条 上面不显示虚线
		if (position < parkEntityList.size() - 1 && parkEntityList.get(position).getHeaderId() != parkEntityList.get(position + 1).getHeaderId()
				|| position == parkEntityList.size() - 1) {
			// line2 is hidden on the last row of each group and on the final row; for header ids
			// [A, A, B], rows 1 and 2 hide it and row 0 shows it.
			viewHolder.line2.setVisibility(View.INVISIBLE);
		} else {
			viewHolder.line2.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		// A new header view is inflated on every call, and convertView is not reused.
		View view = LayoutInflater.from(mContext).inflate(R.layout.item_history, parent, false);

		TextView tv = (TextView) view.findViewById(R.id.tv_year);
		ParkEntity parkEntity = parkEntityList.get(position);
		// The header text is the first four characters of time followed by the localized year
		// suffix, so time must hold at least four characters.
		tv.setText(parkEntity.time.substring(0, 4) + mContext.getResources().getString(R.string.year));
		return view;
	}

	@Override
	public long getHeaderId(int position) {
		// Rows that return the same id are shown under one sticky header.
		return parkEntityList.get(position).getHeaderId();
	}

	class ViewHolder {
		TextView tv_date;
		TextView tv_period_detail;
		ImageView line1;
		ImageView line2;
	}
}
