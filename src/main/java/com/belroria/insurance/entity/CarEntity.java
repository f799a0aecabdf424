/*
 * Carries a vehicle and its owner's details, filled in one of four ways depending on the source.
 * These are a positional constructor, a JSON constructor, the fromJSON method reading a
 * differently keyed payload, and getCarList building model entries from an array. Each path sets a
 * different subset of fields and leaves the rest null or 0, so which fields are usable depends on
 * how the instance was made. fromJSON also collects nested vehicle models into carTypeEntities as
 * CarTypeEntity objects.
 */
package com.belroria.insurance.entity;

import com.belroria.carinternet.entity.BaseEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CarEntity extends BaseEntity {

    public String sid;
    public String plate;
    public String mid;
    public String model_desc;
    public String traDate;
    public String VIN;
    public String regDate;
    public String engineNo;
    public String name;
    public String iv_id;
    public String mobile;
    public String cityCode;
    public String cityName;
    public String busiDate;
    public String mname;
    public String year;
    public String bid;
    public String age;
    public int traFlag;
    public int busiFlag;
    public String sex;
    public String icCard;
    public String series;
    public String limitPerson;
    public String modelName;
    public String extMsr;
    public String vehicleCode;
    public String brand;
    public String marketValue;
    public int recommend;
    public String desp;
    public String marketYear;
    public int vehicleYear;
    /**
     * Initialized empty so that fromJSON can append without a null check; nothing in this class
     * clears it.
     */
    public List<CarTypeEntity> carTypeEntities = new ArrayList<>();

    public CarEntity(){

    }

    /**
     * Assigns the arguments as given. cityName, mname, the id fields and the model fields stay
     * null.
     */
    public CarEntity(String VIN,
                     String iv_id,
                     String engineNo,
                     String mobile,
                     String name,
                     String plate,
                     String age,
                     String regDate,
                     String cityCode,
                     String sex,
                     String icCard,
                     String model_desc,
                     String busiDate,
                     String traDate,
                     int busiFlag,
                     int traFlag) {
        this.VIN = VIN;
        this.engineNo = engineNo;
        this.mobile = mobile;
        this.name = name;
        this.plate = plate;
        this.iv_id = iv_id;
        this.age = age;
        this.regDate = regDate;
        this.model_desc = model_desc;
        this.icCard = icCard;
        this.sex = sex;
        this.cityCode = cityCode;
        this.busiDate = busiDate;
        this.traDate = traDate;
        this.busiFlag = busiFlag;
        this.traFlag = traFlag;
    }
    /**
     * JSON keys match the field names except for icCard, which is read from iv_id_card. model_desc
     * falls back to a single space when absent, while other missing strings become empty.
     */
    public CarEntity(JSONObject object) {
        this.VIN = object.optString("VIN");
        this.engineNo = object.optString("engineNo");
        this.mobile = object.optString("mobile");
        this.name = object.optString("name");
        this.cityCode = object.optString("cityCode");
        this.iv_id = object.optString("iv_id");
        this.cityName = object.optString("cityName");
        this.plate = object.optString("plate");
        this.mname = object.optString("mname");
        this.bid = object.optString("bid");
        this.sid = object.optString("sid");
        this.mid = object.optString("mid");
        this.year = object.optString("year");
        this.age = object.optString("age");
        this.regDate = object.optString("regDate");
        this.busiDate = object.optString("busiDate");
        this.traDate = object.optString("traDate");
        this.model_desc = object.optString("model_desc", " ");
        this.icCard = object.optString("iv_id_card");
        this.sex = object.optString("sex");
    }



    /**
     * Uses a second key set (owner, registerDate, plateNo, vin) and appends each entry of the
     * vehicles array. Calling it twice on one instance accumulates the entries from both calls in
     * carTypeEntities.
     */
    public void fromJSON(JSONObject object){
        this.name = object.optString("owner");
        this.regDate = object.optString("registerDate");
        this.plate = object.optString("plateNo");
        this.VIN = object.optString("vin");
        this.engineNo = object.optString("engineNo");
        JSONArray vehicleElement = object.optJSONArray("vehicles");
        if (vehicleElement != null &&vehicleElement.length() > 0){
            for (int i = 0 ; i < vehicleElement.length(); i++ ){
                CarTypeEntity carTypeEntity = CarTypeEntity.fromJSON(vehicleElement.optJSONObject(i));
                carTypeEntities.add(carTypeEntity);
            }
        }
    }



    /**
     * Each array element becomes a new CarEntity holding only model data such as series, brand and
     * marketValue; the vehicle and owner fields stay null. The array must be non-null, since its
     * length is read directly.
     */
    public static List<CarEntity> getCarList(JSONArray jsonArray){
        List<CarEntity> carEntities = new ArrayList<>();
        for (int i = 0; i < jsonArray.length() ; i++ ){
            JSONObject object = jsonArray.optJSONObject(i);
            CarEntity carEntity  = new CarEntity();
            carEntity.series = object.optString("series");
            carEntity.limitPerson = object.optString("limitPerson");
            carEntity.modelName = object.optString("modelName");
            carEntity.extMsr = object.optString("extMsr");
            carEntity.vehicleCode = object.optString("vehicleCode");
            carEntity.brand = object.optString("brand");
            carEntity.marketValue = object.optString("marketValue");
            carEntity.desp = object.optString("desp");
            carEntity.recommend = object.optInt("recommend");
            carEntity.marketYear = object.optString("marketYear");
            carEntity.vehicleYear = object.optInt("vehicleYear");
            carEntities.add(carEntity);
        }
        return carEntities;
    }

    /**
     * Prints only model fields, the ones that getCarList fills.
     */
    @Override
    public String toString() {
        return "CarEntity{" +
                "recommend=" + recommend +
                ", modelName='" + modelName + '\'' +
                ", marketYear='" + marketYear + '\'' +
                ", desp='" + desp + '\'' +
                ", marketValue='" + marketValue + '\'' +
                '}';
    }

    /**
     * A plate that starts with ls in any case is overwritten in the field with *-*. For example,
     * LS12345 becomes *-* for this read and every later one. Other plates are returned unchanged,
     * and plate must be non-null.
     */
    public String getPlate() {
        if (plate.toLowerCase().startsWith("ls")) {
            plate = "*-*";
        }
        if ("*-*".equals(plate)) {
            return plate;
        } else {
            return plate;
        }
    }

}
