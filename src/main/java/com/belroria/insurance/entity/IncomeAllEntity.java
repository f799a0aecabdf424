/*
 * Holds a plate's total income summary and a month-by-month income list, both built by fromJSON.
 * getSumBackDays derives a day count from the two income figures.
 */
package com.belroria.insurance.entity;

import com.belroria.carinternet.entity.BaseEntity;
import com.belroria.carinternet.utils.NumberUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class IncomeAllEntity extends BaseEntity{

    public String plate;
    public float income;
    public float dayIncome;
    public String beginTime;
    public String endTime;
    public int sumStopDays;
    public	int conOffLineDays;
    public	List<IncomeEntity> incList;
    /**
     * Divides total income by daily income, so 300 over 20 gives 15 via NumberUtil. A daily income
     * of zero or below returns 0 instead of dividing.
     */
    public int getSumBackDays(){
        if(dayIncome>0){
          return  NumberUtil.convertFloatToInt(income/dayIncome);
        }
        return 0;
    }

    public static IncomeAllEntity fromJSON(JSONObject jsonObject) {
        IncomeAllEntity incomeAllEntity=new IncomeAllEntity();
        incomeAllEntity.plate=jsonObject.optString("plate");
        // Both income values go through NumberUtil's half-up helper with 2, and a missing key
        // starts from 0.
        incomeAllEntity.income=NumberUtil.getFloatFromDoubletRoundHalfUp(jsonObject.optDouble("income",0),2);
        incomeAllEntity.dayIncome=NumberUtil.getFloatFromDoubletRoundHalfUp(jsonObject.optDouble("dayIncome",0),2);
        incomeAllEntity.beginTime=jsonObject.optString("beginTime");
        incomeAllEntity.endTime=jsonObject.optString("endTime");
        incomeAllEntity.sumStopDays=jsonObject.optInt("sumStopDays");
        incomeAllEntity.conOffLineDays=jsonObject.optInt("conOffLineDays");
        JSONArray jsonArray=jsonObject.optJSONArray("incList");
        // incList is always created, so it is empty rather than null when the array is missing.
        // Each entry's v is parsed from text with 0 as the fallback.
        incomeAllEntity.incList=new ArrayList<>();
        if (jsonArray!=null&&jsonArray.length()>0){
            for (int i = 0; i < jsonArray.length(); i++) {
                IncomeEntity incomeEntity=new IncomeEntity();
                JSONObject obj = jsonArray.optJSONObject(i);
                incomeEntity.value=NumberUtil.parseFloat(obj.optString("v"),0.0F);
                incomeEntity.month=obj.optString("m");
                incomeAllEntity.incList.add(incomeEntity);
            }
        }
        return incomeAllEntity;
    }

}
