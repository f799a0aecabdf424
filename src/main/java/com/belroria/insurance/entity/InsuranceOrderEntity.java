/*
 * Holds the summary of one insurance order from an order list. getOrderListFromJson turns a JSON
 * array into entities through fromJson, and the Parcelable members let an entity pass between
 * Android components. Missing numeric JSON values become -1 and missing strings become "".
 * Equality and hashing go by sysOrderId alone, so collections treat two entities with the same
 * order id as the same order.
 */
package com.belroria.insurance.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class InsuranceOrderEntity implements Parcelable {
    /**
     * Order states as returned by getStat; values 2 and 3 have no constant here.
     */
    public final static int STATE_ALREADY_ORDER = 1;//已下单
    public final static int STATE_POST_ORDER = 4;//投保中(已提交，待支付)
    public final static int STATE_PAY_WAIT = 5;//未支付
    public final static int STATE_PAY = 6;//支付中
    public final static int STATE_PAY_FAIL = 7;//支付失败
    public final static int STATE_PAY_SUCCESS = 8;//支付成功
    public final static int STATE_ORDER_SUCCESS = 9;//投保成功
    public final static int STATE_ORDER_FAIL = 10;//投保失败
    /**
     * Read from "io_type1sum", "io_type2sum" and "io_type3sum", each defaulting to -1; getBusiNum
     * adds type1 and type2.
     */
    private int type1;
    private int type2;
    private int type3;

    public String getETime() {
        return eTime;
    }

    public void setETime(String eTime) {
        this.eTime = eTime;
    }

    public int getKindNum() {
        return kindNum;
    }

    public void setKindNum(int kindNum) {
        this.kindNum = kindNum;
    }

    public String getSTime() {
        return sTime;
    }

    public void setSTime(String sTime) {
        this.sTime = sTime;
    }

    public String getSysOrderTime() {
        return sysOrderTime;
    }

    public void setSysOrderTime(String sysOrderTime) {
        this.sysOrderTime = sysOrderTime;

    }

    /**
     * Plates that begin with "LS" are masked as "*-*", as in the detail entity's vehicle bean.
     */
    public String getPlateNo() {
        if (plateNo.startsWith("LS")) {
            return "*-*";
        }
        return plateNo;
    }

    public void setPlateNo(String plateNo) {
        this.plateNo = plateNo;
    }

    /**
     * 返回订单状态
     */
    public int getStat() {
        return stat;
    }

    public void setStat(int stat) {
        this.stat = stat;
    }

    public int getType() {
        return type;
    }

    public int getPayAction() {
        return payAction;
    }

    public String getEngineNo() {
        return engineNo;
    }

    public void setPayAction(int payAction) {
        this.payAction = payAction;
    }

    public void setType(int type) {
        this.type = type;
    }

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public String getSysOrderId() {
        return sysOrderId;
    }

    public void setSysOrderId(String sysOrderId) {
        this.sysOrderId = sysOrderId;
    }

    public int getRtaFlag() {
        return rtaFlag;
    }

    public void setRtaFlag(int rtaFlag) {
        this.rtaFlag = rtaFlag;
    }

    public String getBindMobileNo() {
        return bindMobileNo;
    }

    /**
     * For example, counts of 2 and 1 give 3; when both keys are missing from the JSON, each
     * defaults to -1 and the result is -2.
     */
    public int getBusiNum() {
        return type1 + type2;
    }

    private String eTime; //保险结束时间
    private int kindNum;
    private String plateNo;
    private String sTime; //保险开始时间
    private String sysOrderTime; //下单时间
    private int stat; //订单状态
    private int type;
    private int payAction;
    private float amount;
    private String sysOrderId;
    private String engineNo;
    private int rtaFlag;
    private String bindMobileNo;

    /**
     * A null array yields an empty list; otherwise each element goes through fromJson in array
     * order.
     */
    public static List<InsuranceOrderEntity> getOrderListFromJson(JSONArray array) {
        List<InsuranceOrderEntity> listUnHandledOrder = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                InsuranceOrderEntity order = InsuranceOrderEntity.fromJson(array.optJSONObject(i));
                listUnHandledOrder.add(order);
            }
        }
        return listUnHandledOrder;
    }

    /**
     * amount is read as a double defaulting to -1 and narrowed to float. bindMobileNo is read
     * without an explicit default, so a missing key gives "".
     */
    public static InsuranceOrderEntity fromJson(JSONObject obj) {
        InsuranceOrderEntity order = new InsuranceOrderEntity();
        order.eTime = obj.optString("eTime", "");
        order.kindNum = obj.optInt("kindNum", -1);
        order.sTime = obj.optString("sTime", "");
        order.sysOrderTime = obj.optString("sysOrderTime", "");
        order.plateNo = obj.optString("plateNo", "");
        order.stat = obj.optInt("stat", -1);
        order.type = obj.optInt("type", -1);
        order.payAction = obj.optInt("payAction", -1);
        order.amount = (float) obj.optDouble("amount", -1);
        order.sysOrderId = obj.optString("sysOrderId", "");
        order.engineNo = obj.optString("engineNo", "");
        order.rtaFlag = obj.optInt("rtaFlag", -1);
        order.type1 = obj.optInt("io_type1sum", -1);
        order.type2 = obj.optInt("io_type2sum", -1);
        order.type3 = obj.optInt("io_type3sum", -1);
        order.bindMobileNo = obj.optString("bindMobileNo");
        return order;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the read order in the Parcel constructor field for field; a new
     * field has to be added at the same position in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.eTime);
        dest.writeInt(this.kindNum);
        dest.writeString(this.sTime);
        dest.writeString(this.sysOrderTime);
        dest.writeString(this.plateNo);
        dest.writeInt(this.stat);
        dest.writeInt(this.type);
        dest.writeInt(this.payAction);
        dest.writeFloat(this.amount);
        dest.writeString(this.sysOrderId);
        dest.writeString(this.engineNo);
        dest.writeInt(this.rtaFlag);
        dest.writeString(this.bindMobileNo);
        dest.writeInt(this.type1);
        dest.writeInt(this.type2);
    }

    public InsuranceOrderEntity() {
    }

    protected InsuranceOrderEntity(Parcel in) {
        this.eTime = in.readString();
        this.kindNum = in.readInt();
        this.sTime = in.readString();
        this.sysOrderTime = in.readString();
        this.plateNo = in.readString();
        this.stat = in.readInt();
        this.type = in.readInt();
        this.payAction = in.readInt();
        this.amount = in.readFloat();
        this.sysOrderId = in.readString();
        this.engineNo = in.readString();
        this.rtaFlag = in.readInt();
        this.bindMobileNo = in.readString();
        this.type1 = in.readInt();
        this.type2 = in.readInt();
    }

    public static final Parcelable.Creator<InsuranceOrderEntity> CREATOR = new Parcelable.Creator<InsuranceOrderEntity>() {
        @Override
        public InsuranceOrderEntity createFromParcel(Parcel source) {
            return new InsuranceOrderEntity(source);
        }

        @Override
        public InsuranceOrderEntity[] newArray(int size) {
            return new InsuranceOrderEntity[size];
        }
    };

    /**
     * Equality and hashCode both rest only on sysOrderId, which keeps them consistent for hashed
     * collections.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        InsuranceOrderEntity that = (InsuranceOrderEntity) o;

        return sysOrderId.equals(that.sysOrderId);

    }

    @Override
    public int hashCode() {
        return sysOrderId.hashCode();
    }
}
