/*
 * Shows one month of the car's fuel use. It sums stored trip records by day, fills four summary
 * numbers and draws a bar chart with one bar per calendar day, and a horizontal list lets the user
 * switch months. The constructor runs its steps in a fixed order: initData sets the current year
 * and month, queries that month and builds the month list, the chart is styled, the list adapter
 * is filled from that list, and setData draws the bars. queryCarLocusList rebuilds the per-day
 * maps and the summary text, and setData only reads dayUseOilMap, so a query for the same month
 * must run before each redraw. Tapping a month updates the year and month fields, then repeats the
 * query and the redraw.
 */
package com.belroria.carinternet.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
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
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.NumberFormatUtils;
import com.belroria.carinternet.utils.ToastUtils;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The screen is handed to its host through getRootView, which returns the view inflated once in
 * the constructor.
 */
public class HistoryDataMenuOilwear implements HistoryDataMenuBase {
    private final static String TAG = "HistoryDataMenuOilwear";
    private Context mContext;
    private View mRoot;
    private BarChart mChart;
    private int mOilWearColor;
    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy年M月d日H时m分s秒");
    private TextView tv_month;

    /**
     * Set only in initData, to the current month, and used for the first chart draw.
     */
    private int currentShowMonth;

    private TextView oilwear_middle_1_number;
    private TextView oilwear_middle_2_number;
    /**
     * The year shown; setData reads it from this field rather than from a parameter, so it must be
     * updated before every redraw.
     */
    private int year;
    /**
     * One-based month shown (1 to 12), set by initData and by a tap in the month list.
     */
    private int month;

    private TextView oilwear_middle_3_number;
    private TextView oilwear_middle_4_number_h;

    /**
     * Per-day sums keyed by the record's day string; each query replaces them with new maps, and
     * shown values are divided by 1000.
     */
    private Map<String, Float> dayMileageMap;
    private Map<String, Float> dayUseOilMap;
    private ImageView oilwear_middle_2_unit;

    private Map<String, Float> dayUseOilMoneyMap;

