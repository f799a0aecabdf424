/*
 * Builds the trip-history page: it inflates a layout holding a bar chart of daily mileage, several
 * summary figures and a horizontal list of months. At construction it reads the current year and
 * month, queries that month's CarLocus records, and sums mileage and use time per day into two
 * maps keyed by the day string. setData then turns the mileage map into one bar per calendar day.
 * Tapping a month in the bottom list parses the chosen year and month, re-runs the query and
 * redraws the chart. The year and month fields and the two maps are shared state: each query
 * replaces the maps, and setData reads them together with the year field.
 */
package com.belroria.carinternet.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.utils.XLabels;
import com.github.mikephil.charting.utils.YLabels;
import com.belroria.carinternet.R;
import com.belroria.carinternet.adapter.HistoryDataBottomAdapter;
import com.belroria.carinternet.bean.HistoryDataMonth;
import com.belroria.carinternet.dao.CarLocusDao;
import com.belroria.carinternet.entity.CarLocus;
import com.belroria.carinternet.implement.HistoryDataMenuBase;
import com.belroria.carinternet.utils.NumberUtil;
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.carinternet.utils.NumberFormatUtils;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class HistoryDataMenuTrip implements HistoryDataMenuBase {
	private static final String TAG = "HistoryDataMenuTrip";

	/**
	 * The order of these calls matters. The text views are looked up before initData, because its
	 * query writes the summary figures. initData fills months before initBottomAdapter copies
	 * them. setData needs the maps and the year that initData leaves behind.
	 */
	public HistoryDataMenuTrip(Context context) {
		mContext = context;
		mRoot = LayoutInflater.from(context).inflate(R.layout.history_data_trip,
				null);
		mChart = (BarChart) mRoot.findViewById(R.id.trip_chart);
		mTripColor = mContext.getResources().getColor(R.color.history_data_trip_color);
		tv_month = (TextView) mRoot.findViewById(R.id.tv_month);
		trip_middle_1_number = (TextView) mRoot.findViewById(R.id.trip_middle_1_number);
		trip_middle_2_number = (TextView) mRoot.findViewById(R.id.trip_middle_2_number);
		trip_middle_3_number = (TextView) mRoot.findViewById(R.id.trip_middle_3_number);
		trip_middle_4_number_h = (TextView) mRoot.findViewById(R.id.trip_middle_4_number_h);
		trip_middle_4_number_m = (TextView) mRoot.findViewById(R.id.trip_middle_4_number_m);
		initData();
		initChart();
		initBottomAdapter();
		initBottomView();
		setData(currentShowMonth);
	}

	private Context mContext;
	private View mRoot;
	//图表对象
	private BarChart mChart;
	
	private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy年M月d日H时m分s秒");
	// 图标颜色
	private int mTripColor;
	private TextView tv_month;
	
	private List<HistoryDataMonth> months = new ArrayList<HistoryDataMonth>();
	private int year;
	private int month;
	//水平ListView对象
	private HListView mHListView;
	private HistoryDataBottomAdapter mBottomAdapter;
	/**
	 * Per-day mileage totals for the month last queried, keyed by the record's day string. setData
	 * looks days up as "1" to "31", so only unpadded day numbers match a bar.
	 */
	private Map<String, Float> dayMileageMap;
	/**
	 * Per-day sums of use time, treated as seconds: the totals are divided by 3600 to get hours.
	 */
	private Map<String, Long> dayUseTimeMap;
	private TextView trip_middle_1_number;//trip中里程
	private TextView trip_middle_2_number;//trip使用时间
	private TextView trip_middle_3_number;//trip平均日里程
	private TextView trip_middle_4_number_h;//trip平均日使用时间h
	private TextView trip_middle_4_number_m;//trip平均日使用时间m

	private void initData(){
		Calendar calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, hence the +1, so month holds 1 to 12.
		month = calendar.get(Calendar.MONTH)+1;
		tv_month.setText(year + "年"+ month + "月份 每日行驶里程（公里）");
		
		this.currentShowMonth = this.month;
		queryCarLocusList(this.year,this.month);
		// The earliest record's start time is in seconds and is scaled by 1000L in long arithmetic
		// before formatting. With no record at all, months stays empty and the bottom list has no
		// items.
		CarLocus carLocus = CarLocusDao.getMinTimeCarLocus();
		// 获得最早时间轴CarLocus任务
		if (carLocus != null) {
			// 最早使用时间
			String minTime = DateUtil.getYEARMONTH(carLocus.l_start_time * 1000L);
			months=DateUtil.getListYearAndMonth(minTime);
		}
		
	}

	private void initChart() {
		// 不显示数据在值上
		mChart.setDrawYValues(false);
		mChart.setDescription("");
		// 设置保留两位小数
		mChart.setValueDigits(2);
		mChart.set3DEnabled(false);
		mChart.setPinchZoom(true);
		// 设置单位
		mChart.setUnit(mContext.getString(R.string.KM));

		mChart.setDrawGridBackground(false); // 是否显示背景颜色
		mChart.setDrawHorizontalGrid(true); // 是否显示横线
		mChart.setDrawVerticalGrid(false); // 是否显示竖线
		mChart.setBackgroundColor(mContext.getResources().getColor(R.color.history_data_chart_bg));

		// 水平坐标轴显示内容
		XLabels xLabels = mChart.getXLabels();
		// 设置轴的位置在底部
		xLabels.setPosition(com.github.mikephil.charting.utils.XLabels.XLabelPosition.BOTTOM);
		xLabels.setCenterXLabelText(true); // 设置标签是否居中
		xLabels.setAdjustXLabels(true); // 调整X轴座标，让它们留更多的空间
		xLabels.setAvoidFirstLastClipping(true); // 避免裁剪，第一个和最后一个数据。
		xLabels.setSpaceBetweenLabels(20);
		// 设置左侧坐标轴显示内容
		YLabels leftAxis = mChart.getYLabels();
		leftAxis.setLabelCount(3);// 坐标轴个数
		mChart.getPaint(6).setColor(mTripColor);
		mChart.getPaint(5).setColor(mTripColor);

		// 设置文字字体大小
		mChart.setValueTextSize(10f);
		// 设置边框图
		mChart.setDrawBorder(false);
		// The entry animation runs for three seconds on each axis.
		mChart.animateXY(3000, 3000);
		mChart.setDrawBarShadow(false);
		mChart.setDrawLegend(false);//不显示图例
	}

	/**
	 * 初始化适配器
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void initBottomAdapter() {
		mBottomAdapter = new HistoryDataBottomAdapter(mContext, 0);
		mBottomAdapter.addAll(months);
	}

	/**
	 * 初始化水平ListView
	 */
	private void initBottomView() {
		mHListView = (HListView) mRoot.findViewById(R.id.bottom_h_listview);
		mHListView.setAdapter(mBottomAdapter);
		// 设置为单选模式
		mHListView.setChoiceMode(HListView.CHOICE_MODE_SINGLE);
		// 向listView添加点击监听器
		mHListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// The previous selection is found as the row whose tag equals its position. The
				// old and new row views then go to the adapter together with the new position.
				int selectPosition = mBottomAdapter.getSelectPosition();
				View lastSelView = mHListView.findViewWithTag(selectPosition);
				// 用于改变每条选中item的选中值
				mBottomAdapter.setSelectPosition(lastSelView, view, position);
				// The item name must contain 月 with the month number before it: "3月" gives
				// monthText "3". Without 月, indexOf returns -1 and substring throws.
				String str = mBottomAdapter.getItem(position).getName();
				int year = NumberUtil.parseInt(mBottomAdapter.getItem(position).getYear(), 0);
				int k = str.indexOf("月");
				String monthText = str.substring(0, k);
				tv_month.setText(year + "年"+ str + "份 每日行驶里程（公里）");
				
				// The month and year fields are updated here. The query below reads the month
				// field and the local year.
				HistoryDataMenuTrip.this.month = Integer.parseInt(monthText);
				HistoryDataMenuTrip.this.year = year;
				//查询数据库 图像更新为查询的月份的数据
				queryCarLocusList(year,month);
				// setData gets the updated month, and its day count uses the year field set just
				// above.
				setData(month);
			}
		});
	}

	/**
	 *根据月份查询出某个月的每天的里程，并把里程往map里面保存
	 * @param month
	 */
	private void queryCarLocusList(int year,int month) {
		
		// The window runs from 00:00:00 on the 1st to one second before the next month's 1st. For
		// month 12 of 2023, the start is MONTH 11, December 1. The end sets MONTH 12, which the
		// lenient Calendar rolls to January 2024, and SECOND -1 rolls back to 23:59:59 on December
		// 31. Milliseconds stay as Calendar.getInstance gave them.
		Calendar  starCal=Calendar.getInstance();   //获取查询月第一天：
		starCal.set(Calendar.YEAR,year);
		starCal.set(Calendar.MONTH, month-1);//设置为查询的月份
        starCal.set(Calendar.DAY_OF_MONTH,1);//设置为1号,即本月第一天
        starCal.set(Calendar.HOUR_OF_DAY, 0);
        starCal.set(Calendar.MINUTE, 0);
        starCal.set(Calendar.SECOND,0);
        long startLong=starCal.getTimeInMillis();
        sdf.format(new Date(startLong));
        Calendar  endCar=Calendar.getInstance();
        endCar.set(Calendar.YEAR,year);
        endCar.set(Calendar.MONTH, month);//设置为查询月的下一个月
        endCar.set(Calendar.DAY_OF_MONTH,1);//设置为一号,既过了本月
        endCar.set(Calendar.HOUR_OF_DAY, 0);
        endCar.set(Calendar.MINUTE, 0);
        endCar.set(Calendar.SECOND,-1);//前一秒,即本月最后一秒
       long endLong=endCar.getTimeInMillis();
       sdf.format(new Date(endLong));
		// Both maps are rebuilt on every query, so days from the previously shown month never
		// carry over into the new chart.
		List<CarLocus> listMonth=CarLocusDao.getMonthCarLocus(startLong, endLong);
		//保存里程的变量
		dayMileageMap = new HashMap<String, Float>();
		//保存使用时间的变量
		dayUseTimeMap = new HashMap<String, Long>();
		//判断里程list
		if (listMonth!=null&&listMonth.size()>0) {// 获取到至少一条数据记录时 开始计算
			
			// Records that share a day string are summed, with 0 given as the parse fallback. Two
			// day "1" records of 10.5 and 4.5 km and one day "3" record of 5 km give {1=15.0,
			// 3=5.0}. That is a total of 20.0 and an average of 10.0 over 2 days.
			for(CarLocus carLocus:listMonth){
				Float mileage1=dayMileageMap.get(carLocus.day);
				Long longtime=dayUseTimeMap.get(carLocus.day);
				if(mileage1==null){
					// 存放每日里程
					dayMileageMap.put(carLocus.day, NumberUtil.parseFloat(carLocus.l_mileage, 0));	
				}else {
					mileage1+=NumberUtil.parseFloat(carLocus.l_mileage, 0);
					dayMileageMap.put(carLocus.day, mileage1);
				}
				if(longtime==null){
					// 存放每日时长
					dayUseTimeMap.put(carLocus.day, NumberUtil.parseLong(carLocus.l_use_time, 0));
				}else {
					longtime+=NumberUtil.parseLong(carLocus.l_use_time, 0);
					dayUseTimeMap.put(carLocus.day, longtime);
				}
				
			}
			//计算月里程
			float mileage_all = 0;
			Iterator<Map.Entry<String, Float>> iteratorMileage = dayMileageMap.entrySet().iterator();
			while (iteratorMileage.hasNext()) {
				Map.Entry<String, Float> entry = iteratorMileage.next();
				mileage_all +=  entry.getValue();
			}
			//计算月使用时间s
			float time_all = 0;
			Iterator<Map.Entry<String, Long>> iteratorTime = dayUseTimeMap.entrySet().iterator();
			while (iteratorTime.hasNext()) {
				Map.Entry<String, Long> entry = iteratorTime.next();
				time_all +=  entry.getValue();
			}
			//给下方文本赋值
			trip_middle_1_number.setText(""+NumberFormatUtils.floatOne(mileage_all));
			// Averages count only days that have records, not calendar days. The maps are
			// non-empty here because this branch needs at least one record.
			trip_middle_3_number.setText(NumberFormatUtils.floatOne(mileage_all/dayMileageMap.size()));
			// Total use time in hours to one decimal; the text is "0" unless the formatted value
			// is positive.
			trip_middle_2_number.setText(Float.parseFloat(NumberFormatUtils.floatOne(time_all/3600)) > 0?NumberFormatUtils.floatOne(time_all/3600):"0") ;
			// Average per recorded day, split into whole hours and minutes. For example, 9000 s
			// over 2 days averages 4500 s, giving hour 1 and minute (4500 % 3600) / 60 = 15.
			int hour = (int)(time_all/dayUseTimeMap.size()/3600);//计算小时
			int minute = (int) ((time_all/dayUseTimeMap.size()%3600)/60);//计算分钟
			if (hour <= 0 && minute < 0) {
				trip_middle_4_number_h.setText("0");
				trip_middle_4_number_m.setText("0");
			} else {
				trip_middle_4_number_h.setText(hour+"");
				trip_middle_4_number_m.setText(minute+"");
			}
		}else {
			// With no records, every summary figure reads 0 and the freshly emptied maps make
			// every bar 0.
			trip_middle_1_number.setText("0");
			trip_middle_2_number.setText("0");
			trip_middle_3_number.setText("0");
			trip_middle_4_number_h.setText("0");
			trip_middle_4_number_m.setText("0");
		}
		
	}

	/**
	 * 当前显示月份
	 */
	private int  currentShowMonth;
	/**
	 * 给图像传数据
	 */
	private void setData(int month) {
		// The day count comes from the selected year's calendar. Labels look like "3.1" to "3.31".
		Calendar calendar=Calendar.getInstance();
		// 先设为1号,避免当日大于目标月天数时月份溢出
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month-1);
		// getActualMaximum accounts for leap years, so month 2 of 2024 yields 29 labels.
		int dayOfMonth=calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		ArrayList<String> xVals = new ArrayList<String>();
		
		for (int i = 1; i <=dayOfMonth; i++) {
			xVals.add(month+"."+i);
		}
		ArrayList<BarEntry> yVals = new ArrayList<BarEntry>();

		// Every label gets an entry, 0 for days missing from the map, so x indexes 0 to n-1 line
		// up with days 1 to n.
		for (int i = 0; i < xVals.size(); i++) {
			Float mileage1=dayMileageMap.get((i+1)+"");
			if(mileage1==null){
				yVals.add(new BarEntry(0, i));
			}else {
				yVals.add(new BarEntry(mileage1, i));
			}
		}

		// The "DataSet" label never appears, because initChart turns the legend off.
		BarDataSet set = new BarDataSet(yVals, "DataSet");
		// 设置柱状之间的间距
		set.setBarSpacePercent(35f);
		// 设置柱状颜色
		set.setColor(mTripColor);

		ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();

		dataSets.add(set);
		BarData data = new BarData(xVals, dataSets);
		mChart.setData(data);
		mChart.invalidate();
	}

	@Override
	public View getRootView() {
		return mRoot;
	}
	@Override
	public void onClick(View v) {

	}
}
