package com.belroria.insurance.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belroria.carinternet.R;
import com.belroria.insurance.view.calendar.CalendarCellView;
import com.belroria.insurance.view.calendar.DayViewAdapter;

/**
 * Builds each calendar day cell from a custom layout with a status icon and text.
 */
public class SampleDayViewAdapter implements DayViewAdapter {
    public SampleDayViewAdapter() {
    }

    /**
     * Inflates the day cell layout, adds it to the cell, and hands the cell its day container, day
     * text and status icon and text so it can update them later.
     */
    @Override
    public void makeCellView(CalendarCellView parent) {
        // Day of Month text view
        View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.calendar_custom_view, null);
        RelativeLayout rl_textView = (RelativeLayout) layout.findViewById(R.id.rl_textView);
        TextView textView = (TextView) layout.findViewById(R.id.day_view);
        textView.setDuplicateParentStateEnabled(true);  // pass through state from container view

        ImageView iv_stat = (ImageView) layout.findViewById(R.id.iv_stat);
        TextView tv_stat = (TextView) layout.findViewById(R.id.tv_stat);
        parent.addView(layout);
        parent.setDayParentView(rl_textView);
        parent.setDayOfMonthTextView(textView);
        parent.setView_stat(iv_stat);
        parent.setTv_stat(tv_stat);
    }

}
