package com.belroria.insurance.view.calendar;

/**
 * 自定义日期格子：向 CalendarCellView 加入自己的布局，并告诉它日期文字、状态图标和状态文字在哪
 */
public interface DayViewAdapter {
    void makeCellView(CalendarCellView parent);
}
