/*
 * Holds the inputs for a vehicle query, filled either by the all-argument constructor or from JSON
 * through fromJson. jsonObject() serialises them as the request body. Several keys differ from the
 * field names: model_desc and idcard on input, and userid, car_brand and ownerIDCard on output.
 * Before writing it, jsonObject() also moves an insurance start time that is earlier than tomorrow
 * forward to tomorrow.
 */
package com.belroria.insurance.entity;

import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.carinternet.utils.StringUtils;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryVehicleRequestEntity {
    public int Insurerid;
    public int userId;
    public String cityCode;
    public String cityName;
    public String plate;
    private String name;
    public String mobile;
    public String engineNo;
    public String VIN;
    public String bid;
    public String sid;
    public String mid;
    private String sex;
    private String age;
    public String userType;
    public String icCard;
    public String car_brand;
    public String busiDate;
    public String traDate;
    /**
     * These two default to empty strings, so jsonObject() writes them as "". Other unset String
     * fields are null, and JSONObject.put with a null value leaves the key out.
     */
    public String firstBene="";
    public String auto_model_code="";
    public String regDate;

    public int getInsurerid() {
        return Insurerid;
    }

    public int getUserId() {
        return userId;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getPlate() {
        return plate;
    }

    public String getMobile() {
        return mobile;
    }

    public String getCityName() {
        return cityName;
    }

    public String getEngineNo() {
        return engineNo;
    }

    public String getVIN() {
        return VIN;
    }

    public String getBid() {
        return bid;
    }

    public String getSid() {
        return sid;
    }

    public String getMid() {
        return mid;
    }

    public String getName() {
        return name;
    }

    public String getAge() {
        return age;
    }

    public String getRegDate() {
        return regDate;
    }

    /**
     * Set only by direct assignment; jsonObject() may overwrite it.
     */
    public String startTime;


    public QueryVehicleRequestEntity() {

    }

    /**
     * Parameters begin with userId and then Insurerid, the reverse of the field order. model_desc
     * is stored in car_brand.
     */
    public QueryVehicleRequestEntity(int userId, int Insurerid, String cityCode, String plate, String name, String mobile,
                                     String engineNo, String VIN, String bid, String sid, String mid,
                                     String sex, String age, String regDate, String icCard, String model_desc, String busiDate,
                                     String traDate,String firstBene,String auto_model_code) {
        this.Insurerid = Insurerid;
        this.userId = userId;
        this.cityCode = cityCode;
        this.plate = plate;
        this.name = name;
        this.mobile = mobile;
        this.engineNo = engineNo;
        this.VIN = VIN;
        this.bid = bid;
        this.sid = sid;
        this.mid = mid;
        this.sex = sex;
        this.age = age;
        this.regDate=regDate;
        this.userType = userType;
        this.icCard = icCard;
        this.car_brand = model_desc;
        this.busiDate = busiDate;
        this.traDate = traDate;
        this.firstBene=firstBene;
        this.auto_model_code=auto_model_code;
    }

    public String getSex() {
        return sex;
    }

    /**
     * Overwrites only these twelve fields; userId, Insurerid, bid, sid, mid, busiDate, traDate and
     * the others keep their current values. A missing key gives an empty string, not null.
     */
    public void fromJson(JSONObject object) {
        engineNo = object.optString("engineNo");
        sex = object.optString("sex");
        VIN = object.optString("VIN");
        mobile = object.optString("mobile");
        name = object.optString("name");
        regDate = object.optString("regDate");
        car_brand = object.optString("model_desc");
        icCard = object.optString("idcard");
        cityName = object.optString("cityName");
        age=object.optString("age");
        cityCode=object.optString("cityCode");
        plate=object.optString("plate");
    }

    public JSONObject jsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", userId);
            jsonObject.put("Insurerid", Insurerid);
            jsonObject.put("token", "t");
            jsonObject.put("cityCode", cityCode);
            jsonObject.put("plate", plate);
            jsonObject.put("name", name);
            jsonObject.put("mobile", mobile);
            jsonObject.put("engineNo", engineNo);
            jsonObject.put("VIN", VIN);
            jsonObject.put("bid", bid);
            jsonObject.put("sid", sid);
            jsonObject.put("mid", mid);
            jsonObject.put("sex", sex);
            jsonObject.put("age", age);
            jsonObject.put("regDate", regDate);
            jsonObject.put("car_brand", car_brand);
            jsonObject.put("ownerIDCard", icCard);
            jsonObject.put("busiDate", busiDate);
            jsonObject.put("traDate", traDate);
            jsonObject.put("apptype", Deeper.getAppType());
            jsonObject.put("firstBene", firstBene);
            jsonObject.put("auto_model_code", auto_model_code);

            // Tomorrow at the current time of day; only its year-month-day is used below, so the
            // threshold is the start of tomorrow as DateUtil derives it.
            Calendar c = Calendar.getInstance();//获取当前日期
            c.add(Calendar.DATE, 1);
                long nextDate = c.getTimeInMillis();
            // If startTime is earlier than that threshold, the field itself is replaced with
            // tomorrow, so later calls see the new value. For example, a startTime of today at
            // 09:00 becomes tomorrow, while one three days ahead is kept. The milliseconds are
            // divided by 1000 before DateUtil.getString formats them.
            if (StringUtils.isValid(startTime) && DateUtil.getLong(startTime) < DateUtil.getLongFromYMD(DateUtil.getYearMonthDay(nextDate))) {
                startTime = DateUtil.getString(DateUtil.getLongFromYMD(DateUtil.getYearMonthDay(nextDate)) / 1000);
            }
            jsonObject.put("insStartTime", startTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