    public HistoryDataMenuOilwear(Context context) {
        mContext = context;
        mRoot = LayoutInflater.from(context).inflate(R.layout.history_data_oilwear, null);
        mChart = (BarChart) mRoot.findViewById(R.id.oilwear_chart);
        mOilWearColor = mContext.getResources().getColor(R.color.history_data_oilwear_color);
        tv_month = (TextView) mRoot.findViewById(R.id.tv_month);
        oilwear_middle_1_number = (TextView) mRoot.findViewById(R.id.oilwear_middle_1_number);
        oilwear_middle_2_number = (TextView) mRoot.findViewById(R.id.oilwear_middle_2_number);
        oilwear_middle_3_number = (TextView) mRoot.findViewById(R.id.oilwear_middle_3_number);
        oilwear_middle_4_number_h = (TextView) mRoot.findViewById(R.id.oilwear_middle_4_number_h);

        oilwear_middle_2_unit = (ImageView) mRoot.findViewById(R.id.oilwear_middle_2_unit);
        // initData must run before initBottomAdapter because it fills months, and before setData
        // because it fills dayUseOilMap, which setData reads.
        initData();
        initChart();
        initBottomAdapter();
        initBottomView();
        setData(currentShowMonth);

        // The toast tells the user that the money figure is an estimate from the oil used and the
        // oil price, for reference only.
        oilwear_middle_2_unit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.showStringToast(mContext, "由耗油量和油价估算得出，仅供参考.");
            }
        });
    }

    private void initData() {
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH) + 1;

        tv_month.setText(year + "年" + month + "月份 每日实际油耗（升）");
        currentShowMonth = month;
        queryCarLocusList(year, month);

        // The month list starts at the month of the earliest stored record; with no records,
        // months stays the empty list from its initializer.
        CarLocus carLocus = CarLocusDao.getMinTimeCarLocus();
        if (carLocus != null) {
            // l_start_time is a long in seconds, so the multiply gives milliseconds in long
            // arithmetic.
            String minTime = DateUtil.getYEARMONTH(carLocus.l_start_time * 1000);
            months = DateUtil.getListYearAndMonth(minTime);
        }

    }

    private void initChart() {
        mChart.setDrawYValues(false);
        mChart.setDescription("");
        mChart.setValueDigits(2);
        mChart.set3DEnabled(false); // 3D按钮
        mChart.setPinchZoom(true);// 两指互动
        mChart.setUnit(mContext.getString(R.string.L));

        mChart.setDrawGridBackground(false);
         mChart.setDrawHorizontalGrid(true);
        mChart.setDrawVerticalGrid(false);

        mChart.setBackgroundColor(mContext.getResources().getColor(R.color.history_data_chart_bg));

        XLabels xLabels = mChart.getXLabels();
        xLabels.setPosition(XLabels.XLabelPosition.BOTTOM);
        xLabels.setCenterXLabelText(true);
        xLabels.setAdjustXLabels(true);
        // 是否避免第一个和最后一个lable值被裁切
        xLabels.setAvoidFirstLastClipping(true);
        // 设置标签之间的距离
        xLabels.setSpaceBetweenLabels(20);
        // 设置Y轴
        YLabels yLabels = mChart.getYLabels();
        yLabels.setLabelCount(3);

        mChart.getPaint(6).setColor(mOilWearColor);
        mChart.getPaint(5).setColor(mOilWearColor);
        mChart.setValueTextSize(10f);

        mChart.setDrawBorder(false);
        // Animates both axes over 3000 ms.
        mChart.animateXY(3000, 3000);
        mChart.setDrawBarShadow(false);
        mChart.setDrawLegend(false);

    }

    /**
     * Field initializers run before the constructor body, so this list is non-null by the time
     * initData and initBottomAdapter use it.
     */
    private List<HistoryDataMonth> months = new ArrayList<HistoryDataMonth>();

    private HistoryDataBottomAdapter mBottomAdapter;
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void initBottomAdapter() {
        // The adapter is filled with the months list built in initData.
        mBottomAdapter = new HistoryDataBottomAdapter(mContext, 0);
        mBottomAdapter.addAll(months);
    }

    private HListView mHListView;;
    private void initBottomView() {
        mHListView = (HListView) mRoot.findViewById(R.id.bottom_h_listview);
        mHListView.setAdapter(mBottomAdapter);
        mHListView.setChoiceMode(HListView.CHOICE_MODE_SINGLE);
        mHListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The view of the old selection is found by its position tag, so the adapter can
                // move the highlight from it to the tapped view.
                int selectPosition = mBottomAdapter.getSelectPosition();
                View lastSelView = mHListView.findViewWithTag(selectPosition);
                mBottomAdapter.setSelectPosition(lastSelView, view, position);
                String monthStr = mBottomAdapter.getItem(position).getName();
                // A year string that does not parse falls back to 0.
                int year = NumberUtil.parseInt(mBottomAdapter.getItem(position).getYear(), 0);
                // Written to the field because setData takes only the month and reads the year
                // from here.
                HistoryDataMenuOilwear.this.year = year;
                tv_month.setText(year + "年" + monthStr + "份 每日实际油耗（升）");
                // 月份数据
                monthStr = monthStr.substring(0, monthStr.indexOf("月"));
                month = Integer.parseInt(monthStr);

                // 查询月数据
                queryCarLocusList(year, month);

                setData(month);
            }
        });
    }

    /**
     * 查询某个月的数据
     * @param year
     * @param month
     */
    private void queryCarLocusList(int year, int month) {
        // 拿到当月第一天的日期
        Calendar starCal = Calendar.getInstance();
        // Start of the range is the first day of the month at 00:00:00 (MONTH is zero-based, hence
        // month - 1).
        starCal.set(Calendar.YEAR, year);
        starCal.set(Calendar.MONTH, month - 1);
        starCal.set(Calendar.DAY_OF_MONTH, 1);
        starCal.set(Calendar.HOUR_OF_DAY, 0);
        starCal.set(Calendar.MINUTE, 0);
        starCal.set(Calendar.SECOND, 0);
        long startLong = starCal.getTimeInMillis();
        // 拿到当月最后一天的日期
        Calendar endCar = Calendar.getInstance();
        endCar.set(Calendar.YEAR, year);
        // Passing the one-based month into the zero-based field selects the next month; for 12,
        // the lenient calendar rolls over into January of the next year, and the -1 second then
        // lands on the last second of December.
        endCar.set(Calendar.MONTH, month);// 下个月
        endCar.set(Calendar.DAY_OF_MONTH, 1);// 下个月1号
        endCar.set(Calendar.HOUR_OF_DAY, 0);
        endCar.set(Calendar.MINUTE, 0);
        endCar.set(Calendar.SECOND, -1);// 下月1号的前一秒，即本月最后一秒
        long endLong = endCar.getTimeInMillis();

        List<CarLocus> listMonth = CarLocusDao.getMonthCarLocus(startLong, endLong);
        // New maps on each query keep days from the previously shown month out of the sums and the
        // bars.
        dayMileageMap = new HashMap<String, Float>();
        dayUseOilMap = new HashMap<String, Float>();
        dayUseOilMoneyMap = new HashMap<String, Float>();
        // A month without records takes the else branch, and every summary shows "0".
        if (listMonth != null && !listMonth.isEmpty()) {
            // Records from the same day are added together; a value that does not parse adds 0.
            // For example, two trips on day "5" with 1200 and 800 give 2000 for that day.
            for (CarLocus carLocus : listMonth) {
                Float useOil = dayUseOilMap.get(carLocus.day);
                Float useMoney = dayUseOilMoneyMap.get(carLocus.day);
                Float mileage = dayMileageMap.get(carLocus.day);
                if (useOil == null) {
                    dayUseOilMap.put(carLocus.day, NumberUtil.parseFloat(carLocus.l_use_oil, 0));
                } else {
                    useOil += NumberUtil.parseFloat(carLocus.l_use_oil, 0);
                    dayUseOilMap.put(carLocus.day, useOil);
                }
                if (useMoney == null) {
                    dayUseOilMoneyMap.put(carLocus.day, NumberUtil.parseFloat(carLocus.l_use_oil_money, 0));
                } else {
                    useMoney += NumberUtil.parseFloat(carLocus.l_use_oil_money, 0);
                    dayUseOilMoneyMap.put(carLocus.day, useMoney);
                }
                if (mileage == null) {
                    dayMileageMap.put(carLocus.day, NumberUtil.parseFloat(carLocus.l_mileage, 0));
                } else {
                    mileage += NumberUtil.parseFloat(carLocus.l_mileage, 0);
                    dayMileageMap.put(carLocus.day, mileage);
                }

            }
            // Month totals are the sums of the per-day values.
            float mileage_all = 0.0f;
            Iterator<Map.Entry<String, Float>> iteratorMileage = dayMileageMap.entrySet().iterator();
            while (iteratorMileage.hasNext()){
                Map.Entry<String, Float> next = iteratorMileage.next();
                mileage_all = mileage_all + next.getValue();
            }

            float useOil_All = 0.0f;
            Iterator<Map.Entry<String, Float>> iteratorUseOil = dayUseOilMap.entrySet().iterator();
            while (iteratorUseOil.hasNext()){
                Map.Entry<String, Float> next = iteratorUseOil.next();
                useOil_All = useOil_All + next.getValue();
            }

            float useOilMoney_All = 0.0f;
            Iterator<Map.Entry<String, Float>> iteratorUseMoney = dayUseOilMoneyMap.entrySet().iterator();
            while (iteratorUseMoney.hasNext()){
                Map.Entry<String, Float> next = iteratorUseMoney.next();
                useOilMoney_All = useOilMoney_All + next.getValue();
            }

            // Scaled by 1000, the same scale setData uses for the bars; a total of 45000 shows as
            // 45.0.
            float oil_month = useOil_All/1000f;
            oilwear_middle_1_number.setText(NumberFormatUtils.floatOne(oil_month));
            // The cast drops the fraction, so 123.9 shows as "123".
            oilwear_middle_2_number.setText( (int) useOilMoney_All+"");
            // Averages over days that have records, not over the days of the calendar month: 45.0
            // over 3 recorded days gives 15.0. The map holds at least one key in this branch, so
            // the divisor is not zero.
            oilwear_middle_3_number.setText(NumberFormatUtils.floatOne(oil_month/(float)dayUseOilMap.size()));
            // Oil per 100 mileage units: 45.0 over 600 gives 7.5. Zero mileage shows 0 instead of
            // dividing by zero.
            float bgl_oil = mileage_all > 0 ? (oil_month/mileage_all)*100f : 0f;
            oilwear_middle_4_number_h.setText(NumberFormatUtils.floatOne(bgl_oil));

        } else {
            oilwear_middle_1_number.setText("0");
            oilwear_middle_2_number.setText("0");
            oilwear_middle_3_number.setText("0");
            oilwear_middle_4_number_h.setText("0");
        }
    }

    /**
     * Builds the chart for the given one-based month in the year held by the field.
     */
    private void setData(int month) {
        // 设置显示天数
        Calendar calendar = Calendar.getInstance();
        // Day 1 is set so that a current day such as 31 cannot roll the date into the next month
        // when a shorter month is selected.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        // The shown year and month are set, so the day count is right for February of any year.
        int day = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        MyLog.d("day", "day===" + day);

        ArrayList<String> xVals = new ArrayList<String>();
        // X labels run "month.day", for example "2.1" to "2.28" for a 28-day February.
        for (int i = 1; i <= day; i++) {
            xVals.add(month + "." + i);
        }

        ArrayList<BarEntry> yVals = new ArrayList<BarEntry>();

        for (int i = 0; i < xVals.size(); i++) {
            // The lookup key is the unpadded day number "1" to "31", so it only matches records
            // whose day string has that form; days without a match get a zero bar at x index i.
            Float useOil = dayUseOilMap.get(""+(i+1));
            if (useOil == null){
                yVals.add(new BarEntry(0f, i));
            }else {
                MyLog.d(TAG, "else----------" + i);
                // Divided by 1000 to match the summary numbers from queryCarLocusList.
                yVals.add(new BarEntry(useOil/1000f, i));
            }
        }

        // create a dataset and give it a type
        // y轴的数据集合
        BarDataSet set1 = new BarDataSet(yVals, "DataSet");
        // 35 percent of each bar slot is left as gap between bars.
        set1.setBarSpacePercent(35f);
        set1.setColor(mOilWearColor);
        ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
        dataSets.add(set1); // add the datasets

        // create a data object with the datasets
        BarData data = new BarData(xVals, dataSets);

        // set data
        mChart.setData(data);
        // Forces a redraw so the new data replaces the previous month's bars.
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
