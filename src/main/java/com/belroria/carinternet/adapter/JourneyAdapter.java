/*
 * Binds each journey (CarLocus) in the list to a row showing its start and end time, month and
 * day, distance, duration and average speed, with a speed-coloured block and panels for violations
 * and synced photos. getView reads per-row extras from CarViolationDao and SynchronPicDao, and
 * also reads the item at position + 1 to show the stop between that journey and this one. Row
 * clicks open StopPlaceActivity, WalkLineInfoActivity or TrajectoryActivity, or swap the hosting
 * fragment for MenuFragment's shared ViolationFragment. A "seen" flag for the first row's photos
 * is kept in Deeper's shared preferences, written on click and read on every bind.
 */
package com.belroria.carinternet.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.R;
import com.belroria.carinternet.activity.StopPlaceActivity;
import com.belroria.carinternet.activity.TrajectoryActivity;
import com.belroria.carinternet.activity.WalkLineInfoActivity;
import com.belroria.carinternet.dao.CarViolationDao;
import com.belroria.carinternet.dao.SynchronPicDao;
import com.belroria.carinternet.entity.CarLocus;
import com.belroria.carinternet.entity.CarViolation;
import com.belroria.carinternet.fragment.MenuFragment;
import com.belroria.carinternet.fragment.ViolationFragment;
import com.belroria.carinternet.utils.NumberUtil;
import com.belroria.carinternet.utils.DateUtil;

import java.text.DecimalFormat;
import java.util.List;

public class JourneyAdapter extends BaseAdapter {

	private static final String TAG = "JourneyAdapter";

	private Context mContext;
	/**
	 * The same List object the caller passed in or reloaded: addData appends into it, and getView
	 * reads neighbouring items from it.
	 */
	private List<CarLocus> list;
	/**
	 * Fragment that is hidden when a row's violation panel is clicked.
	 */
	private Fragment fragment;
	/**
	 * Loaded from assets once per adapter and set on the numeric TextViews: photo count, duration,
	 * mileage and speed.
	 */
	private Typeface tf;

	public JourneyAdapter(Context context, List<CarLocus> list,Fragment fragment) {
		super();
		mContext = context;
		this.list = list;
		this.fragment = fragment;
		// 加载列表数字字体
		tf = Typeface.createFromAsset(mContext.getAssets(), "fonts/index.ttf");
	}

	/**
	 * 刷新
	 */
	public void reloadData(List<CarLocus> reloadList) {
		// Only swaps the reference; nothing here redraws the list, so notifyDataSetChanged must
		// follow for the change to show.
		list = reloadList;
	}

	/**
	 * 添加数据
	 */
	public void addData(List<CarLocus> addList) 
	{
		// Drops from addList every item whose l_id is already in the list, then appends the rest;
		// addList itself is changed, and duplicates inside addList are not checked against each
		// other.
		if (addList != null && addList.size() > 0) 
		{
			for(int i = 0 ; i < list.size() ; i++)
			{
				String id = list.get(i).l_id;
				for(int j = 0 ; j < addList.size() ; j++)
				{
					// remove(j--) steps j back so the element shifted into slot j is still
					// checked; e.g. with ids [A, A, B] and A already present, both A entries go
					// and only B is kept.
					if(addList.get(j).l_id.equals(id))
						addList.remove(j--);
				}	
			}
			// Also does not notify the list view.
			list.addAll(addList);
		}
	}
	
	/**
	 * 获取数据
	 */
	public List<CarLocus> getlistData() {
		return list;
	}


	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it changes when items are added or reloaded.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Views are inflated and looked up once per recycled row, then held in a ViewHolder via
		// setTag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.list_item, null);

			viewHolder.tv_toptime = (TextView) convertView
					.findViewById(R.id.tv_toptime);

			viewHolder.ll_speed = (LinearLayout) convertView
					.findViewById(R.id.ll_speed);

