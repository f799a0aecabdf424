/*
 * Shows a full-screen popup holding a CalendarView, a year/month header and left and right arrows
 * that step through a fixed list of 24 months. The constructor inflates the layout and calls
 * initCalendar. initCalendar adds the calendar view, writes the current month into the header,
 * fills monthList from 12 months back to 11 months ahead, and leaves currentMonthIndex on the
 * current month. Arrow clicks reach onClick, which moves the index within the list and lets
 * refreshCalendar rebuild the calendar and header for the chosen month.
 */
package com.belroria.carinternet.view.draw;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belroria.carinternet.R;
import com.belroria.carinternet.view.CalendarItemClickListener;
import com.belroria.carinternet.view.CalendarView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CalendarPopupWindow extends PopupWindow implements View.OnClickListener{
    private Context context;
    private CalendarView mCalendarView = null;
    private TextView tv_month;

    /** 首先保存所有的月份,然后点击左右按钮的时候就一个个取出来*/
    private List<Calendar> monthList = new ArrayList<Calendar>();

    /** monthList的下标,用于左右点击*/
    private int currentMonthIndex;

    @SuppressLint("InflateParams") public CalendarPopupWindow(Context context){
        this.context = context;
        View popupView = LayoutInflater.from(context).inflate(R.layout.activity_calendar, null);

        initCalendar(popupView);

        setContentView(popupView);
        setWidth(LayoutParams.MATCH_PARENT);
        setHeight(LayoutParams.MATCH_PARENT);
        
        setFocusable(false);

        setAnimationStyle(R.style.anim_window_bottom);
    }

    private void initCalendar(View popupView){

        LinearLayout ll_calendar = (LinearLayout) popupView.findViewById(R.id.linlay_calendar_view);
        ImageView iv_left = (ImageView) popupView.findViewById(R.id.iv_calendar_left);
        ImageView iv_right = (ImageView) popupView.findViewById(R.id.iv_calendar_right);
        tv_month = (TextView) popupView.findViewById(R.id.tv_month);
        
        mCalendarView = new CalendarView(context);
        ll_calendar.addView(mCalendarView);

        //显示当前月份
        Calendar currCalendar = Calendar.getInstance();
        int curYear = currCalendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so 1 is added for display: January shows as 1月.
        int curMonth = currCalendar.get(Calendar.MONTH) + 1;
        tv_month.setText(curYear + "年" + curMonth + "月");

        //保存从12个月前到上个月的所有月份
        for(int i = 12; i > 0; i--) {
            Calendar c = Calendar.getInstance();
            // add rolls over the year, so subtracting 12 months gives the same month of the
            // previous year.
            c.add(Calendar.MONTH, -i);
            monthList.add(c);
            currentMonthIndex++;
        }
        //添加当前月份
        monthList.add(currCalendar);

        //保存从当前月的后一个月到11个月后的所有月份
        for(int i = 1; i < 12; i++) {
            Calendar c = Calendar.getInstance();
            c.add(Calendar.MONTH, i);
            monthList.add(c);
        }

        iv_left.setOnClickListener(this);
        iv_right.setOnClickListener(this);
    }

    /**
     * [日历gridView中的每一个item的点击事件]
     */
    public void setOnItemClickListener(CalendarItemClickListener itemClickListener){
        if(mCalendarView != null){
            mCalendarView.setOnItemClickListener(itemClickListener);
        }
    }

    public CalendarView getmCalendarView(){
        return mCalendarView;
    }
    
    @Override
    public void onClick(View v){
        switch (v.getId()){
            case R.id.iv_calendar_left:
                // The index moves first and is moved back if it leaves the list. So at index 0 a
                // left click changes nothing, and at index 23 a right click changes nothing.
                currentMonthIndex--;
                if(currentMonthIndex >= 0){
                    refreshCalendar();
                }else{
                    currentMonthIndex++;
                }
                break;
            case R.id.iv_calendar_right:
                currentMonthIndex++;
                if(currentMonthIndex < monthList.size()){
                    refreshCalendar();
                }else{
                    currentMonthIndex--;
                }
                break;
        }
    }

    private void refreshCalendar(){
        Calendar c = monthList.get(currentMonthIndex);
        mCalendarView.rebuildCalendar(c);
        tv_month.setText(c.get(Calendar.YEAR) + "年" + (c.get(Calendar.MONTH) + 1) + "月");
    }
    
}
