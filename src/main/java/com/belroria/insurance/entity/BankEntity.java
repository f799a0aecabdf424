/*
 * Bank with a name and a code, built either directly or from JSON.
 */
package com.belroria.insurance.entity;

import com.belroria.carinternet.entity.BaseEntity;

import org.json.JSONObject;

/**
 * 银行实体类
 */
public class BankEntity extends BaseEntity {
    public String name;
    public String code;
    public int position;
    public BankEntity(String name, String code) {
        this.name = name;
        this.code = code;
    }

    public BankEntity() {

    }

    /**
     * Reads only name and code. Neither this method nor either constructor sets position, so it
     * stays 0.
     */
    public static BankEntity fromJSON(JSONObject object) {
        BankEntity entity = new BankEntity();
        entity.name = object.optString("name");
        entity.code = object.optString("code");
        return entity;
    }

}
