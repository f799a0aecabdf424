package com.belroria.square.entity;

import android.content.Context;

import com.belroria.carinternet.R;

import java.io.Serializable;

/**
 * 游记时间线的一行。type：1 天的标题，2 一段行程的出发，3 一段行程的统计，其它为一条内容
 */
public class TripEntity implements Serializable {

    public static final int TYPE_DAY = 1;
    public static final int TYPE_START = 2;
    public static final int TYPE_TRIP = 3;
    public static final int TYPE_CONTENT = 0;

    public int type;
    /** 日期 yyyy-MM-dd */
    public String date;
    /** 第几天 */
    public int cal;
    /** 行程统计 "里程km,时长h,均速km/h" */
    public String sm;
    /** 出发时间 */
    public String st;
    /** 出发地点 */
    public String sl;
    /** 出发位置 "lat,lng" */
    public String sg;
    /** 内容(type为内容时) */
    public LiveContentEntity entity;

    public boolean hasLoc() {
        return sl != null && sl.length() > 0 && sg != null && sg.length() > 0;
    }

    /**
     * "第N天"
     */
    public String getCal(Context context) {
        return context.getString(R.string.zjy_daytravel_d) + cal + context.getString(R.string.zjy_daytravel_day);
    }
}
