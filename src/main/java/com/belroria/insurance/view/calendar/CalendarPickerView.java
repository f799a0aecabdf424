package com.belroria.insurance.view.calendar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belroria.carinternet.R;
import com.belroria.insurance.entity.DayEntity;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 按月纵向排列的日历：init(起, 止) 给出可选日期范围(止日期不含)，每一天按服务器给出的
 * 当日状态(开车/停驶/离线)和收益显示图标与文字，点击可选日期回调 OnDateSelectedListener
 */
public class CalendarPickerView extends ListView {

    public enum SelectionMode {
        /** 只选一天 */
        SINGLE,
        /** 可选多天，再点一次取消 */
        MULTIPLE,
        /** 选起止两天 */
        RANGE
    }

    public interface OnDateSelectedListener {
        /**
         * @param date  选中的日期
         * @param total 当前选中的天数
         */
        void onDateSelected(Date date, int total);

        void onDateUnselected(Date date);
    }

    private static final String[] WEEK_DAYS = {"日", "一", "二", "三", "四", "五", "六"};
    /** 月份的几种写法，用来在按月分组的数据中找到当月 */
    private static final String[] MONTH_KEY_PATTERNS = {"yyyyMM", "yyyy-MM", "yyyy/MM", "yyyy-M"};

    private static final int COLOR_TEXT = Color.rgb(0x33, 0x33, 0x33);
    private static final int COLOR_DISABLED = Color.rgb(0xbb, 0xbb, 0xbb);
    private static final int COLOR_TODAY = Color.rgb(0x1e, 0x88, 0xe5);
    private static final int COLOR_SELECTED_BG = Color.rgb(0xd6, 0xea, 0xfb);
    private static final int COLOR_STOP = Color.rgb(0x2e, 0xb8, 0x6b);
    private static final int COLOR_OFFLINE = Color.rgb(0x99, 0x99, 0x99);
    private static final int COLOR_DRIVE = Color.rgb(0xf5, 0x7c, 0x00);

    private final MonthAdapter adapter = new MonthAdapter();
    private final List<Calendar> months = new ArrayList<Calendar>();
    private final List<Calendar> selectedCals = new ArrayList<Calendar>();
    private final DecimalFormat moneyFormat = new DecimalFormat("0.##");

    private Calendar minCal;
    private Calendar maxCal;
    private Date startTime;
    private SelectionMode selectionMode = SelectionMode.SINGLE;
    private Map<String, List<DayEntity>> entityDates;
    private int reality;
    private List<String> outDays;
    private DayViewAdapter dayViewAdapter;
    private OnDateSelectedListener listener;

    public CalendarPickerView(Context context) {
        super(context);
        init();
    }