			viewHolder.iv_speedicon = (ImageView) convertView
					.findViewById(R.id.iv_speedicon);

			viewHolder.tv_speedname = (TextView) convertView
					.findViewById(R.id.tv_speedname);

			viewHolder.tv_kmKey = (TextView) convertView
					.findViewById(R.id.tv_kmKey);
			viewHolder.tv_kmcolor = (TextView) convertView
					.findViewById(R.id.tv_kmcolor);

			viewHolder.tv_hminKey = (TextView) convertView
					.findViewById(R.id.tv_hminKey);
			viewHolder.tv_hmincolor = (TextView) convertView
					.findViewById(R.id.tv_hmincolor);

			viewHolder.tv_speedKey = (TextView) convertView
					.findViewById(R.id.tv_speedKey);

			viewHolder.tv_kmhcolor = (TextView) convertView
					.findViewById(R.id.tv_kmhcolor);

			viewHolder.ll_blue_photo = (LinearLayout) convertView
					.findViewById(R.id.ll_blue_photo);

			viewHolder.tv_blueNum = (TextView) convertView
					.findViewById(R.id.tv_blueNum);

			viewHolder.tv_blueLook = (TextView) convertView
					.findViewById(R.id.tv_blueLook);
			// Layout's own text for the look label, kept so the first row can restore it after
			// showing "已观看".
			viewHolder.blueLookText = viewHolder.tv_blueLook.getText();

			viewHolder.ll_red_weizhang = (LinearLayout) convertView
					.findViewById(R.id.ll_red_weizhang);
			// Layout's own background for the violation panel, kept so it can be put back on a
			// recycled view.
			viewHolder.redBg = viewHolder.ll_red_weizhang.getBackground();

			viewHolder.tv_redDispose = (TextView) convertView
					.findViewById(R.id.tv_redDispose);

			viewHolder.iv_addressIcon = (ImageView) convertView
					.findViewById(R.id.iv_addressIcon);
			viewHolder.tv_stoptime = (TextView) convertView
					.findViewById(R.id.tv_stoptime);

			viewHolder.tv_addressName = (TextView) convertView
					.findViewById(R.id.tv_addressName);

			viewHolder.ll_yellow_guzhang = (LinearLayout) convertView
					.findViewById(R.id.ll_yellow_guzhang);

			viewHolder.tv_yellowNum = (TextView) convertView
					.findViewById(R.id.tv_yellowNum);

			viewHolder.tv_mouth = (TextView) convertView
					.findViewById(R.id.tv_month);

			viewHolder.tv_day = (TextView) convertView
					.findViewById(R.id.tv_day);
			viewHolder.rl_parent = (RelativeLayout) convertView
					.findViewById(R.id.rl_parent);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final CarLocus carLocus = list.get(position);
		String l_end_addr = carLocus.l_end_addr;
		final long l_start_time = carLocus.l_start_time;
		final long l_end_time = carLocus.l_end_time;
		// A violation record is matched by the journey's start and end times, passed as strings.
		CarViolation carViolation = CarViolationDao
				.queryIsExit(new String[] { l_start_time + "", l_end_time + "" });
		if (carViolation != null) {
			int isHandled = carViolation.handled;
			// Rows after the first use ll_red_photo2_bg; the first row restores redBg, because a
			// recycled view may still carry the other background.
			viewHolder.ll_red_weizhang.setVisibility(View.VISIBLE);
			//这里做一下特殊的处理
			if(position > 0)
				viewHolder.ll_red_weizhang.setBackgroundResource(R.drawable.ll_red_photo2_bg);
			else
				viewHolder.ll_red_weizhang.setBackgroundDrawable(viewHolder.redBg);
			// handled 0 shows "未处理"; any other value shows "已处理".
			if (isHandled == 0)
				viewHolder.tv_redDispose.setText("未处理");
			else
				viewHolder.tv_redDispose.setText("已处理");
		} else {
			viewHolder.ll_red_weizhang.setVisibility(View.GONE);
		}

