/*
 * Holds one insurer's name, numeric code, product name and logo, read from a JSON object where
 * missing keys become "" or 0.
 */
package com.belroria.insurance.entity;

import org.json.JSONObject;

public class InsurerCompanyEntity {
    public String insurerName;//承保公司名称
    public int insurerCode;//承保公司代码
    public String name;//承保公司产品名称
    public String logo;//保险公司标志

    public InsurerCompanyEntity(JSONObject jsonObject) {
        insurerName = jsonObject.optString("insurerName");
        insurerCode = jsonObject.optInt("insurerCode");
        name = jsonObject.optString("name");
        logo = jsonObject.optString("logo");
    }


}