    public CalendarPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setDivider(null);
        setDividerHeight(0);
        setAdapter(adapter);
    }

    /**
     * 设置可选范围 [minDate, maxDate)，清除已选日期和每日数据
     */
    public FluentInitializer init(Date minDate, Date maxDate) {
        if (minDate == null || maxDate == null || !minDate.before(maxDate)) {
            throw new IllegalArgumentException("minDate must be before maxDate: " + minDate + ", " + maxDate);
        }
        minCal = dayOf(minDate);
        maxCal = dayOf(maxDate);
        selectedCals.clear();
        entityDates = null;
        outDays = null;
        months.clear();
        Calendar month = dayOf(minDate);
        month.set(Calendar.DAY_OF_MONTH, 1);
        Calendar lastDay = dayOf(maxDate);
        lastDay.add(Calendar.DAY_OF_MONTH, -1);
        while (!month.after(lastDay)) {
            months.add((Calendar) month.clone());
            month.add(Calendar.MONTH, 1);
        }
        adapter.notifyDataSetChanged();
        return new FluentInitializer();
    }

    public class FluentInitializer {

        public FluentInitializer inMode(SelectionMode mode) {
            selectionMode = mode;
            adapter.notifyDataSetChanged();
            return this;
        }

        /**
         * @param map     按月份分组的每日数据(DayEntity.date 为当月第几天)
         * @param reality 1 为真实投保用户，显示每日奖励金额
         * @param outDays 有收益的日期(yyyy-MM-dd)
         */
        public FluentInitializer withEntityDates(Map<String, List<DayEntity>> map, int reality, List<String> outDays) {
            entityDates = map;
            CalendarPickerView.this.reality = reality;
            CalendarPickerView.this.outDays = outDays;
            adapter.notifyDataSetChanged();
            return this;
        }
    }

    /** 保险起期：之前的日期显示为灰色 */
    public void setStartTime(Date startTime) {
        this.startTime = startTime;
        adapter.notifyDataSetChanged();
    }

    public void setCustomDayView(DayViewAdapter dayViewAdapter) {
        this.dayViewAdapter = dayViewAdapter;
        adapter.notifyDataSetChanged();
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        this.listener = listener;
    }

    /** 滚动到日期所在的月份 */
    public void scrollToDate(Date date) {
        Calendar cal = dayOf(date);
        for (int i = 0; i < months.size(); i++) {
            Calendar month = months.get(i);
            if (month.get(Calendar.YEAR) == cal.get(Calendar.YEAR)
                    && month.get(Calendar.MONTH) == cal.get(Calendar.MONTH)) {
                setSelection(i);
                return;
            }
        }
    }

    private static Calendar dayOf(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal;
    }

    private static boolean sameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    private int indexOfSelected(Calendar cal) {
        for (int i = 0; i < selectedCals.size(); i++) {
            if (sameDay(selectedCals.get(i), cal)) {
                return i;
            }
        }
        return -1;
    }

    private boolean isSelectable(Calendar cal) {
        return minCal != null && !cal.before(minCal) && cal.before(maxCal);
    }

    private void onCellClicked(Calendar cal) {
        if (!isSelectable(cal)) {
            return;
        }
        Date date = cal.getTime();
        switch (selectionMode) {
            case MULTIPLE:
                int index = indexOfSelected(cal);
                if (index >= 0) {
                    selectedCals.remove(index);
                    adapter.notifyDataSetChanged();
                    if (listener != null) {
                        listener.onDateUnselected(date);
                    }
                    return;
                }
                selectedCals.add(cal);
                break;
            case RANGE:
                if (selectedCals.size() != 1 || cal.before(selectedCals.get(0))) {
                    selectedCals.clear();
                }
                selectedCals.add(cal);
                break;
            default:
                selectedCals.clear();
                selectedCals.add(cal);
                break;
        }
        adapter.notifyDataSetChanged();
        if (listener != null) {
            listener.onDateSelected(date, selectedCals.size());
        }
    }

    /** 找到某天的数据：按月份取列表，再按当月第几天找 */
    private DayEntity findDayEntity(Calendar cal) {
        if (entityDates == null) {
            return null;
        }
        for (String pattern : MONTH_KEY_PATTERNS) {
            List<DayEntity> list = entityDates.get(new SimpleDateFormat(pattern, Locale.getDefault()).format(cal.getTime()));
            if (list != null) {
                for (DayEntity entity : list) {
                    if (entity.date == cal.get(Calendar.DAY_OF_MONTH)) {
                        return entity;
                    }
                }
            }
        }
        return null;
    }

    private boolean isOutDay(Calendar cal) {
        return outDays != null && outDays.contains(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(cal.getTime()));
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /** 一个月：标题、星期行、6行日期 */
    private class MonthView extends LinearLayout {
        final TextView title;
        final LinearLayout[] weeks = new LinearLayout[6];
        final CalendarCellView[] cells = new CalendarCellView[42];
        final DayViewAdapter cellAdapter;

        MonthView(Context context, DayViewAdapter cellAdapter) {
            super(context);
            this.cellAdapter = cellAdapter;
            setOrientation(VERTICAL);
            title = new TextView(context);
            title.setGravity(Gravity.CENTER);
            title.setTextColor(COLOR_TEXT);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            title.setTypeface(Typeface.DEFAULT_BOLD);
            title.setPadding(0, dp(10), 0, dp(10));
            addView(title, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            LinearLayout header = new LinearLayout(context);
            for (String weekDay : WEEK_DAYS) {
                TextView tv = new TextView(context);
                tv.setGravity(Gravity.CENTER);
                tv.setText(weekDay);
                tv.setTextColor(COLOR_DISABLED);
                header.addView(tv, new LayoutParams(0, dp(24), 1));
            }
            addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            for (int w = 0; w < 6; w++) {
                LinearLayout week = new LinearLayout(context);
                for (int d = 0; d < 7; d++) {
                    CalendarCellView cell = new CalendarCellView(context);
                    if (cellAdapter != null) {
                        cellAdapter.makeCellView(cell);
                    } else {
                        TextView tv = new TextView(context);
                        tv.setGravity(Gravity.CENTER);
                        cell.addView(tv, new CalendarCellView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                        cell.setDayParentView(tv);
                        cell.setDayOfMonthTextView(tv);
                    }
                    week.addView(cell, new LayoutParams(0, dp(56), 1));
                    cells[w * 7 + d] = cell;
                }
                weeks[w] = week;
                addView(week, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
        }

        void bind(Calendar month) {
            title.setText(new SimpleDateFormat("yyyy年M月", Locale.getDefault()).format(month.getTime()));
            Calendar today = dayOf(new Date());
            Calendar start = startTime == null ? null : dayOf(startTime);
            Calendar cal = (Calendar) month.clone();
            cal.add(Calendar.DAY_OF_MONTH, -(cal.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY));
            for (int w = 0; w < 6; w++) {
                boolean weekInMonth = false;
                for (int d = 0; d < 7; d++) {
                    CalendarCellView cell = cells[w * 7 + d];
                    boolean inMonth = cal.get(Calendar.MONTH) == month.get(Calendar.MONTH);
                    weekInMonth |= inMonth;
                    bindCell(cell, (Calendar) cal.clone(), inMonth, today, start);
                    cal.add(Calendar.DAY_OF_MONTH, 1);
                }
                weeks[w].setVisibility(weekInMonth ? VISIBLE : GONE);
            }
        }

        private void bindCell(CalendarCellView cell, final Calendar day, boolean inMonth, Calendar today, Calendar start) {
            cell.setCurrentMonth(inMonth);
            if (!inMonth) {
                cell.setVisibility(INVISIBLE);
                cell.setOnClickListener(null);
                return;
            }
            cell.setVisibility(VISIBLE);
            boolean selectable = isSelectable(day);
            boolean isToday = sameDay(day, today);
            boolean future = day.after(today);
            boolean beforeStart = start != null && day.before(start);
            cell.setSelectable(selectable);
            cell.setToday(isToday);
            cell.setSelected(indexOfSelected(day) >= 0);

            TextView dayText = cell.getDayOfMonthTextView();
            if (dayText != null) {
                dayText.setText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
                if (isToday) {
                    dayText.setTextColor(COLOR_TODAY);
                } else if (!selectable || future || beforeStart) {
                    dayText.setTextColor(COLOR_DISABLED);
                } else {
                    dayText.setTextColor(COLOR_TEXT);
                }
            }
            View dayParent = cell.getDayParentView();
            if (dayParent != null) {
                dayParent.setBackgroundColor(cell.isSelected() ? COLOR_SELECTED_BG : Color.TRANSPARENT);
            }

            // 每日状态：只显示今天及以前、保险起期以后的
            DayEntity entity = (future || beforeStart) ? null : findDayEntity(day);
            String statText = null;
            int statColor = COLOR_TEXT;
            int statIcon = 0;
            if (entity != null) {
                switch (entity.stat) {
                    case 1:
                    case 4:
                        statIcon = R.drawable.in_stop_car;
                        statText = getResources().getString(R.string.insurance_car_stop);
                        statColor = COLOR_STOP;
                        break;
                    case 2:
                        statIcon = R.drawable.in_off_line;
                        statText = getResources().getString(R.string.insurance_offline);
                        statColor = COLOR_OFFLINE;
                        break;
                    default:
                        statIcon = R.drawable.in_drive;
                        statText = "开车";
                        statColor = COLOR_DRIVE;
                        break;
                }
                if (reality == 1 && entity.money > 0) {
                    statText = "+" + moneyFormat.format(entity.money);
                }
            }
            if (!future && !beforeStart && isOutDay(day)) {
                statText = "收益";
                statColor = COLOR_STOP;
            }
            if (cell.getView_stat() != null) {
                if (statIcon != 0) {
                    cell.getView_stat().setImageResource(statIcon);
                    cell.getView_stat().setVisibility(VISIBLE);
                } else {
                    cell.getView_stat().setVisibility(INVISIBLE);
                }
            }
            if (cell.getTv_stat() != null) {
                cell.getTv_stat().setText(statText == null ? "" : statText);
                cell.getTv_stat().setTextColor(statColor);
            }
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCellClicked(day);
                }
            });
        }
    }

    private class MonthAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return months.size();
        }

        @Override
        public Object getItem(int position) {
            return months.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MonthView monthView;
            // 换了格子样式的旧View不再复用
            if (convertView instanceof MonthView && ((MonthView) convertView).cellAdapter == dayViewAdapter) {
                monthView = (MonthView) convertView;
            } else {
                monthView = new MonthView(parent.getContext(), dayViewAdapter);
            }
            monthView.bind(months.get(position));
            return monthView;
        }
    }
}
