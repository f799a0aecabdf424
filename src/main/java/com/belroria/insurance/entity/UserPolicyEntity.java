/*
 * Represents one row of a policy list: either a month header, with isTop true and holding month
 * and total, or a policy entry parsed from JSON. The getters format stored date strings for
 * display.
 */
package com.belroria.insurance.entity;

import com.belroria.carinternet.utils.DateUtil;

import java.text.SimpleDateFormat;

import org.json.JSONObject;

public class UserPolicyEntity {
    private boolean isTop = false;
    private String month;
    private String total;
    private String prem;
    private String policyNo;
    private String insuranceEt;
    private String insuranceSt;
    private String time;
    private String plateNo;
    private String nameOwner;

    /**
     * Set only through setNum; stays 0 until then.
     */
    private int num;

    public UserPolicyEntity(String month, String total) {
        isTop = true;
        this.month = month;
        this.total = total;
    }

    public UserPolicyEntity(JSONObject o) {
        isTop = false;
        prem = o.optString("prem");
        policyNo = o.optString("policyNo");
        insuranceEt = o.optString("insuranceEt");
        insuranceSt = o.optString("insuranceSt");
        time = o.optString("time");
        plateNo = o.optString("plateNo");
        nameOwner = o.optString("nameOwner");
    }

    public boolean isTop() {
        return isTop;
    }

    /**
     * Valid only on header rows. It splits month on hyphens and joins the first two parts with 年
     * and 月, so "a-b" becomes a年b月. A value without a hyphen throws
     * ArrayIndexOutOfBoundsException, and policy rows, whose month is null, throw
     * NullPointerException.
     */
    public String getMonth() {
        String[] s = month.split("-");
        return s[0] + "年" + s[1] + "月";
    }

    public String getTotal() {
        return total;
    }

    public String getPrem() {
        return prem;
    }

    public String getPolicyNo() {
        return policyNo;
    }

    public String getInsuranceEt() {

        return DateUtil.getYMDString(DateUtil.getLong(insuranceEt));
    }

    public String getInsuranceSt() {
        return DateUtil.getYMDString(DateUtil.getLong(insuranceSt));
    }

    /**
     * Creates a new SimpleDateFormat on each call; DateUtil.getLong first turns the raw time
     * string into milliseconds.
     */
    public String getTime() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
        return simpleDateFormat.format(DateUtil.getLong(time));
    }

    public String getPlateNo() {
        return plateNo;
    }

    public String getNameOwner() {
        return nameOwner;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }
}
