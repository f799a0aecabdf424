/*
 * Parses a reward summary in one pass in the JSON constructor. It reads plateNo, bz_start and
 * bz_end, an income_info block of totals, counters, progress values and income_out_days, and a
 * list of months whose detail entries become DayEntity lists keyed by month. Afterwards only
 * award_start can be set. getMap and getOutDays hand out the live collections.
 */
package com.belroria.insurance.entity;

import com.belroria.carinternet.utils.NumberUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GreenRewardEntity {
    private String plateNo;
    private String bz_start;
    private String bz_end;


    /**
     * These 0d and 0 defaults survive only when the JSON or its income_info block is absent.
     */
    private Double income_in=0d;
    private Double income_out=0d;
    private Double total=0d;
    private int offline=0;
    private int award=0;
    private int pre_award=0;
    private int stop=0;
    private Double total_ext=0d;
    private Double car_ext=0d;
    private Double biao_progress=0d;
    private Double daren_progress=0d;
    private String award_start;


    private Map<String,List<DayEntity>> map=new HashMap<>();
    private List<String> outDays=new ArrayList<>();


    public GreenRewardEntity() {
    }

    /**
     * A null jsonObject leaves every field at its default, with an empty map and empty outDays.
     */
    public GreenRewardEntity(JSONObject jsonObject) {
        if (jsonObject != null) {
            this.plateNo = jsonObject.optString("plateNo");
            this.bz_end = jsonObject.optString("bz_end");
            this.bz_start = jsonObject.optString("bz_start");
            JSONObject income_info = jsonObject.optJSONObject("income_info");
            if (income_info != null) {
                this.offline = income_info.optInt("offline");
                this.award = income_info.optInt("award");
                this.pre_award = income_info.optInt("pre_award");
                this.award_start = income_info.optString("award_start");
                this.stop = income_info.optInt("stop");
                // org.json's optDouble returns NaN for a missing key, so inside a present
                // income_info an absent number becomes NaN, not 0.
                this.total = income_info.optDouble("total");
                this.income_in = income_info.optDouble("income_in");
                this.income_out = income_info.optDouble("income_out");
                this.total_ext = income_info.optDouble("total_ext");
                this.car_ext = income_info.optDouble("car_ext");
                this.biao_progress = income_info.optDouble("biao_progress");
                this.daren_progress = income_info.optDouble("daren_progress");
                // Each entry is stored as text, and a missing or empty array leaves outDays empty.
                JSONArray outDay = income_info.optJSONArray("income_out_days");
                if (outDay != null && outDay.length() > 0) {
                    for (int i=0;i<outDay.length();i++){
                        outDays.add(outDay.optString(i));
                    }
                }
            }
            JSONArray jsonArray = jsonObject.optJSONArray("list");
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject json = jsonArray.optJSONObject(i);
                    String month=json.optString("month");
                    String month_award=json.optString("month_award");
                    // A missing month_ext is NaN here. Each DayEntity receives the text form of
                    // month_ext, such as "NaN" or "12.5", along with month_award.
                    Double month_ext = json.optDouble("month_ext");
                    List<DayEntity> dayEntityList=new ArrayList<>();
                    JSONArray dayJsonArray = json.optJSONArray("detail");
                    if (dayJsonArray != null) {
                        for (int j=0;j<dayJsonArray.length();j++){
                            dayEntityList.add(new DayEntity(dayJsonArray.optJSONObject(j),month_award,month_ext+""));
                        }
                        // Months with no detail array or no detail entries are left out of the
                        // map. A month repeated in the list replaces the earlier entry.
                        if (dayEntityList.size()>0)
                        map.put(month,dayEntityList);
                    }
                }
            }
        }
    }

    public String getPlateNo() {
        return plateNo;
    }

    public String getBz_start() {
        return bz_start;
    }

    public String getBz_end() {
        return bz_end;
    }

    public Double getIncome_in() {
        return income_in;
    }

    public Double getIncome_out() {
        return income_out;
    }

    public Double getTotal() {
        return total;
    }

    public int getOffline() {
        return offline;
    }

    public int getAward() {
        return award;
    }

    public int getPre_award() {
        return pre_award;
    }

    public int getStop() {
        return stop;
    }

    public String getAward_start() {
        return award_start;
    }

    public void setAward_start(String award_start) {
        this.award_start = award_start;
    }

    /**
     * Returns the map itself, so changes made by a caller change this entity.
     */
    public Map<String, List<DayEntity>> getMap() {
        return map;
    }

    public List<String> getOutDays() {
        return outDays;
    }

    public Double getTotal_ext() {
        return total_ext;
    }

    public Double getBiao_progress() {
        return biao_progress;
    }

    public Double getDaren_progress() {
        return daren_progress;
    }

    /**
     * Unlike the other Double getters, this passes car_ext and 1 to NumberUtil and returns a
     * Float.
     */
    public Float getCar_ext() {
        return NumberUtil.getFloatFromDoubletRoundUp(car_ext,1);
    }
}
