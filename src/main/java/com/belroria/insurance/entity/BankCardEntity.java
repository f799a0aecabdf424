/*
 * Bank card record built from a JSON object by fromJSON.
 */
package com.belroria.insurance.entity;

import com.belroria.carinternet.entity.BaseEntity;

import org.json.JSONObject;

/**
 * 银行卡实体类
 */
public class BankCardEntity extends BaseEntity {
    public String card;
    public String province;
    public String city;
    public String bank;
    public String cardname;
    public int support;



    /**
     * Uses the opt getters, so absent keys give an empty string, or 0 for support, instead of
     * throwing an exception.
     */
    public static BankCardEntity fromJSON(JSONObject object) {
        BankCardEntity entity = new BankCardEntity();
        entity.card = object.optString("card");
        entity.province = object.optString("province");
        entity.city = object.optString("city");
        entity.bank = object.optString("bank");
        entity.cardname = object.optString("cardname");
        entity.support =  object.optInt("support");
        return entity;
    }
}
