package com.belroria.carinternet.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 月历：7 列 6 行共 42 格，从包含本月 1 号那一周的周日开始。
 * 每一格对应一天（前后月份的日子灰色显示），点击后把格子的下标交给 CalendarItemClickListener，
 * 再用 getCalendarAtPosition/getStrDateAtPosition 取得这一天。
 */
public class CalendarView extends GridView {

    private static final int CELL_COUNT = 42;

    /** 当前显示的月份（1 号 0 点） */
    private Calendar mMonth;
    /** 第 0 格的日期 */
    private Calendar mFirstCell;
    private CalendarAdapter mAdapter;
    private CalendarItemClickListener mItemClickListener;

    public CalendarView(Context context) {
        super(context);
        init();
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setNumColumns(7);
        setStretchMode(STRETCH_COLUMN_WIDTH);
        setSelector(new android.graphics.drawable.ColorDrawable(Color.TRANSPARENT));
        setBackgroundColor(Color.WHITE);
        mAdapter = new CalendarAdapter();
        rebuildCalendar(Calendar.getInstance());
        setAdapter(mAdapter);
        super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mItemClickListener != null) {
                    mItemClickListener.onClick(position);
                }
            }
        });
    }

    public void setOnItemClickListener(CalendarItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    /**
     * 显示 calendar 所在的月份
     */
    public void rebuildCalendar(Calendar calendar) {
        mMonth = Calendar.getInstance();
        mMonth.clear();
        mMonth.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 1);
        mFirstCell = (Calendar) mMonth.clone();
        mFirstCell.add(Calendar.DAY_OF_MONTH, -(mMonth.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY));
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 返回该格日期 0 点的新 Calendar，调用方可以随意修改
     */
    public Calendar getCalendarAtPosition(int position) {
        Calendar c = (Calendar) mFirstCell.clone();
        c.add(Calendar.DAY_OF_MONTH, position);
        return c;
    }

    /**
     * 该格日期，格式 yyyy-MM-dd
     */
    public String getStrDateAtPosition(int position) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                .format(getCalendarAtPosition(position).getTime());
    }

    private class CalendarAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return CELL_COUNT;
        }

        @Override
        public Object getItem(int position) {
            return getCalendarAtPosition(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView tv;
            if (convertView instanceof TextView) {
                tv = (TextView) convertView;
            } else {
                tv = new TextView(getContext());
                tv.setGravity(Gravity.CENTER);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                int h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                        getResources().getDisplayMetrics());
                tv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h));
            }
            Calendar day = getCalendarAtPosition(position);
            tv.setText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
            boolean inMonth = day.get(Calendar.MONTH) == mMonth.get(Calendar.MONTH);
            Calendar today = Calendar.getInstance();
            boolean isToday = day.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                    && day.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR);
            if (isToday) {
                // 今天：蓝底白字
                tv.setBackgroundColor(0xFF1E88E5);
                tv.setTextColor(Color.WHITE);
            } else {
                tv.setBackgroundColor(Color.TRANSPARENT);
                tv.setTextColor(inMonth ? 0xFF333333 : 0xFFBBBBBB);
            }
            return tv;
        }
    }
}