		final String l_use_time = carLocus.l_use_time; // 用时

		String l_mileage = carLocus.l_mileage; // 行驶公里:km

		final String l_kmphour = carLocus.l_kmphour; // 行驶公里:每小时如60

		// l_start_time and l_end_time are scaled by 1000 for every DateUtil call and for
		// SynchronPicDao below.
		String starttime = DateUtil.getHourMinute(l_start_time * 1000)
				.toLowerCase();
		String endtime = DateUtil.getHourMinute(l_end_time * 1000)
				.toLowerCase();
		String starttimeYMD = DateUtil.getMonthAndDate(l_start_time * 1000);

		// Splits at the first "月": a value such as "3月15日" gives month "3月" and day "15日"; with no
		// "月", indexOf is -1, so month is empty and the whole string is the day.
		String month = starttimeYMD.substring(0, starttimeYMD.indexOf("月") + 1);
		String date = starttimeYMD.substring(starttimeYMD.indexOf("月") + 1,
				starttimeYMD.length());

		//设置活动区域
		if (position != list.size() - 1) {
			// The stop is taken from the next item: its end address, and the gap from its end time
			// to this journey's start.
			String l_end_addr1 = list.get(position + 1).l_end_addr;
			long lastTime = list.get(position + 1).l_end_time;
			// Positive only when the next item ended before this journey started; e.g. start 10000
			// and next end 7300 give 2700 s.
			long stayTime = l_start_time-lastTime;
			String stopTime = DateUtil.formatCarLocuStopTime(stayTime * 1000);
			// 按停留分钟数选择图标和地址位置
			int min=(int)(stayTime/60);
			// The same layout params are updated on each bind; the rules place the address to the
			// right of the icon and aligned with its top.
			RelativeLayout.LayoutParams layoutParams=(RelativeLayout.LayoutParams) viewHolder.tv_addressName.getLayoutParams();
			layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.iv_addressIcon);
			layoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.iv_addressIcon);
			// Minutes pick the icon and the address's top margin: 60 or more is long (margin 55),
			// 31 to 59 is mid (15), 30 or less, including negative gaps, is short (0); e.g. 2700 s
			// is 45 min, so mid.
			if(min>=60){
				viewHolder.iv_addressIcon.setImageResource(R.drawable.end_map_long);
				// setMargins takes pixels, so these offsets are not scaled by screen density.
				layoutParams.setMargins(20,55,0,0);
			}else if(min>30&&min<60){
				viewHolder.iv_addressIcon.setImageResource(R.drawable.end_map_mid);
				layoutParams.setMargins(20,15,0,0);
			}else{
				viewHolder.iv_addressIcon.setImageResource(R.drawable.end_map_short);
				layoutParams.setMargins(20,0,0,0);
			}
			viewHolder.tv_addressName.setLayoutParams(layoutParams);
			viewHolder.tv_stoptime.setText(stopTime);
			viewHolder.tv_addressName.setText(l_end_addr1);
		} else {
			// The last row has no following item, so it shows its own l_use_time as the stop time
			// and its start address.
			String stopTime = DateUtil
					.formatCarLocuStopTime(NumberUtil.parseLong(list.get(list.size()-1).l_use_time, 0)*1000);
			viewHolder.tv_stoptime.setText(stopTime);
			viewHolder.tv_addressName.setText(carLocus.l_start_addr);
		}

		if (position == 0) {

			// Synced pictures are counted only for the first row, within its start and end times;
			// every other row hides the photo panel.
			int count = SynchronPicDao.getInstance()
					.getSyncPicCount(carLocus.l_id,
							carLocus.l_start_time * 1000L,
							carLocus.l_end_time * 1000L);
			if (count > 0) {
				viewHolder.tv_blueNum.setText(count + "");
				viewHolder.tv_blueNum.setTypeface(tf);
				viewHolder.ll_blue_photo.setVisibility(View.VISIBLE);
			} else {
				viewHolder.ll_blue_photo.setVisibility(View.GONE);
			}
		} else {
			viewHolder.ll_blue_photo.setVisibility(View.GONE);
		}

		double l_kmphour_value = NumberUtil.parseDouble(l_kmphour, 0.0);
		// Average speed picks the block colour: 80 or more is blue, 40 or less is red, anything
		// between is gray; e.g. 60 gives gray, and unparseable text becomes 0.0 and gives red.
		if (l_kmphour_value >= 80) {
			viewHolder.ll_speed.setBackgroundResource(R.drawable.ll_blue_bg);

		} else if (l_kmphour_value <= 40) {
			viewHolder.ll_speed.setBackgroundResource(R.drawable.ll_red_bg);

		} else {
			viewHolder.ll_speed.setBackgroundResource(R.drawable.ll_gray_bg);

		}

		// Parsed as an int, with 0 on failure, then widened and scaled by 1000 for formatting as
		// hours and minutes.
		long l_usetime = NumberUtil.parseInt(l_use_time, 0);
		viewHolder.tv_hminKey.setText(DateUtil
				.getHmFromMilliSeconds(l_usetime * 1000));
		viewHolder.tv_hminKey.setTypeface(tf);

		DecimalFormat df = new DecimalFormat("0.0");

		// Like the NumberUtil parses above, null or non-numeric text falls back to a default.
		// "0.0" keeps one decimal, so 12.37 shows as "12.4".
		double mileageKm = NumberUtil.parseDouble(l_mileage, 0.0);
		String mile = df.format(mileageKm);
		viewHolder.tv_kmKey.setText(mile);
		viewHolder.tv_kmKey.setTypeface(tf);

		viewHolder.tv_toptime.setText("开始:" + starttime + " - " + "结束:"
				+ endtime);
		viewHolder.tv_mouth.setText(month);
		viewHolder.tv_day.setText(date);

		// Same value that chose the block colour above, now formatted to one decimal.
		double speedKmh = NumberUtil.parseDouble(l_kmphour, 0.0);
		String speed = df.format(speedKmh);
		viewHolder.tv_speedKey.setText(speed);
		viewHolder.tv_speedKey.setTypeface(tf);

		// 活动区域图标跳转
		viewHolder.iv_addressIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, StopPlaceActivity.class);

				// Non-last rows pass the next item as next_carLocus; the last row passes itself
				// and sets last to true.
				if (position != list.size() - 1) {
					CarLocus carLocusStop = list.get(position + 1);
					intent.putExtra("next_carLocus", carLocusStop);
					intent.putExtra("carLocus", carLocus);
					intent.putExtra("last", false);
					mContext.startActivity(intent);
				} else if (position == list.size() - 1) {
					CarLocus carLocusStop = list.get(list.size() - 1);
					intent.putExtra("next_carLocus", carLocusStop);
					intent.putExtra("carLocus", carLocus);
					intent.putExtra("last", true);
					mContext.startActivity(intent);
				}

			}
		});

		// 活动区域图标长按事件 目前去掉
		viewHolder.iv_addressIcon
				.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						// Returning false leaves the long press unconsumed; the other long-click
						// listeners below do the same.
						return false;
					}
				});

		// 跳转到轨迹详情界面
		viewHolder.ll_speed.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, WalkLineInfoActivity.class);
				// The trajectory screen gets the journey id and this row's position.
				intent.putExtra("locusId", carLocus.l_id);
				intent.putExtra("position", position);
				mContext.startActivity(intent);
			}
		});

		viewHolder.ll_speed.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return false;
			}
		});

		// 设置当前第一条是否观看
		if (position == 0) {
			// The first row shows "已观看" only while the Seeing flag is set and the stored time
			// equals this row's end time, so a different journey at the top shows the original
			// label again.
			if (Deeper.preferences.getBoolean("Seeing", false)
					&& Deeper.preferences.getString("time", "").equals(
							DateUtil.getString(l_end_time))) {
				viewHolder.tv_blueLook.setText("已观看");
			} else {
				// Restores the layout text saved at inflation, since a recycled view may still
				// show "已观看".
				viewHolder.tv_blueLook.setText(viewHolder.blueLookText);
			}
		}

		// Final copy so the click listener can update this row's label.
		final ViewHolder finalViewHolder=viewHolder;
		// 点击跳转到图片视频界面
		viewHolder.ll_blue_photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The label changes at once; the preference below keeps it after the row is
				// rebound.
				finalViewHolder.tv_blueLook.setText("已观看");

				// 设置preference，是否已观看
				Deeper.editor.putString("time", DateUtil.getString(l_end_time));
				// Stores the end time under "time" and sets Seeing, the two values read by the
				// check on the first row.
				Deeper.editor.putBoolean("Seeing", true);
				Deeper.editor.commit();

				Intent intent = new Intent(mContext, TrajectoryActivity.class);
				// "camera" is passed as the type along with the whole journey.
				intent.putExtra("type", "camera");
				intent.putExtra("carLocus", carLocus);
				mContext.startActivity(intent);
			}
		});

		viewHolder.ll_blue_photo.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return false;
			}
		});

		// 跳转到违章界面
		viewHolder.ll_red_weizhang.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Uses MenuFragment's static fragmentManager and ViolationFragment, so every row
				// shares one violation screen.
				FragmentTransaction fragmentTransaction = MenuFragment.fragmentManager
						.beginTransaction();

				// Created on first use, then kept in the static field.
				if (MenuFragment.violationFragment == null) {
					MenuFragment.violationFragment = new ViolationFragment();
				}
				// Added to fl_content only once; later clicks reuse the added fragment.
				if (!MenuFragment.violationFragment.isAdded())
					fragmentTransaction
							.add(R.id.fl_content,
									MenuFragment.violationFragment);
				fragmentTransaction.commit();
				fragmentTransaction.show(MenuFragment.violationFragment);
				// verifyUserInfo is called on the shared fragment on every click.
				MenuFragment.violationFragment.verifyUserInfo();
				
				// 隐藏当前的Fragment
				fragmentTransaction.hide(fragment);

				// Updates MenuFragment's own status to the violation screen.
				MenuFragment.setStatus_Violation();
			}
		});

		viewHolder.ll_red_weizhang.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				return false;
			}
		});


		return convertView;

	}

	/**
	 * Caches one row's views so getView avoids repeated findViewById calls on recycled rows.
	 */
	static class ViewHolder {
		TextView tv_toptime; // 早上06：00.晚上21：00
		LinearLayout ll_speed; // 中间状态块
		ImageView iv_speedicon; // 快，慢，普通
		TextView tv_speedname; // 平均速度+快，慢，普通
		LinearLayout ll_blue_photo, ll_red_weizhang, ll_yellow_guzhang;
		TextView tv_kmKey, tv_hminKey, tv_speedKey; // 路程，时间，平均速度
		TextView tv_blueNum, tv_blueLook, tv_yellowNum, tv_redDispose; // 蓝色显示数量，黄色显示数量，红色显示处理
		ImageView iv_addressIcon;
		TextView tv_stoptime, tv_addressName; // 停留时间，地址名字

		TextView tv_kmcolor, tv_hmincolor, tv_kmhcolor;

		/**
		 * Original background of ll_red_weizhang, captured at inflation.
		 */
		Drawable redBg;
		/**
		 * Original text of tv_blueLook, captured at inflation.
		 */
		CharSequence blueLookText;

		TextView tv_mouth, tv_day; // 月，日

	 	RelativeLayout rl_parent;
	}

}
