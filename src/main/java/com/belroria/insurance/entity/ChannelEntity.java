/*
 * Plain data holder for one commission record: private fields reached only through getter and
 * setter pairs, with no parsing or logic. Money amounts are stored as String and the order and
 * user identifiers as int, so any sum or comparison of amounts needs conversion by the caller.
 */
package com.belroria.insurance.entity;

import com.belroria.carinternet.entity.BaseEntity;

public class ChannelEntity extends BaseEntity {
    //    "busiComm": 0,
//            "busiPrem": 0,
//            "myComm": 0,
//            "name": "string",
//            "orderNo": 0,
//            "orderNum": 0,
//            "plateNo": "string",
//            "smyComm": 0,
//            "ssubComm": 0,
//            "time": "string",
//            "tmyComm": 0,
//            "traComm": 0,
//            "traPrem": 0,
//            "tsubComm": 0,
//            "tComm": 0,
//            "userid": 0



    private String busiComm;//商业险佣金
    private String traComm;//交强险佣金
    private String myComm;//我的佣金
    /**
     * These four fields and tComm have no note of their own; they keep the names of the keys in
     * the commented sample above.
     */
    private String smyComm;
    private String ssubComm;
    private String tmyComm;
    private String tsubComm;
    private String tComm;
    /**
     * Premiums are also kept as strings, although the commented sample shows them as numbers.
     */
    private String busiPrem;
    private String traPrem;
    private String name;//客户姓名
    private int orderNo;//订单id
    private int orderNum;
    private String plateNo;//车牌号
    private int userid;//用户id
    private String time;//日期


    public String getBusiComm() {
        return busiComm;
    }

    /**
     * Stores the value as given; no setter in this class checks, trims or converts its argument.
     */
    public void setBusiComm(String s) {
        this.busiComm = s;
    }

    public String getTraComm() {
        return traComm;
    }

    public void setTraComm(String s) {
        this.traComm = s;
    }

    public int getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(int orderNum) {
        this.orderNum = orderNum;
    }

    public String getBusiPrem() {
        return busiPrem;
    }

    public void setBusiPrem(String busiPrem) {
        this.busiPrem = busiPrem;
    }

    public String getTraPrem() {
        return traPrem;
    }

    public void setTraPrem(String traPrem) {
        this.traPrem = traPrem;
    }

    public String getMyComm() {
        return myComm;
    }

    public void setMyComm(String myComm) {
        this.myComm = myComm;
    }

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    /**
     * The accessor names keep the field's lowercase t, giving gettComm and settComm rather than
     * getTComm.
     */
    public String gettComm() {
        return tComm;
    }

    public void settComm(String tComm) {
        this.tComm = tComm;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * orderNo and orderNum are int, so a new instance reports 0 for both until they are set.
     */
    public int getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(int orderNo) {
        this.orderNo = orderNo;
    }

    public String getPlateNo() {
        return plateNo;
    }

    public void setPlateNo(String plateNo) {
        this.plateNo = plateNo;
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


    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
