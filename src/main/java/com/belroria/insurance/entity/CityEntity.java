/*
 * City record read from a JSON object in the constructor. Missing keys give empty strings, and a
 * missing cityID gives 0.
 */
package com.belroria.insurance.entity;

import org.json.JSONObject;

public class CityEntity  {
    public String platePre;
    public int cityID;
    public String prov;
    public String cityCode;
    public String cityName;



    public CityEntity(JSONObject object) {
        this.platePre = object.optString("platePre");
        this.cityID = object.optInt("cityID");
        this.prov = object.optString("prov");
        this.cityCode = object.optString("cityCode");
        this.cityName = object.optString("cityName");

    }
}
