/*
 * Supplies rows for a timeline of days, each with a dot, a day label and connector lines above and
 * below. It mirrors the adapter method set but extends nothing, so its owner calls these methods
 * directly. Taps on the label or the dot send VIEW_CHANGE to the given Handler with the row
 * position in arg1, and the handler decides what selection means.
 */
package com.belroria.square.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belroria.carinternet.R;
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.square.entity.ZjyIndexDayEntity;

import java.text.SimpleDateFormat;
import java.util.List;

public class HorizontalListViewAdapter
{
	public static final int VIEW_CHANGE = 10000;

	private Context mContext;
	private LayoutInflater mInflater;
	private List<ZjyIndexDayEntity> dayEntityList;
	private Handler handler;
	private ImageView selectImg; // 圆点
	private TextView selectTv; // 天数显示栏

	public HorizontalListViewAdapter(Context context, Handler handler,
			List<ZjyIndexDayEntity> dayEntityList)
	{
		this.mContext = context;
		this.handler = handler;
		this.mInflater = LayoutInflater.from(context);
		this.dayEntityList = dayEntityList;
	}

	public int getCount()
	{
		return dayEntityList.size();
	}

	public Object getItem(int position)
	{
		return dayEntityList.get(position);
	}

	public long getItemId(int position)
	{
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{

		ViewHolder viewHolder;
		if (convertView == null)
		{
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_travel_gallery, parent, false);

			viewHolder.iv_circular = (ImageView) convertView
					.findViewById(R.id.iv_circular);
			viewHolder.tv_day = (TextView) convertView.findViewById(R.id.tv_day);
			viewHolder.view_line_top = convertView.findViewById(R.id.view_line_top);
			viewHolder.view_line_bottom = convertView.findViewById(R.id.view_line_bottom);
			convertView.setTag(viewHolder);
		} else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The first row hides the upper connector and the last hides the lower one, so the line
		// runs only between days. Both are set every time because recycled rows carry the old
		// state; with a single day, both are hidden.
		if (position == 0)
		{
			viewHolder.view_line_top.setVisibility(View.INVISIBLE);
		} else
		{
			viewHolder.view_line_top.setVisibility(View.VISIBLE);
		}

		if (position == dayEntityList.size() - 1)
		{
			viewHolder.view_line_bottom.setVisibility(View.INVISIBLE);
		} else
		{
			viewHolder.view_line_bottom.setVisibility(View.VISIBLE);
		}
		ZjyIndexDayEntity zjyIndexDayEntity = dayEntityList.get(position);
		// Converts the stored yyyy-MM-dd date into an MM.dd month-and-day string.
		String day = DateUtil.formatChange(new SimpleDateFormat("MM.dd"),
				new SimpleDateFormat("yyyy-MM-dd"), zjyIndexDayEntity.date);

		// The label shows "D" plus cal on the first line, and the short date and week on the
		// second.
		viewHolder.tv_day.setText("D" + zjyIndexDayEntity.cal + "\n" + day + " "
				+ zjyIndexDayEntity.week);

		onClick(viewHolder.tv_day, position);
		onClick(viewHolder.iv_circular, position);

		return convertView;
	}

	/**
	 * Setting the listener replaces any earlier one, so a recycled row reports its current
	 * position.
	 */
	private void onClick(View view, final int position)
	{
		view.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Message.obtain takes a message from the pool; arg1 carries the tapped position.
				Message message = Message.obtain();
				message.what = VIEW_CHANGE;
				message.arg1 = position;
				handler.sendMessage(message);
			}
		});
	}

	private class ViewHolder
	{

		ImageView iv_circular;
		TextView tv_day;
		View view_line_top;
		View view_line_bottom;
	}
}
