/*
 * Builds an order record of a discount or cash-back payout from a server JSON object. fromJSON
 * copies the order fields, runs each number through NumberUtil, and turns every element of the
 * optional stats array into a nested Stat. No setters exist, so fromJSON is the one place the
 * fields are filled and callers only read them. Missing keys leave strings empty and numbers at
 * zero, following org.json's opt methods.
 */
package com.belroria.insurance.entity;

import com.belroria.carinternet.entity.BaseEntity;
import com.belroria.carinternet.utils.NumberUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZHCacheBackEntity extends BaseEntity {

    /**
     * TYPE_DISCOUNT and TYPE_CACHE_BACK are the values compared against the type field; a missing
     * type key yields 0, which matches neither.
     */
    public static final int TYPE_DISCOUNT = 1;
    public static final int TYPE_CACHE_BACK = 2;

    private String sysOrderNo;
    private String plate;
    private String owner;
    private float prem;
    private float cachback;
    private float dayIncome;
    private float backDays;
    private float gift;
    private String insurBeginTime;
    private String insurEndTime;
    private String orderTime;
    private int type; //1 优惠  2是返现
    private float rate; //返现比例

    /**
     * Created eagerly so getStatList never returns null; it stays empty when stats is absent or
     * has no elements.
     */
    private List<Stat> statList = new ArrayList<>();

    public static ZHCacheBackEntity fromJSON(JSONObject obj) {
        ZHCacheBackEntity entity = new ZHCacheBackEntity();

        entity.type = obj.optInt("type");
        // rate goes to NumberUtil with a scale argument of 1, while every money and day field
        // below uses 2.
        entity.rate = NumberUtil.getFloatFromDoubletRoundHalfUp(obj.optDouble("rate", 0.00), 1);
        entity.prem = NumberUtil.getFloatFromDoubletRoundHalfUp(obj.optDouble("prem", 0.00), 2);
        entity.cachback = NumberUtil.getFloatFromDoubletRoundHalfUp(obj.optDouble("cachback", 0.00), 2);
        entity.dayIncome = NumberUtil.getFloatFromDoubletRoundHalfUp(obj.optDouble("dayIncome", 0.00), 2);
        entity.gift = NumberUtil.getFloatFromDoubletRoundHalfUp(obj.optDouble("gift", 0.00), 2);
        entity.backDays = NumberUtil.getFloatFromDoubletRoundHalfUp(obj.optDouble("backDays", 0.00), 2);
        entity.sysOrderNo = obj.optString("sysOrderNo");
        entity.plate = obj.optString("plate");
        entity.owner = obj.optString("owner");
        entity.insurBeginTime = obj.optString("insurBeginTime");
        entity.insurEndTime = obj.optString("insurEndTime");
        entity.orderTime = obj.optString("orderTime");

        // optJSONArray returns null when the key is missing or not an array, and the null check
        // keeps the loop from running in that case.
        JSONArray statArray = obj.optJSONArray("stats");
        if (statArray != null && statArray.length() > 0) {
            for (int i = 0; i < statArray.length(); i++) {
                entity.statList.add(Stat.fromJson(statArray.optJSONObject(i)));
            }
        }

        return entity;
    }

    public String getSysOrderNo() {
        return sysOrderNo;
    }

    public String getPlate() {
        return plate;
    }

    public String getOwner() {
        return owner;
    }

    public float getPrem() {
        return prem;
    }

    public float getCachback() {
        return cachback;
    }

    public float getBackDays() {
        return backDays;
    }

    public String getInsurBeginTime() {
        return insurBeginTime;
    }

    public String getInsurEndTime() {
        return insurEndTime;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public float getDayIncome() {
        return dayIncome;
    }

    public float getGift() {
        return gift;
    }

    public int getType() {
        return type;
    }

    public float getRate() {
        return rate;
    }

    /**
     * Returns the live list, so a caller that adds or removes items changes this entity.
     */
    public List<Stat> getStatList() {
        return statList;
    }

    /**
     * One name/value pair with a numeric id, taken from a stats element; value stays text even
     * when the JSON holds a number, since optString converts it.
     */
    public static class Stat {

        public static Stat fromJson(JSONObject obj){
            Stat entity = new Stat();
            entity.name = obj.optString("name");
            entity.value = obj.optString("value");
            entity.id = obj.optInt("id");
            return entity;
        }

        public String name;
        public String value;
        public int id;
    }
}
