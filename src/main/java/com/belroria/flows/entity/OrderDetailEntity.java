/*
 * Holds the detail of a single traffic order, filled field by field by the order-detail request,
 * together with string constants naming trade states. The fields are public and mutable. The
 * six-argument constructor fills only the card, package, surplus, expiry, name and info fields,
 * leaving the order, payment and time fields at their defaults.
 */
package com.belroria.flows.entity;

import com.belroria.carinternet.entity.BaseEntity;

/**
 * 订单详情
 *
 */
public class OrderDetailEntity extends BaseEntity{

    /***
     * 交易失败
     */
    public static final String  TRADE_STATUS_CLOSED= "CLOSED";
    /**
     * 用户支付中
     */
    public static final String  TRADE_STATUS_USERPAYING= "USERPAYING";
    /**
     * 未支付
     */
    public static final String  TRADE_STATUS_NOTPAY= "NOTPAY";
    /**
     * 支付失败
     */
    public static final String  TRADE_STATUS_PAYERROR= "PAYERROR";
    /**
     * 撤销
     */
    public static final String  TRADE_STATUS_REVOKED= "REVOKED";
    /**
     * 转入退款
     */
    public static final String  TRADE_STATUS_REFUND= "REFUND";
    /**
     * 交易成功
     */
    public static final String  TRADE_STATUS_SUCCESS= "SUCCESS";



    //	 				"orderstatus":1,
//	"orderid":28,
//	"iccid":"...",
//	"pgid":"1207",
//	"name":"5元上网100M",
//			"info": "当月有效",
//			"aexpdate":"--",
//			"expdate":"--",
//			"surptraffic":"--",
//			"asurptraffic":"102400",
//			"price":499.000000,
//			"ordertime": "2014-07-23 07:02:15",
//			"tradestat": "FAIL",
//			"payid":"...",
//			"tradetime":"2014-07-23 07:03:28",
//			"endtime":"2014-07-23 07:03:28"
    public int orderID;
    /**
     * The card number, copied from the response's iccid key.
     */
    public String iccID;
    //name
    public String name;
    //info
    public String info;
    //过期时间
    public String date_exp;
    //余留时间
    public String date_aexp;
    //剩余流量
    public String surptraffic;
    //价格
    public double price;

    /**
     * pgid is the package id. It and the order, trade and time fields below hold the response
     * values unchanged as text or int; trade_status is the raw tradestat text.
     */
    public String pgid;
    public int order_status;
    public String order_time;
    public String trade_status;
    public String payID;
    public String trade_time;
    public String end_time;
    /**
     * 此流量卡的总剩余流量
     */
    public String asurptraffic;
    /**
     * 支付渠道
     */
    public int pqy_channel;

    @Override
    public String toString() {
        // toString covers only the fields up to pgid. Order status, payment, times, asurptraffic
        // and pqy_channel are left out of the log text.
        return "OrderDetailEntity{" +
                "orderID=" + orderID +
                ", iccID='" + iccID + '\'' +
                ", name='" + name + '\'' +
                ", info='" + info + '\'' +
                ", date_exp='" + date_exp + '\'' +
                ", date_aexp='" + date_aexp + '\'' +
                ", surptraffic='" + surptraffic + '\'' +
                ", price=" + price +
                ", pgid='" + pgid + '\'' +
                '}';
    }

    /**
     * The argument order differs from the field order: surplus comes before the expiry date, and
     * name and info come last.
     */
    public OrderDetailEntity(String iccID, String pgid, String surptraffic, String date_exp, String name, String info) {
        this.iccID = iccID;
        this.pgid = pgid;
        this.surptraffic = surptraffic;
        this.date_exp = date_exp;
        this.name = name;
        this.info = info;
    }

    /**
     * Leaves every field at its Java default (null, 0 or 0.0), for callers that fill the fields
     * one by one.
     */
    public OrderDetailEntity() {
    }
}
