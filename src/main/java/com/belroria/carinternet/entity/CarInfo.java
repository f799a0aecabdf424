/*
 * Caches the car summary as strings: mileage, brand logo, series and model, monthly mileage and
 * fuel use, and the previous and next service by time and by mileage.
 */
package com.belroria.carinternet.entity;

import com.belroria.carinternet.annotation.Column;
import com.belroria.carinternet.annotation.Table;

import org.json.JSONObject;

@Table("t_car_info")
public class CarInfo extends BaseEntity {

    /**
     * JSON keys, each equal to the name of the field it fills.
     */
    public static final String MILEAGE = "mileage";
    public static final String PREV_BY_MILEAGE = "prev_by_mileage";
    public static final String PREV_BY_TIME = "prev_by_time";
    public static final String NEXT_BY_MILEAGE = "next_by_mileage";
    public static final String NEXT_BY_TIME = "next_by_time";
    public static final String M_MILEAGE = "m_mileage";
    public static final String BRANDLOGO = "brandlogo";
    public static final String SERIES = "series";
    public static final String MODEL = "model";
    public static final String M_USE_OIL = "m_use_oil";

    @Column
    public String mileage;
    @Column
    public String next_by_time;
    @Column
    public String next_by_mileage;
    @Column
    public String brandlogo;
    @Column
    public String m_mileage;
    @Column
    public String m_use_oil;
    @Column
    public String model;
    @Column
    public String prev_by_mileage;
    @Column
    public String prev_by_time;
    @Column
    public String series;

    public static CarInfo fromJSON(JSONObject jsonObject) {
        CarInfo carInfo = new CarInfo();

        // Each key is copied with optString, which yields "" for a missing key, so no field ends
        // up null. The inherited id and dates keep their default of 0.
        carInfo.mileage = jsonObject.optString(MILEAGE);
        carInfo.brandlogo = jsonObject.optString(BRANDLOGO);
        carInfo.series = jsonObject.optString(SERIES);
        carInfo.model = jsonObject.optString(MODEL);
        carInfo.m_mileage = jsonObject.optString(M_MILEAGE);
        carInfo.m_use_oil = jsonObject.optString(M_USE_OIL);
        carInfo.prev_by_time = jsonObject.optString(PREV_BY_TIME);
        carInfo.prev_by_mileage = jsonObject.optString(PREV_BY_MILEAGE);
        carInfo.next_by_time = jsonObject.optString(NEXT_BY_TIME);
        carInfo.next_by_mileage = jsonObject.optString(NEXT_BY_MILEAGE);

        return carInfo;
    }
}
