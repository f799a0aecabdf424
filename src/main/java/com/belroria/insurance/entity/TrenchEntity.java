/*
 * Turns three kinds of commission list response into one shape. Each static factory reads its own
 * set of summary amounts from the top-level object and builds one ChannelEntity for each element
 * of the "list" array. Every amount is read with optDouble, defaulting to 0, and turned into a
 * string by StringUtils.getMoneyFromDouble with 2 as its second argument. Summary fields that a
 * factory does not read stay null, and each factory sets a new channel list, which may be empty.
 */
package com.belroria.insurance.entity;

import com.belroria.carinternet.entity.BaseEntity;
import com.belroria.carinternet.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrenchEntity extends BaseEntity {
    /**
     * totalComm, traComm and busiComm are filled only by getMyorderlist; commTotal, busiTotal and
     * traTotal only by getChlorderlist.
     */
    private String totalComm;
    private String traComm;
    private String busiComm;
    private String commTotal;
    private String busiTotal;
    private String traTotal;

    /**
     * Filled only by getSuborderlist.
     */
    private String myComm;
    private String tComm;
    private String smyComm;
    private String ssubComm;
    private String tmyComm;
    private String tsubComm;

    private List<ChannelEntity> channelEntityList;

    /**
     * Reads commTotal, busiTotal and traTotal, plus each entry's count, premiums, myComm, tComm,
     * userid and name.
     */
    public static TrenchEntity getChlorderlist(JSONObject o) {
        TrenchEntity trenchEntity = new TrenchEntity();
        trenchEntity.setCommTotal(StringUtils.getMoneyFromDouble(o.optDouble("commTotal", 0), 2));
        trenchEntity.setBusiTotal(StringUtils.getMoneyFromDouble(o.optDouble("busiTotal", 0), 2));
        trenchEntity.setTraTotal(StringUtils.getMoneyFromDouble(o.optDouble("traTotal", 0), 2));
        JSONArray jsonArray = o.optJSONArray("list");
        // Created before the array check, so a missing or empty "list" still leaves an empty,
        // non-null list.
        trenchEntity.setChannelEntityList(new ArrayList<ChannelEntity>());
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json = jsonArray.optJSONObject(i);
                ChannelEntity channelEntity = new ChannelEntity();
                // The orderNo key is stored through setOrderNum here, while the other two
                // factories store it through setOrderNo.
                channelEntity.setOrderNum(json.optInt("orderNo"));
                // A missing or non-numeric traPrem becomes 0 before formatting, so no amount on an
                // entry is left null.
                channelEntity.setTraPrem(StringUtils.getMoneyFromDouble(json.optDouble("traPrem", 0), 2));
                channelEntity.setBusiPrem(StringUtils.getMoneyFromDouble(json.optDouble("busiPrem", 0), 2));
                channelEntity.setMyComm(StringUtils.getMoneyFromDouble(json.optDouble("myComm", 0), 2));
                channelEntity.settComm(StringUtils.getMoneyFromDouble(json.optDouble("tComm", 0), 2));
                channelEntity.setUserid(json.optInt("userid"));
                channelEntity.setName(json.optString("name"));
                trenchEntity.getChannelEntityList().add(channelEntity);
            }
        }
        return trenchEntity;
    }

    /**
     * Reads six summary amounts, plus each entry's plate, premiums, smyComm, ssubComm, tmyComm,
     * tsubComm and time.
     */
    public static TrenchEntity getSuborderlist(JSONObject o) {
        TrenchEntity trenchEntity = new TrenchEntity();
        trenchEntity.setMyComm(StringUtils.getMoneyFromDouble(o.optDouble("myComm", 0), 2));
        trenchEntity.settComm(StringUtils.getMoneyFromDouble(o.optDouble("tComm", 0), 2));
        trenchEntity.setSmyComm(StringUtils.getMoneyFromDouble(o.optDouble("smyComm", 0), 2));
        trenchEntity.setSsubComm(StringUtils.getMoneyFromDouble(o.optDouble("ssubComm", 0), 2));
        trenchEntity.setTmyComm(StringUtils.getMoneyFromDouble(o.optDouble("tmyComm", 0), 2));
        trenchEntity.setTsubComm(StringUtils.getMoneyFromDouble(o.optDouble("tsubComm", 0), 2));
        JSONArray jsonArray = o.optJSONArray("list");
        trenchEntity.setChannelEntityList(new ArrayList<ChannelEntity>());
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json = jsonArray.optJSONObject(i);
                ChannelEntity channelEntity = new ChannelEntity();
                channelEntity.setOrderNo(json.optInt("orderNo"));
                channelEntity.setPlateNo(json.optString("plateNo"));
                channelEntity.setTraPrem(StringUtils.getMoneyFromDouble(json.optDouble("traPrem", 0), 2));
                channelEntity.setBusiPrem(StringUtils.getMoneyFromDouble(json.optDouble("busiPrem", 0), 2));
                channelEntity.setSmyComm(StringUtils.getMoneyFromDouble(json.optDouble("smyComm", 0), 2));
                channelEntity.setSsubComm(StringUtils.getMoneyFromDouble(json.optDouble("ssubComm", 0), 2));
                channelEntity.setTmyComm(StringUtils.getMoneyFromDouble(json.optDouble("tmyComm", 0), 2));
                channelEntity.setTsubComm(StringUtils.getMoneyFromDouble(json.optDouble("tsubComm", 0), 2));
                // time is kept as the raw string, without formatting.
                channelEntity.setTime(json.optString("time"));
                trenchEntity.getChannelEntityList().add(channelEntity);
            }
        }
        return trenchEntity;
    }

    /**
     * Reads totalComm, traComm and busiComm, plus each entry's plate, premiums, busiComm, traComm
     * and raw time.
     */
    public static TrenchEntity getMyorderlist(JSONObject o) {
        TrenchEntity trenchEntity = new TrenchEntity();
        trenchEntity.setTotalComm(StringUtils.getMoneyFromDouble(o.optDouble("totalComm", 0), 2));
        trenchEntity.setTraComm(StringUtils.getMoneyFromDouble(o.optDouble("traComm", 0), 2));
        trenchEntity.setBusiComm(StringUtils.getMoneyFromDouble(o.optDouble("busiComm", 0), 2));
        JSONArray jsonArray = o.optJSONArray("list");
        trenchEntity.setChannelEntityList(new ArrayList<ChannelEntity>());
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json = jsonArray.optJSONObject(i);
                ChannelEntity channelEntity = new ChannelEntity();
                channelEntity.setOrderNo(json.optInt("orderNo"));
                channelEntity.setPlateNo(json.optString("plateNo"));
                channelEntity.setTraPrem(StringUtils.getMoneyFromDouble(json.optDouble("traPrem", 0), 2));
                channelEntity.setBusiPrem(StringUtils.getMoneyFromDouble(json.optDouble("busiPrem", 0), 2));
                channelEntity.setBusiComm(StringUtils.getMoneyFromDouble(json.optDouble("busiComm", 0), 2));
                channelEntity.setTraComm(StringUtils.getMoneyFromDouble(json.optDouble("traComm", 0), 2));
                channelEntity.setTime(json.optString("time"));
                trenchEntity.getChannelEntityList().add(channelEntity);
            }
        }
        return trenchEntity;
    }

    public String getTotalComm() {
        return totalComm;
    }

    public void setTotalComm(String totalComm) {
        this.totalComm = totalComm;
    }

    public String getTraComm() {
        return traComm;
    }

    public void setTraComm(String traComm) {
        this.traComm = traComm;
    }

    public String getBusiComm() {
        return busiComm;
    }

    public void setBusiComm(String busiComm) {
        this.busiComm = busiComm;
    }

    public String getCommTotal() {
        return commTotal;
    }

    public void setCommTotal(String commTotal) {
        this.commTotal = commTotal;
    }

    public String getBusiTotal() {
        return busiTotal;
    }

    public void setBusiTotal(String busiTotal) {
        this.busiTotal = busiTotal;
    }

    public String getTraTotal() {
        return traTotal;
    }

    public void setTraTotal(String traTotal) {
        this.traTotal = traTotal;
    }

    public String getMyComm() {
        return myComm;
    }

    public void setMyComm(String myComm) {
        this.myComm = myComm;
    }

    public String gettComm() {
        return tComm;
    }

    public void settComm(String tComm) {
        this.tComm = tComm;
    }

    public String getSmyComm() {
        return smyComm;
    }

    public void setSmyComm(String smyComm) {
        this.smyComm = smyComm;
    }

    public String getSsubComm() {
        return ssubComm;
    }

    public void setSsubComm(String ssubComm) {
        this.ssubComm = ssubComm;
    }

    public String getTmyComm() {
        return tmyComm;
    }

    public void setTmyComm(String tmyComm) {
        this.tmyComm = tmyComm;
    }

    public String getTsubComm() {
        return tsubComm;
    }

    public void setTsubComm(String tsubComm) {
        this.tsubComm = tsubComm;
    }

    /**
     * Returns the stored list itself, not a copy; the factories add entries through this getter.
     */
    public List<ChannelEntity> getChannelEntityList() {
        return channelEntityList;
    }

    public void setChannelEntityList(List<ChannelEntity> channelEntityList) {
        this.channelEntityList = channelEntityList;
    }
}
