/*
 * Parses a summary of plate, income, day counters, a restriction number, a week of weather and
 * today's weather with its index entries. The constructor does all the reading: it creates a
 * DateWeather for each week entry and a Toady for each today index entry from the fifth onward. A
 * Toady whose code is xc also stores its index in a static field that getXc reads, so that value
 * is shared by every instance.
 */
package com.belroria.insurance.entity;

import com.belroria.carinternet.utils.NumberUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class IndexEntity {
    public String city;
    public String statTime;
    public	int conOffLineDays;
    public	int limitVersion;
    public	float sumIncome;
    public String limitNo;
    public int umStopDays;
    public String refreshTime;
    public List<DateWeather> weeks;
    public String plate;

    public String hightemp;
    public String lowtemp;
    public String curTemp;
    public String fengli;
    public String week;
    public String date;
    public String type;
    public String aqi;
    public String fengxiang;
    public List<Toady> toadyList;

    /**
     * Static, so the last Toady built with code xc sets it for all IndexEntity objects until
     * another one overwrites it.
     */
    private static String xc;
    private static final String CODE_XC="xc";//洗车

    static class DateWeather {
        public String hightemp;
        public String lowtemp;
        public String week;
        public String date;
        public String type;
        public String fengli;
        public String fengxiang;

        public DateWeather(JSONObject jsonObject) {
            this.hightemp=jsonObject.optString("hightemp");
            this.lowtemp=jsonObject.optString("lowtemp");
            this.week=jsonObject.optString("week");
            this.date=jsonObject.optString("date");
            this.type=jsonObject.optString("type");
            this.fengli=jsonObject.optString("fengli");
            this.fengxiang=jsonObject.optString("fengxiang");
        }
    }

    static class Toady{
        public String code;
        public String index;
        public String otherName;
        public String details;
        public String name;

        public Toady(JSONObject jsonObject) {
            this.code=jsonObject.optString("code");
            this.index=jsonObject.optString("index");
            this.otherName=jsonObject.optString("otherName");
            this.details=jsonObject.optString("details");
            this.name=jsonObject.optString("name");
            // code comes from optString, which gives an empty string rather than null for a
            // missing key, so equals can be called on it.
            if(code.equals(CODE_XC)){
                xc=index;
            }
        }
    }

    /**
     * jsonObject must not be null. weeks and toadyList stay null, not empty, when their arrays are
     * absent.
     */
    public IndexEntity(JSONObject jsonObject) {
        this.city=jsonObject.optString("city");
        this.statTime=jsonObject.optString("statTime");
        this.conOffLineDays= jsonObject.optInt("conOffLineDays");
        this.limitVersion= jsonObject.optInt("limitVersion");
        this.sumIncome= NumberUtil.getFloatFromDoubletRoundHalfUp(jsonObject.optDouble("sumIncome",0),2);
        // The prefix is always added, so a missing limitNo still yields the prefix text alone.
        this.limitNo= "限行尾号"+jsonObject.optString("limitNo");
        this.umStopDays= jsonObject.optInt("umStopDays");
        this.refreshTime=jsonObject.optString("refreshTime");
        this.plate=jsonObject.optString("plate");
        JSONArray jsonArray=jsonObject.optJSONArray("week");
        if(jsonArray!=null){
            weeks=new ArrayList<>();
            for(int i=0;i<jsonArray.length();i++){
                JSONObject object = jsonArray.optJSONObject(i);
                weeks.add(new DateWeather(object));
            }
        }
        JSONObject todayObject = jsonObject.optJSONObject("today");
        if(todayObject!=null){
            this.hightemp=todayObject.optString("hightemp");
            this.lowtemp=todayObject.optString("lowtemp");
            this.curTemp=todayObject.optString("curTemp");
            this.fengli= todayObject.optString("fengli");
            this.week= todayObject.optString("week");
            this.date= todayObject.optString("date");
            this.type= todayObject.optString("type");
            this.aqi= todayObject.optString("aqi");
            this.fengxiang= todayObject.optString("fengxiang");
            JSONArray array = todayObject.optJSONArray("index");
            if(array!=null){
                this.toadyList=new ArrayList<>();
                // Starts at index 4, skipping the first four entries: with six entries, only
                // entries 4 and 5 become Toady objects and can set xc.
                for(int i=4;i<array.length();i++){
                    JSONObject object = array.optJSONObject(i);
                    this.toadyList.add(new Toady(object));
                }
            }
        }
    }

    /**
     * Returns just the suffix when no xc entry has been parsed yet.
     */
    public static String getXc() {
        return (xc==null?"":xc)+"洗车";
    }
}
