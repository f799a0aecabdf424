/*
 * Drives an expandable list of trip days, with one group per day and that day's stops as its
 * children. Each group header shows the day labels plus the day's total hours and distance.
 * Tapping the header posts daySelectMsg with the day value to the supplied Handler. While a group
 * is collapsed, its header also shows the first and last stop beneath it, so a closed day still
 * shows where it starts and ends; once expanded, the full child rows take over. Group and child
 * views are inflated fresh on every call rather than recycled.
 */
package com.belroria.square.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belroria.carinternet.R;
import com.belroria.carinternet.utils.NumberFormatUtils;
import com.belroria.square.entity.DayTravelEntity;

import java.util.List;

public class DayTravelAdapter extends BaseExpandableListAdapter {
	private Context context;
	private List<DayTravelEntity> dayTravelEntity;
	private Handler handler;

	/**
	 * Message.what sent to the handler when a day header is tapped; obj carries the entity's day.
	 */
	public static final int daySelectMsg = 1;

	public DayTravelAdapter(Context context,
			List<DayTravelEntity> dayTravelEntity,
			Handler handler) {
		this.context = context;
		this.dayTravelEntity = dayTravelEntity;
		this.handler=handler;
	}

	@Override
	public int getGroupCount() {
		return dayTravelEntity.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {

		return dayTravelEntity.get(groupPosition).dayEntities.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return dayTravelEntity.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return dayTravelEntity.get(groupPosition).dayEntities
				.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * Ids are the positions themselves, and they are reported as stable.
	 */
	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		// A group view must be a single View, so a vertical wrapper holds the header plus, when
		// collapsed, the start and end stop rows.
		LinearLayout ll = new LinearLayout(context);
		ll.setOrientation(LinearLayout.VERTICAL);
		final DayTravelEntity entity = (DayTravelEntity) getGroup(groupPosition);
		View view = LayoutInflater.from(context).inflate(
				R.layout.item_trip_parent, null);
		TextView layout_top = (TextView) view.findViewById(R.id.tv_top);
		TextView tv_mil = (TextView) view.findViewById(R.id.tv_mil);
		// The header joins two string resources around cal and ends with day.
		layout_top.setText(context.getResources().getString(
				R.string.zjy_daytravel_d)
				+ entity.cal
				+ context.getResources().getString(R.string.zjy_daytravel_day)
				+ entity.day);
		// Both numbers pass through reservationOne before being joined with the hour string and a
		// literal "KM" suffix.
		tv_mil.setText(context.getResources().getString(
				R.string.zjy_daytravel_all)
				+ NumberFormatUtils.reservationOne(entity.dayTime)
				+ context.getResources().getString(R.string.zjy_daytravel_hour)
				+ NumberFormatUtils.reservationOne(entity.mile) + "KM");

		layout_top.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// obtainMessage ties the message to this handler, so sendMessage delivers it on
				// that handler's thread.
				Message message=handler.obtainMessage();
				message.obj=entity.day;
				message.what = daySelectMsg;
				handler.sendMessage(message);
			}
		});

		ll.addView(view);// 添加父View
		ImageView iv_action = (ImageView) view.findViewById(R.id.iv_action);
		// Expanded groups show only the up icon, because their child rows render every stop.
		if (isExpanded) {
			iv_action.setImageResource(R.drawable.trip_action_up);
		} else {
			iv_action.setImageResource(R.drawable.trip_action_down);

			// This branch needs at least one stop; with exactly one, the start and end rows show
			// the same entry.
			List<DayTravelEntity.DayEntity> entities = entity.dayEntities;

			// The start row's line image is hidden since nothing comes before it; the end row
			// keeps its line.
			View viewS = LayoutInflater.from(context).inflate(
					R.layout.item_trip_chlid, null);
			View viewE = LayoutInflater.from(context).inflate(
					R.layout.item_trip_chlid, null);

			((ImageView) viewS.findViewById(R.id.iv_line))
					.setVisibility(View.INVISIBLE);
			TextView tv_time = (TextView) viewS.findViewById(R.id.tv_time);
			TextView tv_address = (TextView) viewS
					.findViewById(R.id.tv_address);
			tv_time.setText(entities.get(0).time);
			tv_address.setText(entities.get(0).address);

			TextView tv_timeE = (TextView) viewE.findViewById(R.id.tv_time);
			TextView tv_addressE = (TextView) viewE
					.findViewById(R.id.tv_address);
			tv_timeE.setText(entities.get(entities.size() - 1).time);
			tv_addressE.setText(entities.get(entities.size() - 1).address);

			ll.addView(viewS);// 添加首尾的View
			ll.addView(viewE);
		}

		return ll;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		DayTravelEntity.DayEntity dayEntity = (DayTravelEntity.DayEntity) getChild(
				groupPosition, childPosition);

		View viewS = LayoutInflater.from(context).inflate(
				R.layout.item_trip_chlid, null);
		ImageView iv_icon = (ImageView) viewS.findViewById(R.id.iv_icon);
		ImageView iv_line = (ImageView) viewS.findViewById(R.id.iv_line);
		TextView tv_time = (TextView) viewS.findViewById(R.id.tv_time);
		TextView tv_address = (TextView) viewS.findViewById(R.id.tv_address);
		tv_time.setText(dayEntity.time);
		tv_address.setText(dayEntity.address);

		// The first child hides its line because no stop comes before it.
		if (childPosition == 0) {
			iv_line.setVisibility(View.INVISIBLE);
		}

		// Middle stops switch to the circle icon; the first and last stops keep the layout's
		// default icon.
		if (childPosition > 0 && !isLastChild) {
			iv_icon.setImageResource(R.drawable.trip_circle);
		}

		return viewS;
	}

	/**
	 * Returning true lets child rows receive clicks.
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
