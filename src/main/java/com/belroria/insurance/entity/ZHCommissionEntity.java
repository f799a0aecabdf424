/*
 * Holds one commission entry parsed from JSON, plus grouping data that a list screen fills in
 * afterwards. fromJSON never reads headerId, moth or totalMoney, so these are set only through the
 * setters or direct field access before getTotalMoney or getMoth use them.
 */
package com.belroria.insurance.entity;

import com.belroria.carinternet.entity.BaseEntity;
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.carinternet.utils.NumberUtil;

import java.util.List;

import org.json.JSONObject;

public class ZHCommissionEntity extends BaseEntity {

    public int id;
    public float money;
    public String time;
    public String mobile;
    public String plate;
    public String head;
    public String sysOrderNo;
    public int commlist;

    private long headerId;
    private String moth;
    public String totalMoney;

    public static ZHCommissionEntity fromJSON(JSONObject obj) {
        ZHCommissionEntity entity = new ZHCommissionEntity();
        entity.id = obj.optInt("id");
        entity.money = NumberUtil.getFloatFromDoubletRoundHalfUp(obj.optDouble("money", 0.00), 2);
        entity.time = obj.optString("time");
        entity.mobile = obj.optString("mobile");
        entity.plate = obj.optString("plate");
        entity.head = obj.optString("head");
        entity.sysOrderNo = obj.optString("sysOrderNo");
        return entity;
    }

    public long getHeaderId() {
        return headerId;
    }

    public void setHeaderId(long headerId) {
        this.headerId = headerId;
    }

    /**
     * Ignores this instance and works on the list. Starting after curPosition, it finds the first
     * entry whose headerId differs and returns the totalMoney of the entry just before it, which
     * is the last entry of the current run. Example: headerIds [5,5,7] with curPosition 0 return
     * element 1's value. If no later id differs, it returns the last element's value. curPosition
     * must be a valid index of a non-empty list.
     */
    public String getTotalMoney(List<ZHCommissionEntity> commissionEntityList, int curPosition) {
        String totalMoney;
        long cur = commissionEntityList.get(curPosition).headerId;
        for (int i = curPosition+1; i < commissionEntityList.size(); i++) {
            long tmp = commissionEntityList.get(i).headerId;
            if (tmp != cur) {
                totalMoney = commissionEntityList.get(i-1).totalMoney;
                return totalMoney;
            }
        }
        totalMoney = commissionEntityList.get(commissionEntityList.size()-1).totalMoney;
        return totalMoney;
    }

    public void setTotalMoney(String totalMoney) {
        this.totalMoney = totalMoney;
    }

    /**
     * Formats the stored month for display without changing the field. If the text after the first
     * four characters of DateUtil.getNowMonth contains moth, it returns 本月; otherwise it appends
     * 月, so "03" becomes "03月".
     */
    public String getMoth() {
        String mounth = moth;
        String nowMonth = DateUtil.getNowMonth().substring(4);
        if (nowMonth.contains(mounth)) {
            mounth = "本月";
        } else {
            mounth += "月";
        }
        return mounth;
    }

    public void setMoth(String moth) {
        this.moth = moth;
    }
}
