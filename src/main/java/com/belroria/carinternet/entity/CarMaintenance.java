/*
 * Holds one maintenance record: its type, items, mileage, date, next due time and mileage, cost,
 * remark and images. fromJSON builds it from server JSON, and toString gives a short summary of
 * it.
 */
package com.belroria.carinternet.entity;

import com.belroria.carinternet.annotation.Column;
import com.belroria.carinternet.annotation.Table;
import com.belroria.carinternet.dao.UserDao;

import org.json.JSONObject;

@Table("t_maintenance")
public class CarMaintenance extends BaseEntity {

    /**
     * JSON keys, each equal to the name of the field it fills.
     */
    public static final String TYPE = "type";
    public static final String ITEMS = "items";
    public static final String MILEAGE = "mileage";
    public static final String DATETIME = "datetime";
    public static final String NEXT_TIME = "next_time";
    public static final String NEXT_MILEAGE = "next_mileage";
    public static final String MONEY = "money";
    public static final String REMARK = "remark";
    public static final String IMAGES = "images";

    @Column
    public String type;
    @Column
    public String items;
    @Column
    public String mileage;
    /**
     * datetime and next_time are read with optLong, which gives 0 when the key is missing. The
     * other fields are strings.
     */
    @Column
    public long datetime;
    @Column
    public long next_time;
    @Column
    public String next_mileage;
    @Column
    public String money;
    @Column
    public String remark;
    @Column
    public String images;
    @Column
    public String userid;

    public static CarMaintenance fromJSON(JSONObject jsonObject) {
        CarMaintenance carMaintenance = new CarMaintenance();
        // Unlike CarInfo and CarRank, the inherited id is taken from the JSON. The owner comes
        // from UserDao.getUser() and is stored as a string, while createDate and updateDate stay
        // 0.
        carMaintenance.id = jsonObject.optInt(ID);
        carMaintenance.datetime = jsonObject.optLong(DATETIME);
        carMaintenance.mileage = jsonObject.optString(MILEAGE);
        carMaintenance.next_time = jsonObject.optLong(NEXT_TIME);
        carMaintenance.next_mileage = jsonObject.optString(NEXT_MILEAGE);
        carMaintenance.money = jsonObject.optString(MONEY);
        carMaintenance.type = jsonObject.optString(TYPE);
        carMaintenance.items = jsonObject.optString(ITEMS);
        carMaintenance.remark = jsonObject.optString(REMARK);
        carMaintenance.images = jsonObject.optString(IMAGES);
        carMaintenance.userid = UserDao.getUser().userid + "";
        return carMaintenance;
    }

    @Override
    public String toString() {
        // Lists id, type, items, both mileage values and both time values, but leaves out money,
        // remark, images and userid. The text starts with ", " after the brace.
        return "CarMaintenance{" +
                ", id=" + id +
                ", type=" + type +
                ", items=" + items +
                ", mileage=" + mileage +
                ", datetime=" + datetime +
                ", next_mileage=" + next_mileage +
                ", next_time=" + next_time +
                '}';
    }
}
