/*
 * Parses one gift record from a JSON object into private fields that callers read through getters;
 * fromJSON is the sole writer. Missing integer keys become 0 and missing string keys become empty
 * text. amount is the one fractional value; it passes through NumberUtil with a scale argument of
 * 2 before being stored as a float.
 */
package com.belroria.insurance.entity;

import com.belroria.carinternet.entity.BaseEntity;
import com.belroria.carinternet.utils.NumberUtil;

import org.json.JSONObject;

public class ZHMyGiftEntity extends BaseEntity {

    private int type;
    private int giftid;
    private float amount;
    /**
     * value is read with optInt, so a fractional JSON number is truncated to an int, whereas
     * amount keeps its decimals.
     */
    private int value;
    private int stat;

    private String sysOrderID;
    private String getTime;
    private String endTime;
    private String name;
    private String desc;
    private String plateNo;

    public static ZHMyGiftEntity fromJSON(JSONObject obj) {
        ZHMyGiftEntity entity = new ZHMyGiftEntity();
        entity.type = obj.optInt("type");
        entity.giftid = obj.optInt("giftid");
        entity.value = obj.optInt("value");
        entity.stat = obj.optInt("stat");
        entity.amount = NumberUtil.getFloatFromDoubletRoundHalfUp(obj.optDouble("amount", 0.00), 2);

        entity.sysOrderID = obj.optString("sysOrderID");
        entity.getTime = obj.optString("getTime");
        entity.endTime = obj.optString("endTime");
        entity.name = obj.optString("name");
        entity.desc = obj.optString("desc");
        entity.plateNo = obj.optString("plateNo");
        return entity;
    }

    public String getSysOrderID() {
        return sysOrderID;
    }

    public String getGetTime() {
        return getTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getName() {
        return name;
    }

    public float getAmount() {
        return amount;
    }

    public int getGiftid() {
        return giftid;
    }

    public int getType() {
        return type;
    }

    public int getValue() {
        return value;
    }

    public int getStat() {
        return stat;
    }

    public String getDesc() {
        return desc;
    }

    public String getPlateNo() {
        return plateNo;
    }
}
