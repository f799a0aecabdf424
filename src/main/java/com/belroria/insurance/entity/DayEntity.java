/*
 * One calendar day with its stat and money, built either from plain values or from a compact JSON
 * object.
 */
package com.belroria.insurance.entity;

import com.belroria.carinternet.utils.MyLog;

import org.json.JSONObject;

public class DayEntity {
    //    * "d": 1, 7
//            * "s": 3, 0..4
//            * "m": 299
    public int date;
    public int stat;
    public double money;
    public boolean isInStarted;
    public String month_award = "";
    public String month_ext;

    /**
     * month_award keeps its empty default and month_ext stays null here.
     */
    public DayEntity(int date, int stat, double money) {
        this.date = date;
        this.stat = stat;
        this.money = money;

    }

    /**
     * Reads the keys d, s and m; a missing m gives NaN from optDouble. isInStarted stays false in
     * both constructors.
     */
    public DayEntity(JSONObject entity,String month_award,String month_award_ext) {
            this.month_award = month_award;
            this.month_ext = month_award_ext;
            this.date = entity.optInt("d");
            this.stat = entity.optInt("s");
            this.money = entity.optDouble("m");
            MyLog.d("DayEntity","stat:"+this.stat);
    }

}
