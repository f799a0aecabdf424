package com.belroria.insurance.view.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 日历中的一天：日期文字、状态图标、状态文字，以及可选中/今天/不可选等状态
 */
public class CalendarCellView extends FrameLayout {

    private View dayParentView;
    private TextView dayOfMonthTextView;
    private ImageView view_stat;
    private TextView tv_stat;

    private boolean selectable;
    private boolean currentMonth;
    private boolean today;

    public CalendarCellView(Context context) {
        super(context);
    }

    public CalendarCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public View getDayParentView() {
        return dayParentView;
    }

    public void setDayParentView(View dayParentView) {
        this.dayParentView = dayParentView;
    }

    public TextView getDayOfMonthTextView() {
        return dayOfMonthTextView;
    }

    public void setDayOfMonthTextView(TextView dayOfMonthTextView) {
        this.dayOfMonthTextView = dayOfMonthTextView;
    }

    public ImageView getView_stat() {
        return view_stat;
    }

    public void setView_stat(ImageView view_stat) {
        this.view_stat = view_stat;
    }

    public TextView getTv_stat() {
        return tv_stat;
    }

    public void setTv_stat(TextView tv_stat) {
        this.tv_stat = tv_stat;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
        setEnabled(selectable);
    }

    public void setCurrentMonth(boolean currentMonth) {
        this.currentMonth = currentMonth;
    }

    public boolean isToday() {
        return today;
    }

    public void setToday(boolean today) {
        this.today = today;
    }
}
