/*
 * Describes one vehicle model parsed from either of two JSON layouts, and exposes the exhaust
 * value as a number.
 */
package com.belroria.insurance.entity;

import com.belroria.carinternet.entity.BaseEntity;
import com.belroria.carinternet.utils.NumberUtil;

import org.json.JSONObject;

/**
 * 车型实体
 */
public class CarTypeEntity extends BaseEntity {
    public String vehicle_data_id;
    public String price_t;
    public String vehicle_class;
    public String vehicle_name;
    public String family_name;
    public String price_p;
    public String vehicle_exhaust;
    public int vehicle_seat;
    public String auto_model_code;
    public String model_code;
    public String remark;
    public String brand_name;
    public String logo_url;
    public String marketYear;


//    "brand_name": "奥迪",
//            "vehicle_name": "奥迪A4 2011款 1.8TFSI 个性运动版",
//            "price_t": "369,800",
//            "vehicle_exhaust": "1.8",
//            "family_name": "奥迪A4",
//            "auto_model_code": "ADJ7201TEV-CA",
//            "remark": "本品用于乘客人身运输，核定载客人数为5人(包括驾驶员)",
//            "vehicle_data_id": "232488",
//            "model_code": "ASZA2011211",
//            "vehicle_seat": 5

    public static CarTypeEntity fromJSON(JSONObject object){
        // Reads the layout used by the vehicles array in CarEntity.fromJSON, whose keys equal the
        // field names. Missing strings become empty, and a missing vehicle_seat becomes 0.
        CarTypeEntity carTypeEntity  = new CarTypeEntity();
        carTypeEntity.logo_url  = object.optString("logo_url");
        carTypeEntity.price_p = object.optString("price_p");
        carTypeEntity.vehicle_class = object.optString("vehicle_class");
        carTypeEntity.brand_name = object.optString("brand_name");
        carTypeEntity.vehicle_name = object.optString("vehicle_name");
        carTypeEntity.price_t = object.optString("price_t");
        carTypeEntity.vehicle_exhaust = object.optString("vehicle_exhaust");
        carTypeEntity.family_name = object.optString("family_name");
        carTypeEntity.auto_model_code = object.optString("auto_model_code");
        carTypeEntity.remark = object.optString("remark");
        carTypeEntity.vehicle_data_id = object.optString("vehicle_data_id");
        carTypeEntity.model_code = object.optString("model_code");
        carTypeEntity. vehicle_seat = object.optInt("vehicle_seat");
        carTypeEntity. marketYear = object.optString("marketYear");
        return carTypeEntity;
    }

    /**
     * Maps the layout that CarEntity.getCarList also reads: marketValue into price_p, brand into
     * brand_name, modelName into vehicle_name, extMsr into vehicle_exhaust, series into
     * family_name, vehicleCode into auto_model_code, desp into remark and limitPerson into
     * vehicle_seat. price_t, vehicle_class, vehicle_data_id, model_code and logo_url stay null.
     */
    public static CarTypeEntity fromJSONresult(JSONObject object){
        CarTypeEntity carTypeEntity = new CarTypeEntity();
        carTypeEntity.price_p = object.optString("marketValue");
        carTypeEntity.brand_name = object.optString("brand");
        carTypeEntity.vehicle_name = object.optString("modelName");
        carTypeEntity.vehicle_exhaust = object.optString("extMsr");
        carTypeEntity.family_name = object.optString("series");
        carTypeEntity.auto_model_code = object.optString("vehicleCode");
        carTypeEntity.remark = object.optString("desp");
        carTypeEntity.marketYear = object.optString("marketYear");
        carTypeEntity.vehicle_seat  = object.optInt("limitPerson");
        return carTypeEntity;
    }

    /**
     * Returns a float rather than the stored string. The text is passed with 2 to
     * NumberUtil.parseFloat, and that result is passed with 1 to
     * NumberUtil.getFloatFromFloatRoundHalfUp.
     */
    public float getVehicle_exhaust() {
        float r = NumberUtil.parseFloat(vehicle_exhaust, 2);
        return NumberUtil.getFloatFromFloatRoundHalfUp(r, 1);
    }
}
